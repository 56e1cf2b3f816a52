/*
 * Shows a grid of LayerItem thumbnails loaded with Glide and reports a tap on a thumbnail to
 * OnLayerItemClickListener with the holder's adapter position. The context is captured in
 * onCreateViewHolder and reused by onBindViewHolder, so binding depends on creation having run
 * first. The item list is held by reference, so changes to it show only after a notify call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.LayerItem;

import cover.maker.heart.crown.photo.editor.R;

import com.bumptech.glide.Glide;

import app.util.DisplayUtil;

import java.util.List;

/**
 * Layer template grid. The thumbnail URL comes from DisplayUtil.toFileUrl, and a video badge
 * shows unless hideWatchVideo is set.
 */
public class LayerTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be set before any thumbnail is tapped, because the click lambda calls it without a null
     * check.
     */
    public OnLayerItemClickListener listener;
    public Context context;
    public List<LayerItem> items;

    public LayerTemplateAdapter(List<LayerItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept in a field because onBindViewHolder passes this same context to Glide.with.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_template, parent, false);
        return new LayerTemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LayerTemplateHolder holder1 = (LayerTemplateHolder) holder;
        LayerItem item = items.get(position);

        Glide.with(context).load(DisplayUtil.toFileUrl(item.getThumbnailPath())).into(holder1.imageView);
        if (item.getHideWatchVideo()) {
            // INVISIBLE rather than GONE keeps the badge's space in the row, so rows with and
            // without the badge lay out alike.
            holder1.videoBadgeView.setVisibility(View.INVISIBLE);
        } else {
            holder1.videoBadgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LayerTemplateHolder extends RecyclerView.ViewHolder {
        public RelativeLayout videoBadgeView;
        public ImageView imageView;
        public LayerTemplateHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imv);
            // getAdapterPosition is read at tap time, so the index follows the current data after
            // rebinds; it is NO_POSITION (-1) while an update is pending.
            imageView.setOnClickListener((v) -> listener.onItemSelected(getAdapterPosition()));
            videoBadgeView = itemView.findViewById(R.id.rlt_item_template_video);
        }
    }

    public interface OnLayerItemClickListener {
        void onItemSelected(int position);
    }
}
