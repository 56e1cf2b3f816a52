/*
 * Finishes downloading one background. It decodes the body, saves the image under a folder named
 * after the photo's package, marks the photo as downloaded, redraws that grid item and opens it
 * unless the activity has stopped. A missing body clears the downloading flag and shows a toast,
 * and a transport failure goes to the activity.
 */
package com.zaldavex.maker.ui.background.listeners;

import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.zaldavex.maker.model.PhotoModel;
import com.zaldavex.maker.ui.background.BackgroundActivity;

import app.util.DisplayUtil;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackgroundDownloadCallback implements Callback<ResponseBody> {
    public final PhotoModel photoModel;
    public final BackgroundActivity activity;
    public final int position;

    public BackgroundDownloadCallback(BackgroundActivity activity, PhotoModel photoModel, int position) {
        this.activity = activity;
        this.photoModel = photoModel;
        this.position = position;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response == null || response.body() == null) {
            photoModel.isDownloading = false;
            // Redrawing only this position clears its downloading state on screen.
            this.activity.backgroundAdapter.notifyItemChanged(position);
            Toast.makeText(this.activity, "Error! Try another background", Toast.LENGTH_SHORT).show();
        } else {
            // decodeStream reads the whole response body into one bitmap before it is saved.
            DisplayUtil.saveBitmap(BitmapFactory.decodeStream(response.body().byteStream()),
                    "/data/data/cover.maker.heart.crown.photo.editor/file/background/" + photoModel.getNamePackage(),
                    photoModel.getName());
            photoModel.isDownloading = false;
            photoModel.setDownloaded(true);
            this.activity.backgroundAdapter.notifyItemChanged(position);
            // If the activity has stopped, the image stays saved and flagged but is not opened.
            if (!activity.isStopped)
                activity.openBackground(photoModel);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        this.activity.onDownloadFailed();
    }
}
