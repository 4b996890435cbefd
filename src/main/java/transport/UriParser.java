package transport;

import address.NameAddress;

/** Reads an address value ("\"name\" <sip:...>;params" or a bare URI). */
public class UriParser {
    private final String text;

    public UriParser(String text) {
        this.text = text.trim();
    }

    public NameAddress parseAddress() {
        return new NameAddress(text);
    }
}
