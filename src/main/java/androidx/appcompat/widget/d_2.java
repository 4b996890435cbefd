package androidx.appcompat.widget;

/** The adding step of {@code app.hash.Md5Digest}'s rounds. */
public final class d_2 {

    /** The sum of the four words, wrapping modulo 2^32. */
    public static int d(int a, int b, int c, int d) {
        return a + b + c + d;
    }
}
