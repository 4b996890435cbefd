package headers;

/**
 * The CSeq header ("number METHOD"), or with one argument the Subject header that carries the
 * kind of a MESSAGE request.
 */
public class CallIdHeader extends Header {
    public int number;
    public String method;

    public CallIdHeader(String method, long sequence) {
        super("CSeq", sequence + " " + method);
        this.number = (int) sequence;
        this.method = method;
    }

    public CallIdHeader(String subject) {
        super("Subject", subject);
    }

    /** Reads a CSeq value "number METHOD". */
    public static CallIdHeader parse(String body) {
        String[] parts = body.trim().split("\\s+");
        return new CallIdHeader(parts[1], Long.parseLong(parts[0]));
    }
}
