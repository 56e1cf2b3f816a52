/*
 * Shows style templates as a layered cell: a background made from either a colour or an image from
 * the asset base, with an optional text image on top. Both the background and the text image
 * report taps to the OnItemSelectListener with the holder's current adapter position, so a tap on
 * either layer picks the same template.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.StyleTemplate;

import cover.maker.heart.crown.photo.editor.R;

import com.bumptech.glide.Glide;

import app.config.AppConfig;

import app.ui.listener.OnItemSelectListener;

import java.util.List;

public class StyleTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<StyleTemplate> templates;
    /**
     * Must be set before a tap, because both click lambdas call it without a null check.
     */
    public OnItemSelectListener listener;

    public StyleTemplateAdapter(List<StyleTemplate> templates) {
        this.templates = templates;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept in a field because every Glide call in onBindViewHolder uses it.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_style, parent, false);

        return new StyleTemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StyleTemplateHolder holder1 = (StyleTemplateHolder)holder;
        StyleTemplate item = templates.get(position);
        // A null bgTextLink clears the text image a reused row may still show.
        if (item.bgTextLink != null) {
            Glide.with(context).load(AppConfig.ASSET_BASE + item.bgTextLink).into(holder1.textImageView);
        } else {
            Glide.with(context).clear(holder1.textImageView);
        }
        // colorString takes precedence over bgLink. Color.parseColor throws
        // IllegalArgumentException for strings it cannot parse, such as a missing '#'. A reused
        // row's image, or its pending load, is cleared first so that the colour shows.
        if (item.colorString != null) {
            Glide.with(context).clear(holder1.backgroundView);
            holder1.backgroundView.setBackgroundColor(Color.parseColor(item.colorString));
        } else {
            // Without a colour, the image is loaded from ASSET_BASE plus bgLink; a null bgLink
            // still yields a string ending in "null", because string concatenation turns null into
            // that text.
            Glide.with(context).load(AppConfig.ASSET_BASE + item.bgLink).into(holder1.backgroundView);
        }
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public class StyleTemplateHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundView;
        public ImageView textImageView;

        public StyleTemplateHolder(@NonNull View itemView) {
            super(itemView);
            textImageView = itemView.findViewById(R.id.imvText);
            backgroundView = itemView.findViewById(R.id.imvBg);
            // Both layers forward to the same callback, so whichever view receives the touch
            // selects the template.
            backgroundView.setOnClickListener((v) -> listener.onItemSelected(getAdapterPosition()));
            textImageView.setOnClickListener((v) -> listener.onItemSelected(getAdapterPosition()));
        }
    }

}
