package pool;

/** Pool state of a {@link Pools.Poolable} object, kept up to date by {@link Pools.PoolWrapper}. */
public final class StateVerifier {

    public static final class DefaultStateVerifier {
        /** True while the object sits in the pool, false once it is handed out. */
        public volatile boolean isReleased;
    }
}
