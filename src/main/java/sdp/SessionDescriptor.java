package sdp;

/** The name codec.CodecRegistry gives a session description. */
public class SessionDescriptor extends SessionDescription {
    public SessionDescriptor(String sdp) {
        super(sdp);
    }

    /** The first media description, or null. */
    public MediaDescription getMediaDescriptor() {
        return mediaDescriptions.isEmpty() ? null : (MediaDescription) mediaDescriptions.elementAt(0);
    }
}
