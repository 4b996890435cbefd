package headers;

/** Kind 0 is the Call-ID header, kind 1 the Expires header. */
public class ValueHeader extends Header {
    public ValueHeader(String value, int kind) {
        super(kind == 0 ? "Call-ID" : "Expires", value);
    }
}
