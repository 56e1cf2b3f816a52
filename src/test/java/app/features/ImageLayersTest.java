/*
 * Robolectric tests of picture layers in EditActivity, added from the gallery, the camera or the
 * sticker panel, and of the panel's download, offline and failure paths. fromGallery runs the
 * picker path: it clicks the opener, picks the gallery in the chooser and returns a content Uri
 * whose bytes come from the shadow content resolver. onBackground maps a layer's bitmap rectangle
 * through the layer's canvas matrix and then through the inverse of pipView's matrix into
 * background pixels. tapCorner uses the same forward mapping to touch a handle at a bitmap corner.
 * Before each test the sticker folder is deleted and the sticker link reset; AppConfig fields a
 * test changes are restored in finally blocks.
 */
package app.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zaldavex.maker.ui.edit.EditActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.config.AppConfig;
import app.testing.AppTestBase;
import app.ui.callout.StickerView;
import app.util.DisplayUtil;
import cover.maker.heart.crown.photo.editor.R;
import sticker.ui.StickerFragment;

import static app.features.TextLayersTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Picture layers from gallery or camera, and the sticker panel. */
public class ImageLayersTest extends AppTestBase {

    /**
     * Folder where downloaded stickers are expected, one subfolder per group, as
     * Hearts/heart_red.png shows; what it holds decides whether a sticker shows the download mark.
     */
    static final File STICKERS = new File("/data/data/cover.maker.heart.crown.photo.editor/file/sticker");
    /**
     * The camera test writes its photo here before returning an empty result, so the editor has to
     * read it from this path.
     */
    static final File CAMERA_FILE = new File("/data/data/cover.maker.heart.crown.photo.editor/files/tmp.jpg");

    @Before
    public void clearStickers() {
        // Emptying the folder makes every test start with no sticker downloaded, both online and
        // offline.
        DisplayUtil.deleteRecursive(STICKERS);
        // Sets the link back to the value the config delivers at start, in case a test left it
        // changed.
        AppConfig.stickerLink = "data/heartcrown/sticker.json"; // what the config delivers at start
    }

