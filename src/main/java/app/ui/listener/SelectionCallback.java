package app.ui.listener;

import androidx.recyclerview.widget.RecyclerView;

import d.s.d.n;

import app.adapter.LayerAdapter;

public class SelectionCallback extends n.d_2 {
    public final SelectionListener listener;

    public static interface SelectionListener {
    }

    /**
     * After super.a, a LayerHolder's layerView is animated back to scale 1.0 on both axes over 50
     * ms. Other holder types are left as they are.
     */
    @Override
    public void a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.a(recyclerView, viewHolder);
        if (viewHolder instanceof LayerAdapter.LayerHolder) {
            LayerAdapter.LayerHolder holder = (LayerAdapter.LayerHolder) viewHolder;
            // restore the item's normal size
            holder.layerView.animate().scaleX(1.0F).setDuration(50L).start();
            holder.layerView.animate().scaleY(1.0F).setDuration(50L).start();
        }
    }

    public SelectionCallback(SelectionListener layerAdapter) {
        listener = layerAdapter;
    }
}
