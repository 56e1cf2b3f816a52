/*
 * Robolectric tests of saving: the Save button writes a PNG and starts the share screen with
 * request code 141, and Back asks whether to save the edit. A saved edit is an edit_<digits>.txt
 * file under EDITED plus a preview named by the edit id; the edits list reopens such a file in the
 * editor and removes it, and the saves list opens and deletes saved PNGs. The helpers compose what
 * the screen shows, compare bitmaps pixel by pixel and turn each layer's properties into a string,
 * so a reopened edit is checked with one assertEquals. Result code 141 also closes the share
 * screen, the editor behind it and the home screen's ratio panel.
 */
package app.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.ui.home.HomeActivity;
import com.zaldavex.maker.ui.quanoRex.QuanoRexActivity;
import com.zaldavex.maker.ui.savedTemplate.SavedActivity;
import com.zaldavex.maker.ui.share.SaveAndShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.AppConfig;
import app.testing.AppTestBase;
import app.ui.callout.CalloutView;
import app.ui.callout.StickerView;
import app.ui.callout.StyledTextView;
import app.util.DisplayUtil;
import cover.maker.heart.crown.photo.editor.R;

import static app.features.TemplatesTest.openEditor;
import static app.features.TemplatesTest.templateLink;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Save the image, save the edit, my edits, my saves, share. */
public class SaveTest extends AppTestBase {
    /**
     * Absolute path of the app's edit store; the tests read, fill and delete files under it
     * directly.
     */
    static final String EDITED = "/data/data/cover.maker.heart.crown.photo.editor/file/edited/";

    /** Where saved images go: on external storage, which Robolectric gives each test afresh. */
    static File images() {
        return new File(Environment.getExternalStorageDirectory(), AppConfig.APP_FOLDER + File.separator + AppConfig.IMAGE_FOLDER);
    }

    @Before
    public void nothingSavedYet() {
        // Clears saved edits and previews, so counts such as "exactly one edit" hold; the
        // background folder is left as it is.
        DisplayUtil.deleteRecursive(new File(EDITED + "edit"));
        DisplayUtil.deleteRecursive(new File(EDITED + "preview"));
    }

    static void clickRow(RecyclerView list, int row, int id) {
        // getChildAt takes the index among laid-out rows, which matches the adapter position only
        // while every row is on screen.
        list.getChildAt(row).findViewById(id).performClick();
        idle(100);
    }

