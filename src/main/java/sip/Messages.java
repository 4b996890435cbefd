package sip;

/**
 * Formats the text of a failed check.
 */
public final class Messages {
    public static String format(String format, Object argument) {
        return String.format(format, argument);
    }
}
