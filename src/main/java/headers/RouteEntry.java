package headers;

import address.NameAddress;

/** One value of a multi-value header (Via, Route, Record-Route), as text. */
public class RouteEntry {
    public final String value;

    public RouteEntry(String value) {
        this.value = value;
    }

    public RouteEntry(NameAddress address, int unused) {
        this(address.toString());
    }

    @Override
    public String toString() {
        return value;
    }
}
