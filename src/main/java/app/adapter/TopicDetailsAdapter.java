/*
 * Shows one horizontal strip of template thumbnails, loaded from the asset base at 200 by 200
 * pixels, and reports the tapped template's link to TopicDetailsListener. TopicTemplateAdapter
 * creates one of these for each topic row and supplies the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.Template;

import cover.maker.heart.crown.photo.editor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.config.AppConfig;

import java.util.List;

public class TopicDetailsAdapter extends RecyclerView.Adapter<TopicDetailsAdapter.TopicDetailsHolder> {

    /**
     * Must be set before a tap, because the click handler calls it without a null check.
     */
    public TopicDetailsListener listener;
    public Context context;
    public List<Template> templates;

    public TopicDetailsAdapter(List<Template> templates) {
        this.templates = templates;
    }

    @NonNull
    @Override
    public TopicDetailsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept in a field because onBindViewHolder passes it to Glide.with.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.topic_details_item, parent, false);
        return new TopicDetailsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicDetailsHolder holder, int position) {
        Glide.with(context).load(AppConfig.ASSET_BASE + templates.get(position).getThumbLink())
                .apply(new RequestOptions().override(200, 200))
                .into(holder.imageView);
        // The handler captures the bind-time position and reads the link from templates at tap
        // time, so the list must still hold that index when the tap happens.
        holder.imageView.setOnClickListener((v) -> {
            listener.onTemplateClick(templates.get(position).getLink());
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public class TopicDetailsHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootView;
        public ImageView imageView;

        public TopicDetailsHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imv);
            rootView = itemView.findViewById(R.id.root);
        }
    }

    public interface TopicDetailsListener {
        void onTemplateClick(String link);
    }
}
