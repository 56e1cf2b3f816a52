/*
 * Shows sticker group titles with thumbnails, drawing the selected group's title in the selected
 * text colour and the others in white. Thumbnails come from the binder, and a tap reports the
 * adapter position to the listener. setSelectedPosition moves the highlight by asking for a rebind
 * of the new row and the old row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import cover.maker.heart.crown.photo.editor.R;

import app.ui.listener.OnItemSelectListener;

import java.util.List;

public class StickerGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<String> groups;
    public OnItemSelectListener listener;
    /**
     * -1 means no group is selected, so no row matches it at bind time.
     */
    public int selectedPosition = -1;
    public int previousPosition;
    /**
     * Must be set before the first bind, because onBindViewHolder calls loadThumbnail on it
     * without a null check.
     */
    public GroupAdapter.ThumbnailLoader binder;
    public StickerGroupAdapter(List<String> groups) {
        this.groups = groups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_group_item, parent, false);
        return new StickerGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerGroupHolder holder1 = (StickerGroupHolder) holder;
        holder1.titleView.setText(groups.get(position));
        binder.loadThumbnail(position, holder1.imageView);
        if (position == selectedPosition) {
            holder1.titleView.setTextColor(context.getResources().getColor(R.color.selected_text));
        } else {
            holder1.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        // Both the new and the old rows are notified so the highlight moves; going from 2 to 5
        // rebinds row 5 in the selected colour and row 2 in white.
        previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    public class StickerGroupHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootView;
        public TextView titleView;
        public RoundedImageView imageView;

        public StickerGroupHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imv);
            titleView = itemView.findViewById(R.id.tvGroup);
            rootView = itemView.findViewById(R.id.root);

            // The position is read at tap time, so it reflects the current data after rebinds.
            rootView.setOnClickListener((v) -> listener.onItemSelected(getAdapterPosition()));
        }
    }
}
