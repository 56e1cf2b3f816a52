/*
 * After a bitmap loads, writes it to the private file tmp.jpg, then either returns the label
 * "cameraBackground" to a caller that used request 145 or opens EditActivity with "custom" for
 * request 141. The intent carries only a label, because the image itself is in the file. A load
 * failure only hides the loading indicator.
 */
package com.zaldavex.maker.ui.background.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zaldavex.maker.ui.background.BackgroundActivity;
import com.zaldavex.maker.ui.edit.EditActivity;

import com.yalantis.ucrop.callback.BitmapLoadCallback;
import com.yalantis.ucrop.model.ExifInfo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomImageSaveCallback implements BitmapLoadCallback {
    public final BackgroundActivity activity;

    public CustomImageSaveCallback(BackgroundActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onBitmapLoaded(Bitmap bitmap, ExifInfo exifInfo, String imageInputPath, String imageOutputPath) {
        try {
            // MODE_PRIVATE overwrites an earlier tmp.jpg; the bytes are PNG despite
            // the name.
            FileOutputStream output = activity.openFileOutput("tmp.jpg", Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();

            // The file is closed before either screen is reached.
            if (activity.requestCode == 145) {
                Intent myIntent2 = new Intent();
                myIntent2.putExtra("file", "cameraBackground");
                activity.setResult(BackgroundActivity.RESULT_OK, myIntent2);
                activity.finish();
            } else {
                final Intent myIntent = new Intent(activity, EditActivity.class);
                myIntent.putExtra("file", "custom");
                activity.startActivityForResult(myIntent, 141);
            }
            // This is reached only after the write and the hand-off succeed.
            activity.hideLoading();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Exception exception) {
        // Nothing is shown to the user beyond hiding the loading indicator.
        exception.fillInStackTrace();
        activity.hideLoading();
    }
}
