/*
 * Lists group names in a RecyclerView, highlights the row at selectedPosition and reports row taps
 * to itemClickListener by adapter position. Thumbnails come from a ThumbnailLoader set from
 * outside, which gets the position and the holder's image view on each bind.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import cover.maker.heart.crown.photo.editor.R;

import app.ui.listener.OnItemSelectListener;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

    public Context context;
    public List<String> groups;
    public ThumbnailLoader thumbnailLoader;

    public OnItemSelectListener itemClickListener;

    /**
     * -1 means no row is highlighted. After this changes, the affected rows must be rebound for
     * their text colour to follow.
     */
    public int selectedPosition = -1;
    public int gridColumns;

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView thumbnail;
        public TextView nameText;
        public RelativeLayout rootLayout;

        public GroupViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imvThumbnails);
            nameText = view.findViewById(R.id.tvGroup);
            rootLayout = view.findViewById(R.id.root);
            // The listener is read at tap time and must be set by then.
            rootLayout.setOnClickListener(view1 -> itemClickListener.onItemSelected(getAdapterPosition()));
        }
    }

    public interface ThumbnailLoader {
        void loadThumbnail(int position, RoundedImageView thumbnail);
    }


    public GroupAdapter(List<String> groups) {
        this.groups = groups;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.background_group_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        holder.nameText.setText(groups.get(position));
        // Any exception from the loader is swallowed, including the NullPointerException when
        // thumbnailLoader is unset, so the row still shows its name and colour.
        try {
            thumbnailLoader.loadThumbnail(position, holder.thumbnail);
        } catch (Exception e) {
        }
        // The selected row uses the selected_text colour; every other row is white.
        holder.nameText.setTextColor(selectedPosition == position ? context.getResources().getColor(R.color.selected_text) : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
