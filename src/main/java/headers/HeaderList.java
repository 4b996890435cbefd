package headers;

import java.util.Vector;

/**
 * All values of one header name in order, written one line each.
 */
public class HeaderList {
    public final String name;
    public final Vector entries;

    public HeaderList(String name, Vector entries) {
        this.name = name;
        this.entries = entries;
    }

    public RouteEntry getFirst() {
        return (RouteEntry) entries.elementAt(0);
    }

    public void add(RouteEntry entry) {
        entries.addElement(entry);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object entry : entries) {
            sb.append(name).append(": ").append(entry).append("\r\n");
        }
        return sb.toString();
    }
}
