/*
 * Shows a grid of sticker thumbnails, each fetched from the asset base when the model has a path
 * and read from a local sticker file otherwise, with a progress bar or download icon set from the
 * model's download state. Cells are made square from the screen width and spanCount when each
 * holder is created. A tap on the image reports the current adapter position to the
 * OnItemSelectListener.
 */
package app.adapter;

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

import app.config.AppConfig;
import app.ui.listener.OnItemSelectListener;
import app.util.DisplayUtil;

import java.io.File;
import java.util.List;

public class StickerDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public OnItemSelectListener listener;
    public List<PhotoModel> photos;
    /**
     * Must be positive before the first holder is created, since zero makes the integer width
     * division throw ArithmeticException; a later change only affects holders created afterwards.
     */
    public int spanCount;

    public StickerDetailsAdapter(List<PhotoModel> photos) {
        this.photos = photos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept in a field because both Glide and the cell-size calculation in the holder
        // constructor use it.
        context  =parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_details_item, parent, false);
        return new StickerDetailsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerDetailsHolder holder1 = (StickerDetailsHolder)holder;
        PhotoModel item = photos.get(position);
        // An empty path selects the local file; getPath must not return null, because equals is
        // called on its result.
        if (!photos.get(position).getPath().equals("")) {
            //link
            Glide.with(context)
                    .load(AppConfig.ASSET_BASE + photos.get(position).getPath())
                    .apply(new RequestOptions().override(200,200))
                    .into(holder1.imageView);

        } else {
            RequestManager requestManager = Glide.with(context);
            // Local stickers are read from a folder named after the model's package name, with the
            // model's name as the file name.
            File file = new File("/data/data/cover.maker.heart.crown.photo.editor/file/sticker/" + item.getNamePackage() + "/" + item.getName());
            // the file becomes the request's model
            RequestBuilder<Drawable> request = requestManager.load(file);
            // The gray placeholder shows while the local file loads; both branches override the
            // decode size to 200 by 200 pixels.
            request.placeholder(R.drawable.bg_corner_gray)
                    .apply(new RequestOptions().override(200, 200))
                    .into(holder1.imageView);

        }

        // isDownloading wins over isDownloaded: while a download runs only the progress bar shows,
        // and after that the download icon shows only for stickers not yet downloaded.
        if (item.isDownloading) {
            holder1.progressView.setVisibility(View.VISIBLE);
            holder1.downloadIconView.setVisibility(View.INVISIBLE);
        } else {
            holder1.progressView.setVisibility(View.INVISIBLE);
            if (!item.isDownloaded()) holder1.downloadIconView.setVisibility(View.VISIBLE);
            else holder1.downloadIconView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }


    public class StickerDetailsHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressView;
        public RelativeLayout downloadIconView;
        public RelativeLayout rootView;
        public RoundedImageView imageView;
        public StickerDetailsHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageItem);
            rootView = itemView.findViewById(R.id.root);
            downloadIconView = itemView.findViewById(R.id.iconDownload);
            progressView = itemView.findViewById(R.id.iconProgress);

            // The cell side is the screen width minus dpToPx of 10dp per column, divided by
            // spanCount; with spanCount 3 that is dpToPx of 30, and if that gives 90 on a
            // 1080-pixel-wide screen each cell is (1080 - 90) / 3 = 330 pixels.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dpToPx(context, spanCount * 2 * 5)) / spanCount;
            rootView.getLayoutParams().width = width;
            rootView.getLayoutParams().height = width;

            imageView.setOnClickListener((v) -> listener.onItemSelected(getAdapterPosition()));
        }
    }
}
