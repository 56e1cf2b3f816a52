package app.ui.listener;

/**
 * Called by the adapters' click handlers with the value from the holder's d().
 */
public interface OnItemSelectListener {
    void onItemSelected(int item);
}
