// Stand-in for the operator's server (see OperatorServer): one SIP message as raw text, parsed by
// the stand-in itself (it does not use the app's SIP stack).
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SipText {
    private static final String[][] COMPACT = {{"i", "Call-ID"}, {"m", "Contact"}, {"l", "Content-Length"},
            {"c", "Content-Type"}, {"f", "From"}, {"t", "To"}, {"v", "Via"}};

    /** The first line, e.g. "INVITE sip:123@host SIP/2.0" or "SIP/2.0 200 OK". */
    public final String startLine;
    /** Header lines as {name, value}, in order. */
    public final List<String[]> headers = new ArrayList<>();
    public final String body;
    public final String text;

    public SipText(String text) {
        this.text = text;
        int end = text.indexOf("\r\n\r\n");
        String head = end < 0 ? text : text.substring(0, end);
        body = end < 0 ? "" : text.substring(end + 4);
        String[] lines = head.split("\r?\n");
        startLine = lines[0].trim();
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if ((line.startsWith(" ") || line.startsWith("\t")) && !headers.isEmpty()) {
                String[] last = headers.get(headers.size() - 1);
                last[1] = last[1] + " " + line.trim();
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.add(new String[]{longName(line.substring(0, colon).trim()), line.substring(colon + 1).trim()});
            }
        }
    }

    private static String longName(String name) {
        for (String[] c : COMPACT) {
            if (c[0].equalsIgnoreCase(name)) {
                return c[1];
            }
        }
        return name;
    }

    public boolean isRequest() {
        return !startLine.startsWith("SIP/");
    }

    /** The request method, or the method of the CSeq for a response. */
    public String method() {
        if (isRequest()) {
            return startLine.split(" ")[0].toUpperCase(Locale.ROOT);
        }
        String cseq = header("CSeq");
        return cseq == null ? "" : cseq.trim().split("\\s+")[1].toUpperCase(Locale.ROOT);
    }

    public int code() {
        return isRequest() ? 0 : Integer.parseInt(startLine.split(" ")[1]);
    }

    public String requestUri() {
        return startLine.split(" ")[1];
    }

    /** The first value of a header, by name in any case (compact forms included), or null. */
    public String header(String name) {
        List<String> all = headers(name);
        return all.isEmpty() ? null : all.get(0);
    }

    public List<String> headers(String name) {
        List<String> values = new ArrayList<>();
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(longName(name))) {
                values.add(h[1]);
            }
        }
        return values;
    }

    /** The user part of a SIP URI found in a header value or URI, e.g. "bob" for "<sip:bob@h>;tag=1". */
    public static String user(String value) {
        Matcher m = Pattern.compile("sips?:([^@;>]+)@").matcher(value == null ? "" : value);
        return m.find() ? m.group(1) : "";
    }

    /** The host of a SIP URI (no port), e.g. "h" for "sip:bob@h:5060". */
    public static String host(String uri) {
        Matcher m = Pattern.compile("sips?:(?:[^@;>]+@)?([^:;>]+)").matcher(uri);
        return m.find() ? m.group(1) : "";
    }

    /** A parameter of a header value, e.g. param("...;tag=12", "tag"), or null. */
    public static String param(String value, String name) {
        Matcher m = Pattern.compile("[;,\\s]" + Pattern.quote(name) + "=(?:\"([^\"]*)\"|([^;,\\s]*))", Pattern.CASE_INSENSITIVE)
                .matcher(value == null ? "" : value);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    @Override
    public String toString() {
        return text;
    }
}
