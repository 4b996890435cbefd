package headers;

import address.NameAddress;

/**
 * A header whose value is an address with an optional tag (To, From).
 */
public class AddressHeader extends Header {
    public AddressHeader(String name, String body) {
        super(name, body);
    }

    public AddressHeader(String name, NameAddress address, String tag) {
        super(name, address + (tag != null ? ";tag=" + tag : ""));
    }

    public NameAddress getAddress() {
        int end = body.lastIndexOf('>') + 1;
        return new NameAddress(end > 0 ? body.substring(0, end) : body.split(";")[0]);
    }
}
