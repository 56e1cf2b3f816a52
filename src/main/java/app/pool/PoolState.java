package app.pool;

// The in-pool state a Pools.Poolable reports through getState().
public abstract class PoolState {

    // The state the factory pools flag when an object leaves or enters a pool.
    public static final class DefaultState extends PoolState {
        public volatile boolean inPool;
    }
}
