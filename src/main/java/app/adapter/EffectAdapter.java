/*
 * Lists effect thumbnails that Glide loads from the assets effect folder, with the none drawable
 * in the first row. A tap on a thumbnail sends its adapter position to OnItemSelectListener. The
 * adapter only reads selectedPosition during binding, to show or hide each row's selection layout.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.OnItemSelectListener;
import app.util.StringUtil;

import com.makeramen.roundedimageview.RoundedImageView;

import cover.maker.heart.crown.photo.editor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

//View Adapter for displaying list of images
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {
    public List<String> effects;
    public OnItemSelectListener listener;
    public int selectedPosition = -1;
    public Context context;
    public int previousPosition;

    public class EffectHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public LinearLayout selectView;

        public EffectHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv);
            selectView = itemView.findViewById(R.id.llSelect);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener must be set before the first tap, or this throws
                    // NullPointerException. The position passed on can be RecyclerView.NO_POSITION
                    // (-1) while an update is pending.
                    listener.onItemSelected(getAdapterPosition());
                }
            });
        }
    }


    public EffectAdapter(List<String> effects) {
        this.effects = effects;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }


    @Override
    public void onBindViewHolder(EffectHolder holder, final int position) {

        // context comes from onCreateViewHolder, so a holder must have been created before this
        // runs.
        RequestManager request = Glide.with(context);
        // Row 0 ignores effects.get(0) and shows the none drawable at its own size, because no
        // override is applied to it. Other rows load effect/<entry> from the assets and decode it
        // at 200 by 200.
        if (position == 0) {
            request.load(R.drawable.none).into(holder.image);
        } else {
            RequestBuilder<Drawable> builder = request.load(Uri.parse(StringUtil.stringBuilder("file:///android_asset/effect/").append(effects.get(position)).toString()));
            builder.apply(new RequestOptions().override(200, 200)).into(holder.image);
        }
        // Visibility is set on every bind so a recycled row drops a stale highlight.
        holder.selectView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.effect_item, null, false);
        return new EffectHolder(view);
    }
}
