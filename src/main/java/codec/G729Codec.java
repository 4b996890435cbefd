/*
 * Concrete codec entry for G729 with static payload type 18. It sets the CodecBase fields and
 * calls prepare at the end of construction, while init does nothing.
 */
package codec;

public final class G729Codec extends CodecBase implements Codec {
    public G729Codec() {
        encodingName = "G729";             // SDP encoding name
        name = "G729";                     // codec name too
        fmtp = "8kbit";                    // fmtp
        payloadType = 18;                  // statically-assigned payload id
        preference = "never";              // preference

        // Runs after every field above is assigned, so prepare sees this codec's final values.
        prepare();
    }

    @Override
    public final void init() {
    }
}
