package app.quanorex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes a saved-edit preview off the main thread and scales it to the image view's current
 * width, or keeps its own size while the view has no width yet. A preview that does not decode
 * shows nothing.
 */
public class ThumbnailLoaderThread extends Thread {

    public final QuanoRexCallback owner;
    public final int position;

    public final RoundedImageView imageView;

    public ThumbnailLoaderThread(QuanoRexCallback owner, int position, RoundedImageView imageView) {
        this.owner = owner;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        super.run();
        String id = owner.activity.saves.get(position).id;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream("/data/data/cover.maker.heart.crown.photo.editor/file/edited/preview/" + id);
            Bitmap initialBitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            if (initialBitmap == null) {
                return;
            }
            int targetWidth = imageView.getWidth() > 0 ? imageView.getWidth() : initialBitmap.getWidth();
            int width = initialBitmap.getWidth(), height = initialBitmap.getHeight();
            // Keeps the aspect ratio: a 1000x500 preview in a view 300 wide becomes 300x150.
            float scaledHeight = (float) (height * targetWidth) / width;
            Bitmap outBitmap = Bitmap.createScaledBitmap(initialBitmap, targetWidth, (int) scaledHeight, false);
            // View changes must run on the UI thread, so the bitmap is posted to the view.
            imageView.post(() -> imageView.setImageBitmap(outBitmap));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
