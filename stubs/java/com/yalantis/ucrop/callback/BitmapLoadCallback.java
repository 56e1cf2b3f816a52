// Stand-in for uCrop's BitmapLoadCallback (com.yalantis.ucrop; the served uCrop is built on the
// pre-androidx support library): told the decoded picture, or why it could not be decoded.
package com.yalantis.ucrop.callback;

import android.graphics.Bitmap;

import com.yalantis.ucrop.model.ExifInfo;

public interface BitmapLoadCallback {

    void onBitmapLoaded(Bitmap bitmap, ExifInfo exifInfo, String imageInputPath, String imageOutputPath);

    void onFailure(Exception bitmapWorkerException);
}
