/*
 * Feeds a RecyclerView with square thumbnails of background images read from the app's assets,
 * with the none drawable always shown in the first row. onCreateViewHolder inflates each row and
 * captures the Context that onBindViewHolder later hands to Glide. A tap on a thumbnail passes the
 * row's adapter position to the shared OnItemSelectListener. The adapter itself never changes
 * selectedPosition; it only reads it while binding to show or hide each row's border.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {
    public List<String> items;
    public OnItemSelectListener listener;
    /**
     * -1 matches no row, so no border shows until selectedPosition is set to a real position.
     */
    public int selectedPosition = -1;
    public int lastPosition;
    public Context context;

    public class BackgroundHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public RelativeLayout root;
        public LinearLayout selectBorder;

        public BackgroundHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.imageItem);
            root = itemView.findViewById(R.id.root);
            selectBorder = itemView.findViewById(R.id.select);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an update is
                    // pending, and the listener receives that value unchanged. listener must be
                    // set before the first tap, or this throws NullPointerException.
                    listener.onItemSelected(getAdapterPosition());
                }
            });
        }
    }


    public BackgroundAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(BackgroundHolder holder, final int position) {

        // context is only assigned in onCreateViewHolder, so that method must have run before any
        // row is bound here.
        RequestManager request = Glide.with(context);
        if (position == 0) {
            // Both branches request 200 by 200 pixels, so Glide decodes a small bitmap rather than
            // the full-size image.
            request.load(R.drawable.none).apply(new RequestOptions().override(200, 200)).into(holder.image);
        } else {
            RequestBuilder<Drawable> builder = request.load(Uri.parse(StringUtil.stringBuilder("file:///android_asset/").append(items.get(position)).toString()));
            builder.apply(new RequestOptions().override(200, 200)).into(holder.image);
        }

        // Visibility is set in both cases because holders are recycled; otherwise a reused row
        // would keep the border state of the row it showed before.
        holder.selectBorder.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.background_image_item, parent, false);
        return new BackgroundHolder(view);
    }
}
