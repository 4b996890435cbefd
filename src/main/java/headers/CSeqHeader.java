package headers;

/**
 * The CSeq header ("number METHOD"), or with one argument the Subject header that carries the
 * kind of a MESSAGE request.
 */
public class CSeqHeader extends Header {
    public int number;
    public String method;

    public CSeqHeader(String method, long sequence) {
        super("CSeq", sequence + " " + method);
        this.number = (int) sequence;
        this.method = method;
    }

    public CSeqHeader(String subject) {
        super("Subject", subject);
    }

    /** Reads a CSeq value "number METHOD". */
    public static CSeqHeader parse(String body) {
        String[] parts = body.trim().split("\\s+");
        return new CSeqHeader(parts[1], Long.parseLong(parts[0]));
    }
}
