package codec;

/** Fields and calls that every {@link Codec} shares; a subclass sets the fields in its constructor. */
public abstract class CodecBase implements Codec {
    public String encodingName;
    public String name;
    public String fmtp;
    public String preference;
    public int payloadType;

    @Override
    public String name() {
        return name;
    }

    @Override
    public String getEncodingName() {
        return encodingName;
    }

    @Override
    public int getPayloadType() {
        return payloadType;
    }

    @Override
    public void configure() {
        init();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void isValid() {
    }

    @Override
    public String toString() {
        return name;
    }
}
