package message;

/** Methods whose requests create a dialog. */
public final class SipMethods {
    public static final String[] DIALOG_METHODS = {"INVITE", "SUBSCRIBE"};
}
