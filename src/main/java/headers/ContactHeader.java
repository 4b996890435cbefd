package headers;

import address.NameAddress;

/** The From header, with the local tag (buildRequest puts it in the From slot). */
public class ContactHeader extends AddressHeader {
    public ContactHeader(String tag, NameAddress from) {
        super("From", from, tag);
    }
}
