package headers;

/** The User-Agent header of a request. */
public class ExtensionHeader extends Header {
    public ExtensionHeader(String userAgent) {
        super("User-Agent", userAgent);
    }
}
