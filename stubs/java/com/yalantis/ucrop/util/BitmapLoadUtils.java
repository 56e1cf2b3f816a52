// Stand-in for uCrop's BitmapLoadUtils (com.yalantis.ucrop; the served uCrop is built on the
// pre-androidx support library). decodeBitmapInBackground really decodes the picture: on a
// background thread, sampled down to about the required size, turned and mirrored as its EXIF
// orientation says; the callback is called on the main thread.
package com.yalantis.ucrop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.yalantis.ucrop.callback.BitmapLoadCallback;
import com.yalantis.ucrop.model.ExifInfo;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoadUtils {

    /**
     * Each call starts a new thread, where uCrop runs an AsyncTask. outputUri is only read for its
     * path and nothing is written to it, whereas uCrop first downloads an http or https input into
     * it and decodes from there.
     */
    public static void decodeBitmapInBackground(final Context context, final Uri imageUri, final Uri outputUri,
                                                final int requiredWidth, final int requiredHeight,
                                                final BitmapLoadCallback loadCallback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final Bitmap[] result = new Bitmap[1];
                final ExifInfo exifInfo = decode(appContext, imageUri, requiredWidth, requiredHeight, result);
                final String inputPath = imageUri.getPath();
                final String outputPath = outputUri == null ? null : outputUri.getPath();
                mainHandler.post(() -> loadCallback.onBitmapLoaded(result[0], exifInfo, inputPath, outputPath));
            } catch (final Exception e) {
                mainHandler.post(() -> loadCallback.onFailure(e));
            }
        }, "BitmapLoadUtils").start();
    }

    private static ExifInfo decode(Context context, Uri uri, int requiredWidth, int requiredHeight, Bitmap[] out)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(context, uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a picture: " + uri);
        }
        // The largest power of two that keeps both sides at least the required size.
        int sampleSize = 1;
        if (requiredWidth > 0 && requiredHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= requiredWidth
                    && options.outHeight / (sampleSize * 2) >= requiredHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        in = open(context, uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Could not decode: " + uri);
        }

        int orientation = ExifInterface.ORIENTATION_NORMAL;
        in = open(context, uri);
        try {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // A picture without readable EXIF keeps its orientation.
        } finally {
            in.close();
        }
        int degrees;
        int translation;
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                degrees = 0; translation = -1; break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180; translation = 1; break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                degrees = 180; translation = -1; break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                degrees = 90; translation = -1; break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90; translation = 1; break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                degrees = 270; translation = -1; break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270; translation = 1; break;
            default:
                degrees = 0; translation = 1;
        }
        if (degrees != 0 || translation != 1) {
            Matrix matrix = new Matrix();
            // Turn first, then mirror: this order gives the transpose (5) and transverse (7) cases.
            if (degrees != 0) {
                matrix.postRotate(degrees);
            }
            if (translation == -1) {
                matrix.postScale(-1, 1);
            }
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        out[0] = bitmap;
        return new ExifInfo(orientation, degrees, translation);
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}
