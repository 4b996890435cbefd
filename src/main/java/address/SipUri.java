package address;

/**
 * A SIP URI, "sip:[user@]host[:port][;params]" ("sips:" when secure).
 */
public class SipUri {
    public String user, host, params = "";
    public int port = -1;
    public boolean secure;

    /** Parses "sip:user@host:port;params", "sips:..." or a bare "user@host". */
    public SipUri(String text) {
        text = text.trim();
        if (text.startsWith("sips:")) {
            secure = true;
            text = text.substring(5);
        } else if (text.startsWith("sip:")) {
            text = text.substring(4);
        }
        int semi = text.indexOf(';');
        if (semi >= 0) {
            params = text.substring(semi);
            text = text.substring(0, semi);
        }
        int at = text.lastIndexOf('@');
        if (at >= 0) {
            user = text.substring(0, at);
            text = text.substring(at + 1);
        }
        int colon = text.lastIndexOf(':');
        if (colon >= 0 && text.indexOf(']') < colon) {
            port = Integer.parseInt(text.substring(colon + 1).trim());
            text = text.substring(0, colon);
        }
        host = text;
    }

    /** "user@host", where host may carry its ":port". */
    public SipUri(String user, String host) {
        this(user + "@" + host);
    }

    public SipUri(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getUserName() {
        return user;
    }

    public boolean hasParameter(String name) {
        return getParameter(name) != null;
    }

    /** The value of ";name=value", "" for a bare ";name", null when absent. */
    public String getParameter(String name) {
        for (String p : params.split(";")) {
            int eq = p.indexOf('=');
            if ((eq < 0 ? p : p.substring(0, eq)).trim().equalsIgnoreCase(name)) {
                return eq < 0 ? "" : p.substring(eq + 1).trim();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return (secure ? "sips:" : "sip:") + (user != null ? user + "@" : "") + host + (port > 0 ? ":" + port : "") + params;
    }
}
