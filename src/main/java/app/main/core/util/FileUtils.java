/*
 * Turns an image Uri from a picker into a file path or a decoded Bitmap. getPath branches on the
 * scheme. A file Uri gives its own path. A content Uri is first asked for the media store's DATA
 * column; when that yields no path, its bytes are copied into one fixed private file and that path
 * is returned. Any other scheme, or a failed copy, gives null.
 */
package app.main.core.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The file path of a picked image: the path of a file:// Uri; for a content:// Uri the media
     * store's path, or else a private copy of its content. Null if it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = null;
            // A null cursor, an empty result or a missing column all leave path null, which sends
            // the Uri to the copy below.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
            if (path != null) {
                return path;
            }
            return copyToPrivateFile(context, uri);
        }
        return null;
    }

    private static String copyToPrivateFile(Context context, Uri uri) {
        // Every copy reuses this one name, so a later pick overwrites the file behind a path
        // returned earlier.
        File file = new File(context.getFilesDir(), "picked_image");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exceptions from opening the stream reach the caller, and a stream that cannot be decoded
     * gives a null Bitmap.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }
}
