package headers;

import address.NameAddress;

/** The From header, with the local tag. */
public class FromHeader extends AddressHeader {
    public FromHeader(String tag, NameAddress from) {
        super("From", from, tag);
    }
}
