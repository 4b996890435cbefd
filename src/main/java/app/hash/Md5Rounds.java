package app.hash;

/** The adding step of {@link Md5Digest}'s rounds. */
public final class Md5Rounds {

    /** The sum of the four words, wrapping modulo 2^32. */
    public static int sum(int a, int b, int c, int d) {
        return a + b + c + d;
    }
}
