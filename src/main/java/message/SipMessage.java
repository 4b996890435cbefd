package message;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import address.SipUri;
import headers.AddressHeader;
import headers.CSeqHeader;
import headers.Header;
import headers.HeaderList;
import headers.RequestLine;
import headers.RouteEntry;
import headers.ViaHeader;

/**
 * A SIP request or response held as text: {@link #text} is the first line and the header lines
 * (each ending in CRLF), {@link #body} the part after the empty line.
 */
public class SipMessage {
    public String text = "";
    public String body;
    /** Where a received message came from ("host", port), for the answer. */
    public String remoteHost;
    public int remotePort;

    public SipMessage() {
    }

    /** Parses a whole message as received. */
    public SipMessage(String raw) {
        int end = raw.indexOf("\r\n\r\n");
        text = end < 0 ? raw : raw.substring(0, end + 2);
        body = end < 0 || end + 4 >= raw.length() ? null : raw.substring(end + 4);
    }

    private String firstLine() {
        int eol = text.indexOf("\r\n");
        return eol < 0 ? text : text.substring(0, eol);
    }

    public boolean hasFirstLine() {
        String line = firstLine();
        return line.startsWith("SIP/2.0 ") || line.endsWith(" SIP/2.0");
    }

    public void removeFirstLine() {
        if (hasFirstLine()) {
            text = text.substring(text.indexOf("\r\n") + 2);
        }
    }

    public boolean isRequest() {
        return hasFirstLine() && !text.startsWith("SIP/2.0 ");
    }

    public void setRequestLine(RequestLine line) {
        removeFirstLine();
        text = line + text;
    }

    public RequestLine getRequestLine() {
        String[] parts = firstLine().split(" ");
        return new RequestLine(parts[0], new SipUri(parts[1]));
    }

    /** The status code of a response. */
    public int getStatusCode() {
        return Integer.parseInt(firstLine().split(" ")[1]);
    }

    /** "code reason" of a response. */
    public String getStatus() {
        return firstLine().substring(8);
    }

    private static boolean named(String line, String name) {
        int colon = line.indexOf(':');
        return colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name);
    }

    private String[] headerLines() {
        String headers = hasFirstLine() ? text.substring(Math.min(text.length(), firstLine().length() + 2)) : text;
        return headers.split("\r\n");
    }

    /** Adds raw header lines at the top of the headers or at the end. */
    public void addHeader(String raw, boolean top) {
        if (top && hasFirstLine()) {
            int at = firstLine().length() + 2;
            text = text.substring(0, at) + raw + text.substring(at);
        } else if (top) {
            text = raw + text;
        } else {
            text = text + raw;
        }
    }

    /** Adds raw header lines after the last line of the header afterName (at the end without it). */
    public void addHeaderAfter(String raw, String afterName) {
        int at = -1, pos = 0;
        for (String line : text.split("\r\n")) {
            pos += line.length() + 2;
            if (named(line, afterName)) {
                at = pos;
            }
        }
        text = at < 0 ? text + raw : text.substring(0, at) + raw + text.substring(at);
    }

    /** Puts the header in place of the first header of its name, dropping the others. */
    public void setHeader(Header header) {
        StringBuilder sb = new StringBuilder();
        boolean done = false;
        for (String line : text.split("\r\n")) {
            if (line.isEmpty()) {
                continue;
            }
            if (named(line, header.name)) {
                if (!done) {
                    sb.append(header);
                    done = true;
                }
            } else {
                sb.append(line).append("\r\n");
            }
        }
        text = done ? sb.toString() : sb.append(header).toString();
    }

    public void removeHeader(String name) {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\r\n")) {
            if (!line.isEmpty() && !named(line, name)) {
                sb.append(line).append("\r\n");
            }
        }
        text = sb.toString();
    }

    public boolean hasHeader(String name) {
        return getHeader(name) != null;
    }

    /** The first header of that name, or null. */
    public Header getHeader(String name) {
        for (String line : headerLines()) {
            if (named(line, name)) {
                return new Header(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
            }
        }
        return null;
    }

    /** Every value of the header, header lines and comma-separated values alike. */
    public HeaderList getHeaders(String name) {
        Vector entries = new Vector();
        for (String line : headerLines()) {
            if (named(line, name)) {
                String value = line.substring(line.indexOf(':') + 1);
                int depth = 0, start = 0;
                for (int i = 0; i <= value.length(); i++) {
                    char c = i < value.length() ? value.charAt(i) : ',';
                    depth += c == '<' ? 1 : c == '>' ? -1 : 0;
                    if (c == ',' && depth == 0) {
                        entries.addElement(new RouteEntry(value.substring(start, i).trim()));
                        start = i + 1;
                    }
                }
            }
        }
        return new HeaderList(name, entries);
    }

    public HeaderList getVias() {
        return getHeaders("Via");
    }

    public HeaderList getRoutes() {
        return getHeaders("Route");
    }

    public HeaderList getRecordRoutes() {
        return getHeaders("Record-Route");
    }

    public boolean hasRoute() {
        return hasHeader("Route");
    }

    /** The top Via value. */
    public ViaHeader getViaHeader() {
        return new ViaHeader(getVias().getFirst().value);
    }

    public AddressHeader getTo() {
        return new AddressHeader("To", getHeader("To").body);
    }

    public AddressHeader getFrom() {
        return new AddressHeader("From", getHeader("From").body);
    }

    public Header getCallId() {
        return getHeader("Call-ID");
    }

    public CSeqHeader getCSeq() {
        return CSeqHeader.parse(getHeader("CSeq").body);
    }

    /** Sets the body and its Content-Type and Content-Length; a null or empty body has none. */
    public void setBody(String type, String body) {
        removeHeader("Content-Type");
        removeHeader("Content-Length");
        boolean empty = body == null || body.isEmpty();
        this.body = empty ? null : body;
        if (!empty) {
            addHeader("Content-Type: " + type + "\r\n", false);
        }
        addHeader("Content-Length: " + (empty ? 0 : body.getBytes(StandardCharsets.UTF_8).length) + "\r\n", false);
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return text + "\r\n" + (body == null ? "" : body);
    }
}
