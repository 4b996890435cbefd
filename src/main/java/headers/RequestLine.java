package headers;

import address.SipUri;

/** "METHOD uri SIP/2.0". */
public class RequestLine {
    public final String method;
    public final SipUri uri;

    public RequestLine(String method, SipUri uri) {
        this.method = method;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return method + " " + uri + " SIP/2.0\r\n";
    }
}
