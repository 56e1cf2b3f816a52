package app.pool;

import java.util.ArrayList;
import java.util.List;

// Creates the empty lists that a pool from Pools.newListPool() hands out when it is empty.
public final class ListFactory<T> implements Pools.Factory<List<T>> {

    @Override
    public List<T> create() {
        return new ArrayList<>();
    }
}
