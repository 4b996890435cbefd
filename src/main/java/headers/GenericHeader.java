package headers;

/** Max-Forwards (from a number) or Server (from a text). */
public class GenericHeader extends Header {
    public GenericHeader(int maxForwards, int unused) {
        super("Max-Forwards", String.valueOf(maxForwards));
    }

    public GenericHeader(String server) {
        super("Server", server);
    }
}
