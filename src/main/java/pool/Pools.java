/*
 * Wraps an androidx SimplePool so that acquire falls back to a Factory when the pool is empty and
 * release runs a Resetter before returning the object. For objects implementing Poolable, acquire
 * also clears the isReleased flag in their pool state and release sets it.
 */
package pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

public final class Pools {

    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override public final void reset(Object object) {
            // Do nothing.
        }
    };

    public static PoolWrapper create(int size, Factory factory) {
        // Uses NO_OP_RESETTER, so released objects keep their state until they are reused.
        return new PoolWrapper(new SimplePool(size), factory, NO_OP_RESETTER);
    }

    /** Interface for managing the creation of objects. */
    public interface Factory<T> {
        /** Return a new instance of an object. */
        T newInstance();
    }

    /** Interface for cleaning up an object when released from pool. */
    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Poolable {
        StateVerifier.DefaultStateVerifier getPoolState();
    }

    public static final class PoolWrapper<T> implements Pool<T> {

        public final Resetter<T> resetter;
        public final Pool<T> pool;
        public final Factory<T> factory;

        public PoolWrapper(SimplePool pool, Factory factory,
                    Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override public final T acquire() {
            // SimplePool returns null when empty, so a new instance is made; it counts against the
            // size only once it is released.
            T result = pool.acquire();

            if (result == null) {
                result = factory.newInstance();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    result.getClass().toString();
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().isReleased = false;
            }

            return result;
        }
        @Override public final boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().isReleased = true;
            }
            resetter.reset(instance);
            // SimplePool returns false when it already holds size objects, in which case the
            // object is dropped after being reset and flagged as released.
            return pool.release(instance);
        }
    }

}
