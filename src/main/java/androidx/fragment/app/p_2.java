package androidx.fragment.app;

/** Base of the app's digests ({@code app.hash.Md5Digest}, {@code app.hash.ByteMixer}): bytes are fed in through update. */
public abstract class p_2 {

    /** Feeds the first {@code length} bytes of {@code input}; returns this digest. */
    public abstract p_2 update(byte[] input, int length);
}
