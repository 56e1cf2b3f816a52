package app.pool;

import java.util.ArrayList;
import java.util.List;

// Creates the empty lists handed out by Pools.threadSafeList() when its pool is empty.
public final class ListFactory<T> implements Pools.Factory<List<T>> {

    @Override
    public List<T> create() {
        return new ArrayList<>();
    }
}
