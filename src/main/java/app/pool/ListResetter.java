package app.pool;

import java.util.List;

// Empties a list released back into a pool from Pools.newListPool().
public final class ListResetter<T> implements Pools.Resetter<List<T>> {

    @Override
    public void reset(List<T> object) {
        object.clear();
    }
}
