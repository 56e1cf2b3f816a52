package sticker.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.zaldavex.maker.model.PhotoModel;

import common.util.DisplayUtil;

import i.g0;

import java.io.InputStream;

import l.b_2;
import l.d0;
import l.d_2;

public class StickerDownloadCallback implements d_2<g0> {
    public final StickerFragment fragment;
    public final PhotoModel photoModel;
    public final int position;

    public StickerDownloadCallback(StickerFragment fragment, PhotoModel photoModel, int position) {
        this.fragment = fragment;
        this.photoModel = photoModel;
        this.position = position;
    }

    @Override
    public void a(b_2<g0> call, d0<g0> response) {
        g0 responseBody = response.b;
        InputStream inputStream = responseBody.f();
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        // Saved to the same group folder and name that applySticker and loadGroup read, so later
        // taps skip the download.
        DisplayUtil.saveBitmap(bitmap,
                "/data/data/cover.maker.heart.crown.photo.editor/file/sticker/" + photoModel.getNamePackage(),
                photoModel.getName());
        // isDownloading is cleared on both outcomes; only success marks the sticker downloaded.
        photoModel.isDownloading = false;
        photoModel.setDownloaded(true);
        fragment.stickerAdapter.a(position);
        // Applied after saving, since applySticker reads the file back from disk.
        fragment.applySticker(photoModel);
    }

    @Override
    public void a(b_2<g0> call, Throwable t) {
        photoModel.isDownloading = false;
        fragment.stickerAdapter.a(position);
        Toast.makeText(fragment.k(), "Error! Try another sticker", Toast.LENGTH_SHORT).show();
    }
}
