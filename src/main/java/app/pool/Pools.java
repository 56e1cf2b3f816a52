package app.pool;

import android.util.Log;

import java.util.List;

// Static factory methods for pools that create new instances through a Factory when they are empty.
public final class Pools {

    // A resetter that does nothing.
    public static final Resetter<Object> noopResetter = new Resetter<Object>() {
        @Override
        public void reset(Object object) { }
    };

    // Interface for pooled objects that track whether they are currently in a pool.
    public interface Poolable {

        // Returns the Poolable's State object.
        PoolState getState();
    }

    // Interface for resetting objects that are released back into a pool.
    public interface Resetter<T> {

        // Resets the object so that it is returned from the pool in a reusable state.
        void reset(T object);
    }

    // Interface for creating new instances of types as needed by a FactoryPool.
    public interface Factory<T> {

        // Returns a new instance of the object.
        T create();
    }

    /**
     * Builds a pool of Poolable objects with no reset step. Released items are stored as they are,
     * and only their in-pool flag changes.
     */
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> create(int maxPoolSize, Factory<T> factory) {
        androidx.core.util.Pools.SynchronizedPool<T> pool = new androidx.core.util.Pools.SynchronizedPool<>(maxPoolSize);
        // Casting through Resetter<?> lets the one shared Object resetter serve as a Resetter<T>.
        // It ignores its argument, so the element type never matters.
        Resetter<T> resetter = (Resetter<T>) (Resetter<?>) noopResetter;
        return new FactoryPool<>(pool, factory, resetter);
    }

    /**
     * Each call builds a new pool of lists rather than returning a shared one. 20 takes the place
     * that maxPoolSize has in create.
     */
    public static <T> androidx.core.util.Pools.Pool<List<T>> newListPool() {
        androidx.core.util.Pools.SynchronizedPool<List<T>> pool = new androidx.core.util.Pools.SynchronizedPool<>(20);
        ListFactory factory = new ListFactory();
        ListResetter resetter = new ListResetter();
        return new FactoryPool<>(pool, factory, resetter);
    }

    public static final class FactoryPool<T> implements androidx.core.util.Pools.Pool<T> {
        public final androidx.core.util.Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A null from the inner pool means a new instance is built by the factory. That is
            // logged only when the "FactoryPools" tag is enabled at VERBOSE.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            // This cast needs getState() to return a PoolState.DefaultState, or a
            // ClassCastException is thrown.
            if (result instanceof Poolable) {
                ((PoolState.DefaultState) ((Poolable) result).getState()).inPool = false;
            }

            return result;
        }

        @Override
        public boolean release(T item) {
            // The item is flagged and reset before it goes to the inner pool, so nothing taken out
            // later still carries its old contents.
            if (item instanceof Poolable) {
                ((PoolState.DefaultState) ((Poolable) item).getState()).inPool = true;
            }

            resetter.reset(item);
            return pool.release(item);
        }
    }

}
