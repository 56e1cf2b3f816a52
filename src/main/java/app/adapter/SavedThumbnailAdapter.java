/*
 * Lists saved images by file path, loads each with Glide and lets the user open or remove an entry
 * through the SavedActivity reached via the listener. A tap starts SaveAndShareActivity for result
 * with request code 141, passing the path under "path", and the remove button hands the position
 * to SavedActivity.removeItem. The count comes from this adapter's paths list, but the open action
 * reads activity.savedPaths, so both lists need the same order and length.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.ui.savedTemplate.SavedActivity;
import com.zaldavex.maker.ui.share.SaveAndShareActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import cover.maker.heart.crown.photo.editor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import savedtemplate.listeners.SavedActivityListener;

import java.io.File;
import java.util.List;

public class SavedThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<String> paths;
    /**
     * Must be a SavedActivityListener, because both click handlers cast it to reach the activity.
     */
    public SavedThumbnailListener listener;

    public SavedThumbnailAdapter(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflated against a throwaway RelativeLayout with attachToRoot false, so the item gets
        // RelativeLayout params without being attached.
        View view = LayoutInflater.from(context).inflate(R.layout.saved_item, new RelativeLayout(context), false);
        return new SavedThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SavedThumbnailHolder holder1 = (SavedThumbnailHolder)holder;

        // Any exception while setting up the load, such as an index outside paths, is printed and
        // swallowed, so the row still gets its click handlers below.
        try {
            RequestManager requestManager = Glide.with(context);
            File file = new File(paths.get(position));
            // the file becomes the request's model
            RequestBuilder<Drawable> request = requestManager.load(file);
            request.into(holder1.thumbnailView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the bind-time position with no bounds check, so an index past the end of savedPaths
        // throws IndexOutOfBoundsException on tap.
        holder1.thumbnailView.setOnClickListener((v) -> {
            SavedActivity activity = ((SavedActivityListener) listener).activity;
            String path = activity.savedPaths.get(position);
            Intent intent = new Intent(activity, SaveAndShareActivity.class);
            intent.putExtra("path", path);
            activity.startActivityForResult(intent, 141);
        });

        holder1.removeView.setOnClickListener((v) -> SavedActivity.removeItem(((SavedActivityListener) listener).activity, position));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class SavedThumbnailHolder extends RecyclerView.ViewHolder {
        public RelativeLayout removeView;
        public RelativeLayout rootView;
        public RoundedImageView thumbnailView;
        public SavedThumbnailHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootThumbnails);
            thumbnailView = itemView.findViewById(R.id.thumbnails);
            removeView = itemView.findViewById(R.id.llRemove);
        }
    }

    public interface SavedThumbnailListener {
    }

}