    static void press(View button) {
        long now = SystemClock.uptimeMillis();
        // Raw down and up events at (1, 1) make the button's own touch handling run, not only its
        // click listener.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog must be the showing save prompt; the message check fails otherwise.
        assertTrue(dialog.isShowing());
        assertEquals("Save the current edit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle(100);
    }

    /** Back, then Yes: the edit is written and the editor closes. */
    static void saveEdit(EditActivity editor) {
        editor.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Saving finishes the editor only after the write, so the test waits for isFinishing.
        waitFor("the edit saved", editor::isFinishing);
    }

    static Bitmap screen(EditActivity editor) {
        Bitmap shown = Bitmap.createBitmap(editor.bodyLayout.getWidth(), editor.bodyLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        // The body layout is drawn first and the sticker container over it onto the same canvas,
        // giving background and layers as seen.
        editor.bodyLayout.draw(canvas);
        editor.stickerContainer.draw(canvas);
        return shown;
    }

    static void chooseEffect(EditActivity editor, int opacityPercent) {
        editor.effectButton.performClick();
        idle(100);
        clickRow(editor.effectRecycler, 1, R.id.imv);
        // Progress is the effect's opacity in percent.
        editor.effectOpacitySeek.setProgress(opacityPercent);
    }

    @Test
    public void saveWritesThePngTheCanvasShowsAndOpensTheShareScreen() {
        EditActivity editor = openEditor(templateLink("royal_heart"));
        chooseEffect(editor, 40);
        // Row 2 is hidden, so the saved PNG must leave that layer out.
        clickRow(editor.layerRecycler, 2, R.id.btnHide);
        Bitmap shown = screen(editor);

        editor.saveButton.performClick();
        waitFor("the share screen", () -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
        // 141 is the request code for the share screen.
        assertEquals(141, share.requestCode);
        assertEquals(SaveAndShareActivity.class.getName(), share.intent.getComponent().getClassName());
        File png = new File(share.intent.getStringExtra("path"));
        assertEquals(images(), png.getParentFile());
        // Saved names are "cm", digits, ".png".
        assertTrue(png.getName().matches("cm\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // The PNG has the base bitmap's size, not the size of the view.
        assertEquals(editor.baseBitmap.getWidth(), saved.getWidth());
        assertEquals(editor.baseBitmap.getHeight(), saved.getHeight());

        // The PNG, put on the screen as the canvas puts the background, gives what was shown.
        Bitmap placed = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(placed);
        editor.bodyLayout.draw(canvas);
        // Drawing the PNG with the background view's canvas matrix places it where the background
        // sits on screen; filtering smooths the scaling.
        canvas.drawBitmap(saved, editor.pipView.getCanvasMatrix(), new Paint(Paint.FILTER_BITMAP_FLAG));
        int differ = differ(shown, placed);
        // Fewer than 300 differing pixels allows for resampling at edges.
        assertTrue("pixels that differ: " + differ, differ < 300);
        // (The layers alone change thousands of the screen's pixels.)
        Bitmap bare = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        editor.bodyLayout.draw(new Canvas(bare));
        // The layers alone change over 3000 pixels, so a PNG missing them would fail the 300
        // limit.
        assertTrue(differ(shown, bare) > 3000);
    }

    static int differ(Bitmap one, Bitmap other) {
        int differ = 0;
        for (int y = 0; y < one.getHeight(); y++) {
            for (int x = 0; x < one.getWidth(); x++) {
                int a = one.getPixel(x, y);
                int b = other.getPixel(x, y);
                // Sum of absolute RGB differences, alpha ignored; (200,100,50) against
                // (180,120,50) gives 40, under the 60 that counts a pixel.
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) > 60) {
                    differ++;
                }
            }
        }
        return differ;
    }

    @Test
    public void backAsksToSaveTheEdit() throws Exception {
        EditActivity editor = openEditor(templateLink("royal_heart"));
        // An open sticker panel is closed first.
        editor.stickerButton.performClick();
        idle(100);
        assertTrue(editor.stickerFragment.isVisible());
        Dialog before = ShadowDialog.getLatestDialog();
        editor.onBackPressed();
        idle(100);
        assertFalse(editor.stickerFragment.isVisible());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // Neutral keeps the editor open; negative closes it without writing an edit.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        // File.list returns null when the path is not a directory, so no edit directory was made.
        assertNull(new File(EDITED + "edit").list());

        // A save that cannot be written says so, and the editor stays open.
        new File(EDITED + "edit").createNewFile();
        EditActivity failing = openEditor(templateLink("royal_heart"));
        failing.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the message", () -> "Could not save the edit".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failing.isFinishing());
        // Removes the blocking file so the next save can create the directory.
        new File(EDITED + "edit").delete();

        EditActivity second = openEditor(templateLink("royal_heart"));
        saveEdit(second);
        String[] edits = new File(EDITED + "edit").list();
        // One save writes one edit file, a non-empty preview named by the edit id and a copy of
        // the template background.
        assertEquals(1, edits.length);
        assertTrue(edits[0].matches("edit_\\d+\\.txt"));
        assertTrue(new File(EDITED + "preview/" + second.editId).length() > 0);
        assertTrue(new File(EDITED + "background/royal_heart").length() > 0);
    }

    static List<String> layers(EditActivity editor) {
        List<String> out = new ArrayList<>();
        // One string per layer in stacking order; text layers record text, font, size, colours,
        // style, spacing, alignment, opacity, stroke, matrix, lock and hide, image layers the
        // bitmap width, matrix, lock and hide.
        for (View view : editor.stickerViews) {
            if (view instanceof CalloutView) {
                CalloutView c = (CalloutView) view;
                StyledTextView t = c.getAutoResizeTextView();
                // The style letters are sorted, so the same styles stored in another order compare
                // equal.
                out.add(c.getText() + "|" + c.getFontName() + "|" + t.getSize() + "|" + t.getColorPaint() + "|" + sorted(t.getStyleString())
                        + "|" + t.getSpace() + "|" + t.getLine() + "|" + t.getAlign() + "|" + c.getOpacity() + "|" + t.getSizeStroke()
                        + "|" + t.getColorStroke() + "|" + t.getOpacityStroke() + "|" + c.getMatrixString() + "|lock " + c.locked + "|hide " + c.hidden);
            } else {
                StickerView s = (StickerView) view;
                out.add(s.getStickerBitmap().getWidth() + "|" + s.getMatrixString() + "|lock " + s.getLock() + "|hide " + s.isHide);
            }
        }
        return out;
    }

    static String sorted(String style) {
        char[] letters = style.toCharArray();
        java.util.Arrays.sort(letters);
        return new String(letters);
    }

    @Test
    public void myEditsReopenAnEditAndRemoveIt() {
        saveEdit(openEditor(templateLink("royal_heart")));
        QuanoRexActivity edits = Robolectric.buildActivity(QuanoRexActivity.class).setup().get();
        // The edits screen shows saved edits in reSaves, one row each.
        RecyclerView list = edits.findViewById(R.id.reSaves);
        idle(100);
        assertEquals(1, list.getChildCount());
        ImageView preview = list.getChildAt(0).findViewById(R.id.thumbnails);
        // The preview loads off the main path, so the test waits for its drawable.
        waitFor("the preview", () -> preview.getDrawable() != null);

        clickRow(list, 0, R.id.thumbnails);
        ShadowActivity.IntentForResult open = shadowOf(edits).getNextStartedActivityForResult();
        // The editor is opened for result with code 999 and "file" set to "json_save".
        assertEquals(999, open.requestCode);
        assertEquals("json_save", open.intent.getStringExtra("file"));
        EditActivity reopened = Robolectric.buildActivity(EditActivity.class, open.intent).setup().get();
        waitFor("the edit", () -> reopened.layerItems != null && reopened.layerItems.size() == 3);
        idle(1000);
        assertEquals("Royal", ((CalloutView) reopened.stickerViews.get(1)).getText());
        // An edit whose file has gone closes the editor.
        EditActivity gone = Robolectric.buildActivity(EditActivity.class, new Intent(open.intent).putExtra("path", EDITED + "edit/gone.txt")).setup().get();
        waitFor("the editor closed", gone::isFinishing);

        // Saved again, the edit reports RESULT_OK and the list reads the edits again.
        saveEdit(reopened);
        assertEquals(Activity.RESULT_OK, shadowOf(reopened).getResultCode());
        // Feeding RESULT_OK back makes the list read the edits again; saving the reopened edit
        // adds a second entry.
        shadowOf(edits).receiveResult(open.intent, Activity.RESULT_OK, new Intent());
        idle(100);
        assertEquals(2, list.getChildCount());
        ImageView second = list.getChildAt(1).findViewById(R.id.thumbnails);
        waitFor("the new preview", () -> second.getDrawable() != null);

        // Path and id are read before removal to check that both the edit file and its preview are
        // deleted.
        String removed = edits.saves.get(0).pathJson;
        String removedId = edits.saves.get(0).id;
        clickRow(list, 0, R.id.llRemove);
        assertEquals(1, list.getChildCount());
        assertFalse(new File(removed).exists());
        assertFalse(new File(EDITED + "preview/" + removedId).exists());
        assertEquals(1, new File(EDITED + "edit").list().length);
    }

    // A preview left empty (its write failed) shows no picture; its loader thread ends without an
    // uncaught exception, which on a phone ends the app.
    @Test
    public void anEmptyPreviewShowsNoPicture() throws Exception {
        EditActivity editor = openEditor(templateLink("royal_heart"));
        saveEdit(editor);
        // Truncates the preview to zero bytes.
        new FileOutputStream(EDITED + "preview/" + editor.editId).close();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions from the loader thread; the handler in use before is restored in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            QuanoRexActivity edits = Robolectric.buildActivity(QuanoRexActivity.class).setup().get();
            idle(100);
            // A real sleep lets the background thread run; idle alone does not wait for it.
            Thread.sleep(500);
            idle(100);
            RecyclerView list = edits.findViewById(R.id.reSaves);
            assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.thumbnails)).getDrawable());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The failure message lists any exceptions caught.
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    @Test
    public void aReopenedEditKeepsTextsStylesPlacesLocksAndHiddenStates() {
        EditActivity editor = openEditor(templateLink("royal_heart"));
        RecyclerView rows = editor.layerRecycler;
        chooseEffect(editor, 30);
        // "Royal": locked. "Heart Crown": italic, underlined, faded, outlined, nudged, hidden.
        clickRow(rows, 1, R.id.root);
        editor.lockLayer.performClick();
        clickRow(rows, 2, R.id.root);
        editor.italicButton.performClick();
        editor.underlineButton.performClick();
        editor.opacitySeek.setProgress(60);
        editor.borderSizeSeek.setProgress(30);
        // press is used because the nudge button acts on touch events.
        press(editor.rightButton);
        clickRow(rows, 2, R.id.btnHide);
        // The image: locked and hidden.
        clickRow(rows, 0, R.id.root);
        editor.lockLayer.performClick();
        clickRow(rows, 0, R.id.btnHide);
        idle(500);
        List<String> before = layers(editor);
        // Index 0 is the image, 1 "Royal" and 2 "Heart Crown".
        assertTrue(before.get(1).endsWith("lock true|hide false"));
        assertTrue(before.get(2).endsWith("lock false|hide true"));
        assertTrue(before.get(0).endsWith("lock true|hide true"));
        saveEdit(editor);

        QuanoRexActivity edits = Robolectric.buildActivity(QuanoRexActivity.class).setup().get();
        idle(100);
        clickRow(edits.findViewById(R.id.reSaves), 0, R.id.thumbnails);
        EditActivity reopened = Robolectric.buildActivity(EditActivity.class,
                shadowOf(edits).getNextStartedActivity()).setup().get();
        waitFor("the edit", () -> reopened.layerItems != null && reopened.layerItems.size() == 3);
        idle(1000);
        // The reopened edit gives the same layer strings and pixel-identical base and effect
        // bitmaps, and the background views report equal alpha paints.
        assertEquals(before, layers(reopened));
        assertTrue(reopened.baseBitmap.sameAs(editor.baseBitmap));
        assertTrue(reopened.effectBitmap.sameAs(editor.effectBitmap));
        assertEquals(editor.pipView.getAlphaPaint(), reopened.pipView.getAlphaPaint());
    }

    static File savedPng(String name, int color) throws Exception {
        images().mkdirs();
        File file = new File(images(), name);
        // A 30 x 20 picture of one colour in the saved-images folder.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void mySavesListsOpensAndRemovesSavedImages() throws Exception {
        File older = savedPng("cm1000.png", Color.RED);
        File newer = savedPng("cm2000.png", Color.BLUE);
        SavedActivity saves = Robolectric.buildActivity(SavedActivity.class).setup().get();
        RecyclerView list = saves.findViewById(R.id.reSaved);
        idle(100);
        // Both PNGs are listed, cm2000 in row 0.
        assertEquals(2, list.getChildCount());

        clickRow(list, 0, R.id.thumbnails);
        ShadowActivity.IntentForResult open = shadowOf(saves).getNextStartedActivityForResult();
        // Opening a saved image starts the share screen with code 141 and its path.
        assertEquals(141, open.requestCode);
        assertEquals(SaveAndShareActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), open.intent.getStringExtra("path"));

        // Removing row 0 deletes only that file.
        clickRow(list, 0, R.id.llRemove);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void shareSendsTheImageAndHomeClosesTheEditorAndTheRatioScreen() throws Exception {
        File png = savedPng("cm3000.png", Color.GREEN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveAndShareActivity.class);
        intent.putExtra("path", png.getAbsolutePath());
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imvSaved)).getDrawable()).getBitmap();
        // The share screen shows exactly the PNG's pixels.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(png.getPath())));

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND of an image type whose stream is a content Uri of the
        // app's provider.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("cover.maker.heart.crown.photo.editor.provider", uri.getAuthority());

        share.findViewById(R.id.btnHome).performClick();
        assertTrue(share.isFinishing());
        // Home finishes the share screen with result 141.
        assertEquals(141, shadowOf(share).getResultCode());

        // The editor behind it closes with 141 too ...
        Intent colour = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        colour.putExtra("file", "color");
        colour.putExtra("w", 300);
        colour.putExtra("h", 200);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, colour).setup().get();
        idle(500);
        // On request and result 141 the editor finishes and passes 141 on.
        editor.onActivityResult(141, 141, new Intent());
        assertTrue(editor.isFinishing());
        assertEquals(141, shadowOf(editor).getResultCode());

        // ... and so does the ratio screen on the home screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.btnCreate.performClick();
        idle(100);
        assertTrue(home.ratioFragment.isVisible());
        // Result 141 closes the ratio panel.
        home.onActivityResult(141, 141, new Intent());
        idle(100);
        assertFalse(home.ratioFragment.isVisible());
    }
}
