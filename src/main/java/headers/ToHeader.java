package headers;

import address.NameAddress;

/** The To header. */
public class ToHeader extends AddressHeader {
    public ToHeader(String tag, NameAddress to) {
        super("To", to, tag);
    }
}
