package headers;

/**
 * One header line "name: body". Parameters are the ";name=value" parts after the value (after
 * the closing '>' of an address).
 */
public class Header {
    public final String name;
    public String body;

    public Header(String name, String body) {
        this.name = name;
        this.body = body;
    }

    public String getValue() {
        return body;
    }

    private int paramStart() {
        int gt = body.lastIndexOf('>');
        int semi = body.indexOf(';', gt < 0 ? 0 : gt);
        return semi < 0 ? body.length() : semi;
    }

    /** The value of ";name=value", "" for a bare ";name", null when absent. */
    public String getParameter(String param) {
        for (String p : body.substring(paramStart()).split(";")) {
            int eq = p.indexOf('=');
            if ((eq < 0 ? p : p.substring(0, eq)).trim().equalsIgnoreCase(param)) {
                return eq < 0 ? "" : p.substring(eq + 1).trim();
            }
        }
        return null;
    }

    public boolean hasParameter(String param) {
        return getParameter(param) != null;
    }

    /** Replaces or appends ";name=value" (";name" for a null value). */
    public void setParameter(String param, String value) {
        int start = paramStart();
        StringBuilder sb = new StringBuilder(body.substring(0, start));
        for (String p : body.substring(start).split(";")) {
            int eq = p.indexOf('=');
            if (!p.trim().isEmpty() && !(eq < 0 ? p : p.substring(0, eq)).trim().equalsIgnoreCase(param)) {
                sb.append(';').append(p.trim());
            }
        }
        body = sb.append(';').append(param).append(value == null ? "" : "=" + value).toString();
    }

    @Override
    public String toString() {
        return name + ": " + body + "\r\n";
    }
}
