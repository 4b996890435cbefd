package sdp;

/** An "a=" line. */
public class Attribute extends SdpLine {
    public Attribute(String value) {
        super(value);
    }
}
