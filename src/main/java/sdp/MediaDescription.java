package sdp;

import java.util.Vector;

/**
 * One media section: its m= line, an optional c= value and its attributes. {@code media} and
 * {@code mediaField} are the same field under the names SipMessageUtils and CodecRegistry read.
 */
public class MediaDescription {
    public final MediaField media, mediaField;
    public final String connection;
    public final Vector attributes;

    public MediaDescription(MediaField media, String connection, Vector attributes) {
        this.media = this.mediaField = media;
        this.connection = connection;
        this.attributes = attributes;
    }

    public Vector getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("m=").append(media.value).append("\r\n");
        if (connection != null) {
            sb.append("c=").append(connection).append("\r\n");
        }
        for (Object attribute : attributes) {
            sb.append("a=").append(((SdpLine) attribute).value).append("\r\n");
        }
        return sb.toString();
    }
}
