package f.d.a.f.background;

import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.zaldavex.maker.model.PhotoModel;
import com.zaldavex.maker.ui.background.BackgroundActivity;

import common.util.DisplayUtil;

import i.g0;

import l.b_2;
import l.d0;
import l.d_2;

/**
 * Saves one downloaded background and refreshes its adapter row at position.
 */
public class BackgroundDownloadCallback implements d_2<g0> {
    public final PhotoModel photoModel;
    public final BackgroundActivity activity;
    public final int position;

    public BackgroundDownloadCallback(BackgroundActivity activity, PhotoModel photoModel, int position) {
        this.activity = activity;
        this.photoModel = photoModel;
        this.position = position;
    }

    @Override
    public void a(b_2<g0> call, d0<g0> response) {
        // A missing body resets the downloading flag, redraws the row and shows a message; nothing
        // is saved.
        if (response == null || response.b == null) {
            photoModel.isDownloading = false;
            this.activity.backgroundAdapter.refreshItem(position);
            Toast.makeText(this.activity, "Error! Try another background", Toast.LENGTH_SHORT).show();
        } else {
            DisplayUtil.saveBitmap(BitmapFactory.decodeStream(response.b.f()),
                    "/data/data/cover.maker.heart.crown.photo.editor/file/background/" + photoModel.getNamePackage(),
                    photoModel.getName());
            photoModel.isDownloading = false;
            photoModel.setDownloaded(true);
            this.activity.backgroundAdapter.refreshItem(position);
            // The file is saved and marked downloaded either way; it opens only while the activity
            // is not stopped.
            if (!activity.isStopped)
                activity.openBackground(photoModel);
        }
    }

    @Override
    public void a(b_2<g0> call, Throwable t) {
        this.activity.onDownloadFailed();
    }
}
