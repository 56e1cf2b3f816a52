package app.main.core.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands the file path of an image picked with ACTION_GET_CONTENT to callback.
 */
public class ImagePicker {
    private final Activity activity;
    public Callback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(Intent data) {
        callback.onImagePicked(FileUtils.getPath(activity, data.getData()));
    }

    public interface Callback {
        void onImagePicked(String path);
    }
}