    /** A picture with a red left half and a green right half, as PNG bytes. */
    static byte[] picture(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // After the clip, the second drawColor paints only the right half; for example, w = 800
        // gives red in x 0..399 and green in x 400..799.
        canvas.clipRect(w / 2, 0, w, h);
        canvas.drawColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the exact RED and GREEN values reach the editor unchanged.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Chooser (dialog_action), gallery (232), the gallery returns the picture. */
    static void fromGallery(EditActivity editor, View opener, byte[] png) {
        opener.performClick();
        // The opener shows a chooser dialog; the gallery button starts the picker with request
        // code 232.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseGallery).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(232, started.requestCode);
        Intent pick = started.intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The Uri ends in the byte count, so pictures of different sizes get different Uris; the
        // stream registered below is used up by one read.
        Uri uri = Uri.parse("content://media/external/images/media/" + png.length);
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle(500);
    }

    /** The layer's bitmap rectangle in background pixels. */
    static RectF onBackground(EditActivity editor, StickerView sticker) {
        // Starts from the bitmap's full size in its own pixels.
        RectF rect = new RectF(0, 0, sticker.getStickerBitmap().getWidth(), sticker.getStickerBitmap().getHeight());
        // canvasMatrix places the bitmap on the view; inverting pipView's matrix takes those
        // coordinates back to background pixels, so a 1000 x 1500 background can be checked in its
        // own units.
        sticker.canvasMatrix.mapRect(rect);
        Matrix toBackground = new Matrix();
        editor.pipView.getCanvasMatrix().invert(toBackground);
        toBackground.mapRect(rect);
        return rect;
    }

    static void assertRect(RectF rect, float left, float top, float right, float bottom) {
        // The 1.5 px tolerance absorbs rounding, for example 562.5 checked as 562.
        assertEquals(left, rect.left, 1.5);
        assertEquals(top, rect.top, 1.5);
        assertEquals(right, rect.right, 1.5);
        assertEquals(bottom, rect.bottom, 1.5);
    }

    /** A finger on the sticker at a corner of its bitmap (0 or 1 of width and height). */
    static void tapCorner(EditActivity editor, StickerView sticker, int fx, int fy) {
        drawn(editor);
        // fx and fy pick 0 or the full size, so (1, 0) is the top-right corner (the flip handle)
        // and (0, 1) the bottom-left (the delete handle).
        float[] at = {fx * sticker.getStickerBitmap().getWidth(), fy * sticker.getStickerBitmap().getHeight()};
        sticker.canvasMatrix.mapPoints(at);
        touch(sticker, at[0], at[1]);
    }

    static void relayout(View view) {
        // Measuring at the current size with EXACTLY, then laying out at the current bounds, makes
        // a RecyclerView bind its rows after an adapter change; without this,
        // findViewHolderForAdapterPosition can return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    static View stickerCell(StickerFragment panel, int position, int child) {
        relayout(panel.detailRecycler);
        return panel.detailRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(child);
    }

    static StickerFragment openPanel(EditActivity editor) {
        editor.stickerButton.performClick();
        idle(300);
        // The selected colour and icon confirm that the click opened the panel rather than closing
        // it.
        assertEquals(editor.getColor(R.color.selected_text), editor.stickerLabel.getCurrentTextColor());
        assertTrue(icon(editor.stickerIcon, R.drawable.ic_sticker_select));
        StickerFragment panel = editor.stickerFragment;
        // The adapter is set only once the sticker list has loaded, so it is null until then.
        waitFor("the sticker list", () -> panel.stickerAdapter != null);
        idle(300);
        return panel;
    }

    static void assertPanelClosed(EditActivity editor) {
        idle(300);
        // Closed means the fragment tagged stickerFragment is gone and the label and icon are back
        // to their unselected look.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("stickerFragment"));
        assertEquals(Color.WHITE, editor.stickerLabel.getCurrentTextColor());
        assertTrue(icon(editor.stickerIcon, R.drawable.ic_sticker));
    }

    // ---- picture layers

    @Test
    public void pictureLayerFromGalleryStyledAndRemoved() {
        EditActivity editor = openOnColor(Color.BLUE, 1000, 1500);
        // A file that is no picture adds nothing, and the loading dialog goes.
        fromGallery(editor, editor.imageButton, "no picture".getBytes());
        // The failed load must still take the loading dialog down and add no layer.
        assertFalse(editor.loadingDialog.isShowing());
        assertEquals(0, editor.layerAdapter.getItemCount());
        fromGallery(editor, editor.imageButton, picture(800, 600));

        StickerView sticker = editor.selectedImageView;
        assertNotNull(sticker);
        assertEquals(1, editor.layerAdapter.getItemCount());
        assertNotNull(editor.layerItems.get(0).getThumbnail());
        assertEquals(View.VISIBLE, editor.footerImageLayout.getVisibility());
        // Fitted into the middle half of the width: x 250..750, y 562..937.
        assertRect(onBackground(editor, sticker), 250, 562, 750, 937);
        RectF screen = new RectF(250, 562, 750, 937);
        // Maps the expected background rectangle forward to screen coordinates, so it can be
        // compared with where the layer actually drew.
        editor.pipView.getCanvasMatrix().mapRect(screen);
        Rect shown = box(drawn(editor), SHOWN);
        assertEquals(screen.left, shown.left, 1.5);
        assertEquals(screen.right, shown.right, 1.5);
        assertTrue(count(drawn(editor), is(Color.RED)) > 0);

        // Hue at 50 turns it by 180 degrees: red becomes cyan, green magenta.
        slide(editor.hueSeek, 50);
        Bitmap turned = drawn(editor);
        assertEquals(0, count(turned, is(Color.RED)));
        assertTrue(count(turned, is(Color.CYAN)) > 0);
        // Flip (top-right handle) mirrors it: the cyan half moves to the right.
        int cyanLeft = box(turned, is(Color.CYAN)).left;
        tapCorner(editor, sticker, 1, 0);
        assertTrue(box(drawn(editor), is(Color.CYAN)).left > cyanLeft + 10);
        // Opacity at 40 % draws it at alpha 102.
        slide(editor.imageOpacitySeek, 40);
        assertTrue(count(drawn(editor), c -> Color.alpha(c) == 102) > 0);
        assertEquals(0, count(drawn(editor), c -> Color.alpha(c) == 255));
        // The arrows nudge it by the step.
        touch(editor.upImageButton, 1, 1);
        touch(editor.rightImageButton, 1, 1);
        Rect moved = box(drawn(editor), SHOWN);
        assertEquals(shown.top - editor.sizeStep, moved.top, 1);
        assertEquals(shown.left + editor.sizeStep, moved.left, 1);

        // Replace swaps the picture in place (same height on the canvas).
        fromGallery(editor, editor.replaceButton, picture(400, 400));
        assertEquals(1, editor.layerAdapter.getItemCount());
        // 400 px is under the cap, so the bitmap keeps its full width.
        assertEquals(400, sticker.getStickerBitmap().getWidth());
        // The height on the canvas stays the same, so the new picture is scaled to the old layer's
        // height.
        assertEquals(moved.height(), box(drawn(editor), SHOWN).height(), 1);

        // The delete handle (bottom-left) asks, Yes removes it.
        tapCorner(editor, sticker, 0, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.remove_tittle), shadowOf(ask).getMessage().toString());
        // Yes must remove the view from the container and the entry from the layer list.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(0, editor.stickerContainer.getChildCount());
        assertEquals(0, editor.layerAdapter.getItemCount());
    }

