package sdp;

import java.util.Vector;

import app.hash.TextParser;

/** An "m=" line: "type port proto format...". {@code line} and {@code value} are the same text. */
public class MediaField extends SdpLine {
    public final String line;

    public MediaField(String value) {
        super(value);
        line = value;
    }

    public MediaField(String type, int port, String proto, Vector formats) {
        this(type + " " + port + " " + proto + (formats.isEmpty() ? "" : " " + String.join(" ", formats)));
    }

    public String getType() {
        return new TextParser(value).nextToken();
    }

    public int getPort() {
        TextParser parser = new TextParser(value);
        parser.nextToken();
        return Integer.parseInt(parser.nextToken());
    }

    public Vector<String> getFormats() {
        String[] tokens = value.trim().split("\\s+");
        Vector<String> formats = new Vector<>();
        for (int i = 3; i < tokens.length; i++) {
            formats.addElement(tokens[i]);
        }
        return formats;
    }
}
