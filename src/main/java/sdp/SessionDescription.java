package sdp;

import java.util.Vector;

/**
 * A session description: its session-level lines (v=, o=, s=, c=, t=, ...) and its media.
 */
public class SessionDescription {
    public final Vector<String> sessionLines = new Vector<>();
    public final Vector mediaDescriptions = new Vector();

    /** Parses SDP text. */
    public SessionDescription(String sdp) {
        MediaField media = null;
        String connection = null;
        Vector attributes = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.length() < 2 || line.charAt(1) != '=') {
                continue;
            }
            String value = line.substring(2).trim();
            if (line.charAt(0) == 'm') {
                addMedia(media, connection, attributes);
                media = new MediaField(value);
                connection = null;
                attributes = new Vector();
            } else if (media == null) {
                sessionLines.addElement(line.trim());
            } else if (line.charAt(0) == 'c') {
                connection = value;
            } else if (line.charAt(0) == 'a') {
                attributes.addElement(new AttributeField(value));
            }
        }
        addMedia(media, connection, attributes);
    }

    public SessionDescription(SessionDescription other) {
        sessionLines.addAll(other.sessionLines);
        mediaDescriptions.addAll(other.mediaDescriptions);
    }

    private void addMedia(MediaField media, String connection, Vector attributes) {
        if (media != null) {
            mediaDescriptions.addElement(new MediaDescription(media, connection, attributes));
        }
    }

    public void addMediaDescriptions(Vector media) {
        mediaDescriptions.addAll(media);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String line : sessionLines) {
            sb.append(line).append("\r\n");
        }
        for (Object media : mediaDescriptions) {
            sb.append(media);
        }
        return sb.toString();
    }
}
