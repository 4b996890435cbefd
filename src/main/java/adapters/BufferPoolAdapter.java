package adapters;

/**
 * The adapter a pools.BufferPool is made with.
 */
public class BufferPoolAdapter {
}
