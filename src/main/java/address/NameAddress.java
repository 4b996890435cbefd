package address;

/**
 * An address of a From, To, Contact or Route value: an optional display name and a SIP URI,
 * written as "\"name\" <uri>".
 */
public class NameAddress {
    public String displayName;
    public SipUri uri;

    public NameAddress(SipUri uri) {
        this.uri = uri;
    }

    /** Parses "user@host", "sip:..." or "[\"name\"] <sip:...>". */
    public NameAddress(String text) {
        int lt = text.indexOf('<');
        if (lt < 0) {
            uri = new SipUri(text);
            return;
        }
        String name = text.substring(0, lt).trim().replace("\"", "");
        displayName = name.isEmpty() ? null : name;
        uri = new SipUri(text.substring(lt + 1, text.indexOf('>', lt)));
    }

    @Override
    public String toString() {
        return (displayName != null ? "\"" + displayName + "\" " : "") + "<" + uri + ">";
    }
}
