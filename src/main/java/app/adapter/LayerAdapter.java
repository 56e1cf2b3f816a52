/*
 * Shows the editor's layers, text callouts and image stickers, as rows with a title or thumbnail,
 * a lock colour, a hide toggle and a selection border. Rows read their lock and hide flags
 * straight from each layer's view, so the hide toggle flips the flag on the view itself and
 * redraws it. Both click handlers cast listener to EditorCallbacks and reach the EditActivity
 * through it, to select a layer or toggle its visibility. moveLayer and swapItems reorder layers
 * to match a row move. selectLayer rebinds the old and new selected rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.callout.CalloutView;
import app.ui.callout.StickerView;
import app.ui.listener.SelectionCallback;

import com.zaldavex.maker.model.LayerItem;
import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.ui.edit.listeners.EditorCallbacks;
import com.zaldavex.maker.ui.edit.listeners.ImageSelectionCallback;
import com.zaldavex.maker.ui.edit.listeners.TextSelectionCallback;

import cover.maker.heart.crown.photo.editor.R;

import java.util.List;

//View Adapter for Layer List
public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.LayerHolder> implements SelectionCallback.SelectionListener {
    /**
     * An entry with a non-null title must hold a CalloutView and every other entry a StickerView.
     * Binding casts according to that rule and throws ClassCastException when it is broken.
     */
    public List<LayerItem> layers;
    /**
     * Both click handlers need this to be an EditorCallbacks; the LayerListener interface itself
     * declares no methods.
     */
    public LayerListener listener;
    public Context context;
    public int selectedPosition = -1;
    public int previousPosition = -1;
    /**
     * Must be set before moveLayer runs, because moveLayer scrolls through it without a null
     * check.
     */
    public LinearLayoutManager layoutManager;

    public class LayerHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail, hideIcon;
        public RelativeLayout background, hideButton;
        public LinearLayout selectBorder;

        public LayerHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            thumbnail = itemView.findViewById(R.id.image);
            background = itemView.findViewById(R.id.root);
            selectBorder = itemView.findViewById(R.id.imvSelect);
            hideButton = itemView.findViewById(R.id.btnHide);
            hideIcon = itemView.findViewById(R.id.imvHide);

            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayerListener layerListener = listener;
                    int position = getAdapterPosition();
                    EditorCallbacks callbacks = (EditorCallbacks) layerListener;
                    // Looks the tapped layer up in the activity's adapter list, so
                    // getAdapterPosition must be a valid index into that list.
                    View layerView = callbacks.activity.layerAdapter.layers.get(position).getView();
                    if (layerView instanceof StickerView) {
                        StickerView sticker = (StickerView) layerView;
                        // XOR with true flips the flag, and invalidate redraws the sticker so the
                        // change shows on the canvas.
                        sticker.isHide ^= true;
                        sticker.invalidate();
                        EditActivity activity = callbacks.activity;
                        StickerView selectedSticker = activity.selectedImageView;
                        // Toggling the sticker that is currently selected deselects it through the
                        // activity's image listener, whether it is being hidden or shown.
                        if (layerView == selectedSticker) {
                            ((ImageSelectionCallback) activity.imageEditListener).onImageDeselected(selectedSticker);
                        }
                    } else if (layerView instanceof CalloutView) {
                        CalloutView callout = (CalloutView) layerView;
                        // The same toggle as for stickers, using the callout's hidden flag and the
                        // activity's text selection callback.
                        callout.hidden ^= true;
                        callout.invalidate();
                        EditActivity activity = callbacks.activity;
                        CalloutView selectedCallout = activity.selectedTextView;
                        if (layerView == selectedCallout) {
                            ((TextSelectionCallback) activity.textSelectionCallback).onTextDeselected(selectedCallout);
                        }
                    }
                    // Rebinds the row so its hide icon matches the new flag.
                    callbacks.activity.layerAdapter.notifyItemChanged(position);
                }
            });

            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayerListener layerListener = listener;
                    int position = getAdapterPosition();
                    EditorCallbacks callbacks = (EditorCallbacks) layerListener;
                    // Selects the layer's view on the canvas first, then moves the row highlight,
                    // then shows the layer option panel and the more-options button.
                    View layerView = callbacks.activity.layerItems.get(position).getView();
                    callbacks.activity.selectView(layerView);
                    callbacks.activity.layerAdapter.selectLayer(position);
                    callbacks.activity.optionLayer.setVisibility(View.VISIBLE);
                    callbacks.activity.moreOptionButton.setVisibility(View.VISIBLE);
                }
            });


        }
    }


    public LayerAdapter(List<LayerItem> layers) {
        this.layers = layers;
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }


    @Override
    public void onBindViewHolder(LayerHolder holder, final int position) {

        boolean isHide = false;
        LayerItem item = layers.get(position);
        // A title marks a text layer, so the row shows the text and hides the thumbnail. Any other
        // layer shows its thumbnail bitmap instead.
        if (item.getTitle() != null) {
            holder.title.setText(item.getTitle());
            holder.title.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.INVISIBLE);
            boolean isLocked = ((CalloutView) item.getView()).locked;
            isHide = ((CalloutView) item.getView()).hidden;
            // Locked layers get the red background and unlocked layers the blue one. Both branches
            // set a background, so a recycled row never keeps a stale colour.
            if (!isLocked)
                holder.background.setBackgroundResource(R.drawable.corner_gradient_blue);
            else
                holder.background.setBackgroundResource(R.drawable.corner_red_gradient);
        } else {

            holder.title.setVisibility(View.INVISIBLE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageBitmap(item.getThumbnail());
            boolean isLocked = ((StickerView) item.getView()).getLock();
            isHide = ((StickerView) item.getView()).isHide;
            if (!isLocked)
                holder.background.setBackgroundResource(R.drawable.corner_gradient_blue);
            else
                holder.background.setBackgroundResource(R.drawable.corner_red_gradient);
        }


        if (selectedPosition == position)
            holder.selectBorder.setVisibility(View.VISIBLE);
        else
            holder.selectBorder.setVisibility(View.INVISIBLE);

        // The icon reflects the hide flag read from the layer's view during this bind.
        holder.hideIcon.setImageResource(isHide ? R.drawable.hide_layer : R.drawable.show_layer);
    }


    /**
     * notifyItemMoved animates the row first, and swapItems then exchanges the two entries in
     * layers. The layer at toPosition becomes selected, and the list scrolls so that row sits at
     * the start.
     */
    public void moveLayer(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
        swapItems(fromPosition, toPosition);

        selectedPosition = toPosition;
        notifyItemChanged(selectedPosition);

        // Scroll to the new position
        layoutManager.scrollToPositionWithOffset(toPosition, 0);
    }

    /**
     * Selecting row 4 while row 1 is selected rebinds both rows, which moves the border from 1 to
     * 4.
     */
    public void selectLayer(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    /**
     * Exchanges two entries without changing the list length. For example, with [A, B, C],
     * swapItems(0, 2) first does remove(2) and add(2, A), giving [A, B, A], then remove(0) and
     * add(0, C), giving [C, B, A].
     */
    public final void swapItems(int fromPosition, int toPosition) {
        LayerItem fromItem = layers.get(fromPosition);
        LayerItem toItem = layers.get(toPosition);

        // Each remove is followed at once by an add at the same index, so the list length never
        // changes and fromPosition still points at the right slot for the second pair.
        layers.remove(toPosition);
        layers.add(toPosition, fromItem);

        layers.remove(fromPosition);
        layers.add(fromPosition, toItem);
    }

    @Override
    public LayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_layer, parent, false);
        return new LayerHolder(view);
    }

    public interface LayerListener {
    }

}
