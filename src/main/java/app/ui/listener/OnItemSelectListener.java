package app.ui.listener;

/**
 * Called by the adapters' click handlers with the value from the holder's getAdapterPosition().
 */
public interface OnItemSelectListener {
    void onItemSelected(int item);
}
