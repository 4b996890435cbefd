package sdp;

/** The name codec.CodecRegistry gives the attributes of a media description. */
public class AttributeField extends Attribute {
    public AttributeField(String value) {
        super(value);
    }
}
