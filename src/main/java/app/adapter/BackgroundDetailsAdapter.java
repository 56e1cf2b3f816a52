/*
 * Shows a grid of background thumbnails, each with a download badge or a progress spinner. Holders
 * size themselves to square cells from the screen width and the columns field, and pass image taps
 * to itemClickListener by adapter position. onBindViewHolder loads the thumbnail from the item's
 * path when it is non-empty. Otherwise it loads a file under a fixed background folder, named by
 * the item's package name and name, and then sets the badge visibility from the item's download
 * flags.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.model.PhotoModel;
import com.makeramen.roundedimageview.RoundedImageView;

import cover.maker.heart.crown.photo.editor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.util.DisplayUtil;
import app.ui.listener.OnItemSelectListener;

import java.io.File;
import java.util.List;

public class BackgroundDetailsAdapter extends RecyclerView.Adapter<BackgroundDetailsAdapter.BackgroundViewHolder> {
    public List<PhotoModel> items;
    /**
     * Zero keeps the layout's own cell size. Any other value must be set before holders are
     * created, because only the holder constructor reads it.
     */
    public int columns = 0;

    /**
     * Taken from the parent in onCreateViewHolder, which runs before each holder constructor that
     * reads it.
     */
    public Context context;

    public OnItemSelectListener itemClickListener;

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageView;
        public RelativeLayout itemRoot, downloadIcon;
        public ProgressBar progressBar;

        public BackgroundViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageItem);
            itemRoot = view.findViewById(R.id.root);
            downloadIcon = view.findViewById(R.id.iconDownload);
            progressBar = view.findViewById(R.id.iconProgress);

            if (columns != 0) {
                // Each column gives up 10 dp of margin; e.g. a 1080 px wide screen with 3 columns,
                // where dpToPx returns 90 for 30 dp, gives (1080 - 90) / 3 = 330 px square cells.
                int cellSize = (int) (context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dpToPx(context, columns * 2 * 5)) / columns;
                itemRoot.getLayoutParams().height = cellSize;
                itemRoot.getLayoutParams().width = cellSize;
            }

            // itemClickListener is read at tap time, so it must be non-null by then. The position
            // can be NO_POSITION (-1) if the holder is no longer bound.
            imageView.setOnClickListener(view1 -> itemClickListener.onItemSelected(getAdapterPosition()));
        }
    }

    public BackgroundDetailsAdapter(List<PhotoModel> items) {
        this.items = items;
    }


    @NonNull
    @Override
    public BackgroundDetailsAdapter.BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.background_details_item, parent, false);
        return new BackgroundDetailsAdapter.BackgroundViewHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder, int position) {
        PhotoModel item = items.get(position);
        RequestManager glide = Glide.with(context);
        String path = items.get(position).getPath();
        if (!path.equals("")) {
            // Both branches decode at 150 x 150 pixels, whatever the cell size.
            glide.load(DisplayUtil.toFileUrl(path))
                    .placeholder(R.drawable.bg_corner_gray)
                    .apply(new RequestOptions().override(150, 150))
                    .into(holder.imageView);
        } else {
            String albumName = item.getNamePackage();
            File thumbnailFile = new File("/data/data/cover.maker.heart.crown.photo.editor/file/background/" + albumName + "/" + item.getName());
            RequestBuilder<Drawable> request = glide.load(thumbnailFile);
            request.apply(new RequestOptions().override(150, 150))
                    .into(holder.imageView);
        }
        // A downloading item shows only the spinner. Otherwise the download badge appears only
        // while the item is not yet downloaded.
        if (item.isDownloading) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
            if (!item.isDownloaded())
                holder.downloadIcon.setVisibility(View.VISIBLE);
            else
                holder.downloadIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
