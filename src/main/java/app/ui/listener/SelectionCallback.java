package app.ui.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LayerAdapter;
import com.zaldavex.maker.ui.edit.listeners.EditorCallbacks;

public class SelectionCallback extends ItemTouchHelper.Callback {
    public final SelectionListener listener;

    public static interface SelectionListener {
    }

    /**
     * After super.clearView, a LayerHolder's background is animated back to scale 1.0 on both axes over 50
     * ms. Other holder types are left as they are.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof LayerAdapter.LayerHolder) {
            LayerAdapter.LayerHolder holder = (LayerAdapter.LayerHolder) viewHolder;
            // restore the item's normal size
            holder.background.animate().scaleX(1.0F).setDuration(50L).start();
            holder.background.animate().scaleY(1.0F).setDuration(50L).start();
        }
    }

    public SelectionCallback(SelectionListener layerAdapter) {
        listener = layerAdapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Layer rows are dragged up and down; they are not swiped.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The layer views move with their row, as with the move buttons (swapLayers, then moveLayer).
        ((EditorCallbacks) ((LayerAdapter) listener).listener).activity.swapLayers(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        ((LayerAdapter) listener).moveLayer(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
