/*
 * Handles the Retrofit reply for one sticker download started from StickerFragment's sticker grid.
 * On success it decodes the body to a bitmap and saves it to the sticker folder, under the model's
 * package and name. It then marks the model downloaded, redraws its row and applies the sticker
 * through the fragment. A missing body or a failed call clears the downloading flag, redraws the
 * row and shows a toast.
 */
package sticker.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.zaldavex.maker.model.PhotoModel;

import app.util.DisplayUtil;

import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerDownloadCallback implements Callback<ResponseBody> {
    public final StickerFragment fragment;
    public final PhotoModel photoModel;
    /**
     * Adapter row of the tapped sticker, used to redraw only that row.
     */
    public final int position;

    public StickerDownloadCallback(StickerFragment fragment, PhotoModel photoModel, int position) {
        this.fragment = fragment;
        this.photoModel = photoModel;
        this.position = position;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();
        // An error status has no body and is shown as a failure.
        if (responseBody == null) {
            onFailure(call, null);
            return;
        }
        InputStream inputStream = responseBody.byteStream();
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        // applySticker and loadGroup read this same folder and name, so the saved file is found
        // when the sticker is applied and on later scans.
        DisplayUtil.saveBitmap(bitmap,
                "/data/data/cover.maker.heart.crown.photo.editor/file/sticker/" + photoModel.getNamePackage(),
                photoModel.getName());
        // The flag is cleared before the row redraw, so the row shows its final state and not the
        // in-progress one.
        photoModel.isDownloading = false;
        photoModel.setDownloaded(true);
        fragment.stickerAdapter.notifyItemChanged(position);
        fragment.applySticker(photoModel);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        photoModel.isDownloading = false;
        fragment.stickerAdapter.notifyItemChanged(position);
        Toast.makeText(fragment.getContext(), "Error! Try another sticker", Toast.LENGTH_SHORT).show();
    }
}
