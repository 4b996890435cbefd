/*
 * Contract for an audio codec entry: its names, its RTP payload type and the hooks that
 * negotiation calls.
 */
package codec;

public interface Codec {
    String name();

    String getEncodingName();

    int getPayloadType();

    void configure();

    void prepare();

    void init();

    void isValid();
}
