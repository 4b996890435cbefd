package sdp;

/** The value of one SDP line, the text after "x=". */
public class SdpLine {
    public final String value;

    public SdpLine(String value) {
        this.value = value;
    }
}
