package sipipc;

/** The table handed to the native library at service start, and the debug switch. */
public final class ShortTable {
    public static boolean disabled;
    /** Key material is not part of the tree (see README). */
    public static final int[] keyTable = {};
}