    @Test
    public void fittingAndCapping() throws Exception {
        EditActivity editor = openOnColor(Color.BLUE, 1000, 1500);
        // The camera (323) writes its photo; 2000 x 1500 is capped at 1000 px wide.
        editor.imageButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseCamera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 323 is the camera path's own code, separate from the gallery's 232.
        assertEquals(323, started.requestCode);
        Intent capture = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        CAMERA_FILE.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(CAMERA_FILE)) {
            out.write(picture(2000, 1500));
        }
        // The result intent carries no data; the picture comes from CAMERA_FILE.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle(500);
        StickerView wide = editor.selectedImageView;
        // The 1000 px cap on the longer side keeps the aspect ratio: 2000 x 1500 becomes 1000 x
        // 750.
        assertEquals(1000, wide.getStickerBitmap().getWidth());
        assertEquals(750, wide.getStickerBitmap().getHeight());
        // Same 4:3 shape as the 800 x 600 picture, so it fits into the same rectangle.
        assertRect(onBackground(editor, wide), 250, 562, 750, 937);

        // A tall picture: capped at 1000 px high, fitted into the middle two thirds of the height.
        fromGallery(editor, editor.imageButton, picture(800, 1600));
        StickerView tall = editor.selectedImageView;
        assertNotSame(wide, tall);
        // 800 x 1600 with the cap on its height becomes 500 x 1000.
        assertEquals(500, tall.getStickerBitmap().getWidth());
        assertEquals(1000, tall.getStickerBitmap().getHeight());
        // Two thirds of 1500 is 1000 high; at 1:2 that is 500 wide, centred at x 250..750 and y
        // 250..1250.
        assertRect(onBackground(editor, tall), 250, 250, 750, 1250);
        assertEquals(2, editor.layerAdapter.getItemCount());
    }

    // ---- the sticker panel

    @Test
    public void stickerPanelDownloadsAndApplies() {
        EditActivity editor = openOnColor(Color.BLUE, 1000, 1500);
        StickerFragment panel = openPanel(editor);
        // Online: the groups from the content stand-in over a four-column grid.
        assertEquals(2, panel.groupAdapter.getItemCount());
        relayout(panel.groupRecycler);
        ImageView thumb = panel.groupRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv);
        waitFor("the group thumbnail", () -> thumb.getDrawable() != null);
        assertEquals("Hearts", ((TextView) panel.groupRecycler.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tvGroup)).getText().toString());
        // The sticker grid uses four columns.
        assertEquals(4, ((GridLayoutManager) panel.detailRecycler.getLayoutManager()).getSpanCount());
        assertEquals(2, panel.stickerAdapter.getItemCount());
        // The folder was emptied in clearStickers, so sticker 0 shows the download mark.
        assertEquals(View.VISIBLE, stickerCell(panel, 0, R.id.iconDownload).getVisibility());

        // Not on disk: the spinner while it downloads, then saved and added as a new layer.
        stickerCell(panel, 0, R.id.imageItem).performClick();
        // The spinner shows right after the click, before the download finishes.
        assertEquals(View.VISIBLE, stickerCell(panel, 0, R.id.iconProgress).getVisibility());
        waitFor("the sticker layer", () -> editor.layerItems.size() == 1);
        File saved = new File(STICKERS, "Hearts/heart_red.png");
        assertTrue(saved.exists());
        // The new layer holds the downloaded 64 px picture.
        assertEquals(64, editor.selectedImageView.getStickerBitmap().getWidth());
        assertPanelClosed(editor);

        // On disk: listed first without the download mark, applied at once.
        panel = openPanel(editor);
        // After the download the file is on disk, so the reopened panel marks the sticker as
        // downloaded.
        assertTrue(panel.photoModels.get(0).isDownloaded());
        assertEquals(View.INVISIBLE, stickerCell(panel, 0, R.id.iconDownload).getVisibility());
        // No waitFor is needed: a sticker on disk is applied synchronously, so the layer count is
        // 2 straight away.
        stickerCell(panel, 0, R.id.imageItem).performClick();
        assertEquals(2, editor.layerItems.size());
        assertPanelClosed(editor);

        // Opened to replace (targetMode 125), the chosen sticker replaces the selected layer's picture.
        StickerView selected = editor.selectedImageView;
        Bitmap before = selected.getStickerBitmap();
        panel = openPanel(editor);
        // Set after opening and before the click, so this click takes the replace path instead of
        // adding a layer.
        panel.targetMode = 125;
        stickerCell(panel, 0, R.id.imageItem).performClick();
        assertEquals(2, editor.layerItems.size());
        // The layer count stays 2 while the selected layer's bitmap changes.
        assertNotSame(before, selected.getStickerBitmap());
    }

    @Test
    public void stickerDownloadFailureAndOffline() throws Exception {
        EditActivity editor = openOnColor(Color.BLUE, 1000, 1500);
        StickerFragment panel = openPanel(editor);
        String base = AppConfig.STICKER_BASE;
        // Port 1 on loopback refuses the connection, so the download fails.
        AppConfig.STICKER_BASE = "http://127.0.0.1:1/stickers/";
        try {
            // Position 1, the second sticker, has not been downloaded before in this test.
            stickerCell(panel, 1, R.id.imageItem).performClick();
            waitFor("the error", () -> "Error! Try another sticker".equals(ShadowToast.getTextOfLatestToast()));
            // The server answers 404: the same error.
            int toasts = ShadowToast.shownToastCount();
            AppConfig.STICKER_BASE = base + "none/";
            stickerCell(panel, 1, R.id.imageItem).performClick();
            waitFor("the error", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Error! Try another sticker", ShadowToast.getTextOfLatestToast());
        } finally {
            AppConfig.STICKER_BASE = base;
        }
        // After both failures the cell is back to showing the download mark and no spinner, and no
        // layer was added.
        assertEquals(View.INVISIBLE, stickerCell(panel, 1, R.id.iconProgress).getVisibility());
        assertEquals(View.VISIBLE, stickerCell(panel, 1, R.id.iconDownload).getVisibility());
        assertEquals(0, editor.layerItems.size());
        // Clicking the sticker button again while the panel is open closes it.
        editor.stickerButton.performClick();
        assertPanelClosed(editor);

        // A sticker list the server does not have (404): the panel closes itself.
        String list = AppConfig.stickerLink;
        // Swapped and restored in finally; with this link the list request fails and the panel
        // closes without a user action.
        AppConfig.stickerLink = "data/heartcrown/no_such_list.json";
        try {
            editor.stickerButton.performClick();
            idle(300);
            waitFor("the panel closed", () -> editor.getSupportFragmentManager().findFragmentByTag("stickerFragment") == null);
        } finally {
            AppConfig.stickerLink = list;
        }
        assertPanelClosed(editor);

        // Offline with nothing on disk: the empty animation and error_no_network.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        panel = openPanel(editor);
        assertEquals(View.VISIBLE, panel.emptyAnimation.getVisibility());
        assertEquals(View.VISIBLE, panel.noDataText.getVisibility());
        // error_no_network is found as text anywhere in the window.
        assertNotNull(find(editor.getWindow().getDecorView(), v -> v instanceof TextView
                && editor.getString(R.string.error_no_network).equals(((TextView) v).getText().toString())));
        editor.stickerButton.performClick();
        assertPanelClosed(editor);

        // Offline with a sticker folder on disk: it is listed and applies.
        File crown = new File(STICKERS, "Crowns/crown_gold.png");
        crown.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(crown)) {
            out.write(picture(64, 64));
        }
        panel = openPanel(editor);
        assertEquals(View.GONE, panel.emptyAnimation.getVisibility());
        assertEquals(1, panel.groupAdapter.getItemCount());
        assertEquals(1, panel.stickerAdapter.getItemCount());
        // The listed sticker applies from disk, adding the first layer of this test.
        stickerCell(panel, 0, R.id.imageItem).performClick();
        assertEquals(1, editor.layerItems.size());
        assertPanelClosed(editor);
    }
}
