package transcoding;

import pools.BufferPool;

/**
 * Makes a buffer pool of about the given size in bytes.
 */
public interface BufferPoolFactory {
    BufferPool createPool(int size);
}
