package app.hash;

/** Base of the app's digests ({@link Md5Digest}, {@link ByteMixer}): bytes are fed in through update. */
public abstract class Digest {

    /** Feeds the first {@code length} bytes of {@code input}; returns this digest. */
    public abstract Digest update(byte[] input, int length);
}
