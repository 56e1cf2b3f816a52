/*
 * Lists saved edits from the activity reached through the listener, loads each preview on a
 * background ThumbnailLoaderThread and lets the user open or remove an entry. A thumbnail tap
 * records the row as the activity's selectedPosition and starts EditActivity for result with
 * request code 999, passing the save's pathJson under "path" and "json_save" under "file". The
 * remove button hands the row position to QuanoRexActivity.removeItem.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.LayoutSave;
import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.ui.quanoRex.QuanoRexActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import cover.maker.heart.crown.photo.editor.R;

import app.quanorex.QuanoRexCallback;
import app.quanorex.ThumbnailLoaderThread;

/**
 * List of saved edits. The count and the entries both come from the callback's activity.saves, so
 * the listener must be a QuanoRexCallback.
 */
public class QuanoRexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public QuanoRexListener listener;

    public QuanoRexAdapter(QuanoRexListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against a throwaway RelativeLayout with attachToRoot false, so it
        // gets RelativeLayout params without being attached to that layout or to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.save_edit_item, new RelativeLayout(parent.getContext()), false);
        return new QuanoRexHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuanoRexHolder holder1 = (QuanoRexHolder) holder;
        // Every bind starts a new ThumbnailLoaderThread with this position and target view, once
        // the view is laid out: the thread scales the preview to the view's width.
        holder1.thumbnailView.post(() -> new ThumbnailLoaderThread((QuanoRexCallback) listener, position, holder1.thumbnailView).start());
        // The click uses the position captured at bind time, and the bounds check against saves
        // makes a tap do nothing when that index is no longer in the list.
        holder1.thumbnailView.setOnClickListener((v) -> {
            QuanoRexCallback callback = (QuanoRexCallback) listener;
            if (position >= 0 && position < callback.activity.saves.size()) {
                QuanoRexActivity activity = callback.activity;
                activity.selectedPosition = position;
                LayoutSave save = activity.saves.get(position);
                Intent intent = new Intent(activity, EditActivity.class);
                intent.putExtra("file", "json_save");
                intent.putExtra("path", save.pathJson);
                activity.startActivityForResult(intent, 999);
            }
        });

        // Like the open action, removal uses the bind-time position rather than reading the
        // position again at tap time.
        holder1.removeView.setOnClickListener((v) -> QuanoRexActivity.removeItem(((QuanoRexCallback) listener).activity, position));
    }

    @Override
    public int getItemCount() {
        // Reads the live saves list on every call, so the count follows the activity's list; a
        // listener that is not a QuanoRexCallback throws ClassCastException here.
        return ((QuanoRexCallback) listener).activity.saves.size();
    }

    public class QuanoRexHolder extends RecyclerView.ViewHolder {
        public RelativeLayout removeView;
        public RelativeLayout rootView;
        public RoundedImageView thumbnailView;
        public QuanoRexHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootThumbnails);
            thumbnailView = itemView.findViewById(R.id.thumbnails);
            removeView = itemView.findViewById(R.id.llRemove);
        }
    }

    public interface QuanoRexListener {
    }

}
