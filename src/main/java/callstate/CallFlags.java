package callstate;

public final class CallFlags {
    /** True while a call is being placed or auto-answer is off. */
    public static boolean busy;
}
