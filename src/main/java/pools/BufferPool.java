package pools;

import adapters.BufferPoolAdapter;

/**
 * A pool of buffers holding at most maxSize bytes in all.
 */
public class BufferPool {
    public final BufferPoolAdapter adapter;
    public final int maxSize;

    public BufferPool(BufferPoolAdapter adapter, int maxSize) {
        this.adapter = adapter;
        this.maxSize = maxSize;
    }
}
