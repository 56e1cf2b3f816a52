/*
 * Drives the create flow end to end under Robolectric. It opens the ratio fragment from home and
 * checks the preset groups, their card shapes and the custom-size rules. It follows a preset into
 * BackgroundActivity and the three ways it reaches the editor: a colour, a downloaded background
 * and a gallery picture. It also covers the path back to the editor when started from it (from
 * 145). Helpers hold the shared steps: laying out the ratio list tall enough that every row
 * exists, finding a preset cell by group and label, picking a non-white swatch, and waiting for
 * the editor start with request 141.
 */
package app.features;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.ui.background.BackgroundActivity;
import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.testing.AppTestBase;
import app.util.DisplayUtil;
import cover.maker.heart.crown.photo.editor.R;

import static app.features.HomeTest.answer;
import static app.features.HomeTest.app;
import static app.features.HomeTest.assertStarted;
import static app.features.HomeTest.launch;
import static app.features.HomeTest.picture;
import static app.features.HomeTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create from a size preset, choose a background, open the editor. */
public class CreateBackgroundTest extends AppTestBase {

    /**
     * Downloaded backgrounds are saved under this folder. Clearing it before each test makes every
     * picture start as not on disk, with its download icon showing.
     */
    static final File BACKGROUNDS = new File("/data/data/cover.maker.heart.crown.photo.editor/file/background");

    @Before
    public void clearBackgrounds() {
        DisplayUtil.deleteRecursive(BACKGROUNDS);
    }

    static void idle() {
        // Advances the main looper by 50 ms of simulated time, running whatever was posted within
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lays the view out at w x h now (the ratio list is longer than the screen). */
    static void layOut(View view, int w, int h) {
        // EXACTLY specs with a 20000 px height let the RecyclerView bind and lay out every row, so
        // children() sees all of them rather than only the ones on screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    static List<View> children(View group) {
        List<View> list = new ArrayList<>();
        // Returns only direct children, in drawing order. It assumes the view is a ViewGroup and
        // throws ClassCastException otherwise.
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) list.add(((ViewGroup) group).getChildAt(i));
        return list;
    }

    static String text(View parent, int id) {
        // The text is trimmed, so labels compare without any padding spaces.
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    /** Home, btnCreate (storage allowed), the ratio fragment's groups laid out. */
    static HomeActivity openRatios() {
        HomeActivity home = launch();
        home.findViewById(R.id.btnCreate).performClick();
        answer(home, 0, true);
        idle();
        assertTrue(home.ratioFragment.isVisible());
        // Without this layout the recycler would hold only the rows that fit the screen.
        layOut(home.ratioFragment.ratioRecycler, 1080, 20000);
        return home;
    }

    /** The preset cell of the group row with this title showing this label. */
    static View preset(HomeActivity home, String group, String label) {
        // Scans each row's title and then that row's cells. It fails with the group and label in
        // the message when no cell matches.
        for (View row : children(home.ratioFragment.ratioRecycler)) {
            if (text(row, R.id.title).equals(group)) {
                for (View cell : children(row.findViewById(R.id.reDetails))) {
                    if (text(cell, R.id.textRatio).equals(label)) return cell.findViewById(R.id.root);
                }
            }
        }
        throw new AssertionError("no preset " + group + " " + label);
    }

    /** The intent RatioFragment starts BackgroundActivity with, for the FACEBOOK cover preset. */
    static Intent coverPreset() {
        HomeActivity home = openRatios();
        preset(home, "FACEBOOK", "851 x 315").performClick();
        // getNext removes the start from the shadow's queue, so later checks do not see it again.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    static Intent fromEditor() {
        // from 145 mimics a start by the editor, at 851 x 315, the size of the FACEBOOK cover
        // preset.
        return new Intent(app(), BackgroundActivity.class).putExtra("from", 145).putExtra("w", 851).putExtra("h", 315);
    }

    static BackgroundActivity start(Intent intent) {
        // setup takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(BackgroundActivity.class, intent).setup().get();
    }

    /** Opens the colour picker, taps a swatch that is not white and presses OK; returns that colour. */
    static int pickColour(BackgroundActivity bg) {
        bg.findViewById(R.id.btnColor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View swatch = null;
        List<View> views = children(picker.getWindow().getDecorView());
        // Breadth-first walk: ViewGroups append their children to the list being walked, and the
        // bound re-reads views.size(). The walk stops at the first clickable view whose
        // ColorDrawable colour is not white.
        for (int i = 0; i < views.size() && swatch == null; i++) {
            View v = views.get(i);
            if (v instanceof ViewGroup) views.addAll(children(v));
            else if (v.hasOnClickListeners() && v.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) v.getBackground()).getColor() != Color.WHITE) swatch = v;
        }
        // If no such swatch exists, swatch is still null and this throws NullPointerException.
        swatch.performClick();
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The colour is read after the picker closes, from the same swatch that was tapped.
        return ((ColorDrawable) swatch.getBackground()).getColor();
    }

    static ShadowActivity.IntentForResult awaitEditor(Activity activity) {
        // The start may come later, so it is awaited. peek leaves it queued for the get on the
        // next line.
        waitFor("the editor", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertStarted(EditActivity.class, editor.intent);
        assertEquals(141, editor.requestCode);
        return editor;
    }

    // btnCreate lists 17 groups with their own presets; a preset opens BackgroundActivity with
    // its size; back, the back button and a 141 result close the fragment.
    @Test
    public void presetOpensBackground() {
        HomeActivity home = openRatios();
        // Each entry is the title, the first cell's ratio, the first cell's title and the cell
        // count. For "RATIO 1 x 1 7", the title is RATIO, the ratio is "1 x 1", the cell title is
        // empty and there are 7 cells. The empty title leaves a double space, which the replace
        // below collapses.
        String[] groups = {"RATIO 1 x 1 7", "FACEBOOK 851 x 315 Cover 6", "INSTAGRAM 1080 x 1080 Post 3",
                "YOUTUBE 2560 x 1440 Cover 3", "TWITTER 1500 x 500 Cover 3", "PAPER 595 x 842 A4-72dpi 3",
                "DEVICE 595 x 842 Wallpaper Portrait 2", "DESKTOP 1920 x 1080 Wallpaper 3", "LOGO SIZE 1080 x 1080 Logo 5",
                "COVER 540 x 810 Graphic 2", "TUMBLR 1080 x 608 Cover 3", "PINTEREST 1 735 x 600 Pin 3",
                "PINTEREST 2 1024 x 768 Pin 3", "INPHOGRAPHIC 800 x 2000 Infographic 4", "LINKEDIN 1440 x 425 Cover 3",
                "TWITCH 1440 x 425 Cover 3", "LETTER 612 x 792 Letter-72dpi 3"};
        List<View> rows = children(home.ratioFragment.ratioRecycler);
        assertEquals(17, rows.size());
        for (int i = 0; i < 17; i++) {
            List<View> cells = children(rows.get(i).findViewById(R.id.reDetails));
            assertEquals(groups[i], (text(rows.get(i), R.id.title) + " " + text(cells.get(0), R.id.textRatio) + " "
                    + text(cells.get(0), R.id.textTitle) + " " + cells.size()).replace("  ", " "));
        }
        // In RATIO, the cell at index 5 is "2 x 3" and the seventh and last cell is Custom.
        assertEquals("2 x 3", text(children(rows.get(0).findViewById(R.id.reDetails)).get(5), R.id.textRatio));
        assertEquals("Custom", text(children(rows.get(0).findViewById(R.id.reDetails)).get(6), R.id.textRatio));
        // Instagram cards: transparent card over the Instagram gradient, 4:5 wide for 1080 x 1350
        CardView insta = preset(home, "INSTAGRAM", "1080 x 1350").findViewById(R.id.item);
        assertEquals(Color.TRANSPARENT, insta.getCardBackgroundColor().getDefaultColor());
        // Integer arithmetic: a width of 4/5 of the height matches 1080 / 1350 = 0.8.
        assertEquals(insta.getLayoutParams().height * 4 / 5, insta.getLayoutParams().width);

        preset(home, "FACEBOOK", "851 x 315").performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertStarted(BackgroundActivity.class, started.intent);
        assertEquals(141, started.requestCode);
        // 112 marks a start from home; the editor's starts use 145 instead.
        assertEquals(112, started.intent.getIntExtra("from", 0));
        assertEquals(851, started.intent.getIntExtra("w", 0));
        assertEquals(315, started.intent.getIntExtra("h", 0));

        // the editor's way home (result 141) closes the fragment
        shadowOf(home).receiveResult(started.intent, 141, new Intent());
        idle();
        assertFalse(home.ratioFragment.isVisible());
        // back button, then the device's back
        home.findViewById(R.id.btnCreate).performClick();
        idle();
        home.ratioFragment.backButton.performClick();
        idle();
        assertFalse(home.ratioFragment.isVisible());
        home.findViewById(R.id.btnCreate).performClick();
        idle();
        assertTrue(home.ratioFragment.isVisible());
        // The device's back closes only the fragment: the activity keeps running and no toast
        // appears.
        home.onBackPressed();
        idle();
        assertFalse(home.ratioFragment.isVisible());
        assertFalse(home.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // When the grid binds its rows again, each preset takes its own shape, square and
    // custom ones too, in whichever row it lands.
    @Test
    public void reboundPresetsKeepTheirShapes() {
        HomeActivity home = openRatios();
        RecyclerView grid = children(home.ratioFragment.ratioRecycler).get(0).findViewById(R.id.reDetails);
        // Forces every cell of the first row to rebind. The relayout below then gives each cell
        // its size again.
        grid.getAdapter().notifyDataSetChanged();
        layOut(home.ratioFragment.ratioRecycler, 1080, 20000);
        for (View cell : children(grid)) {
            String label = text(cell, R.id.textRatio);
            // Custom is expected to be square. "1080 x 1350" splits into 1080 and 1350, so the
            // card must be 0.8 wide per unit of height.
            String[] size = label.equals("Custom") ? new String[]{"1", "1"} : label.split(" x ");
            ViewGroup.LayoutParams card = cell.findViewById(R.id.item).getLayoutParams();
            // A tolerance of 0.02 allows for rounding the card sizes to whole pixels.
            assertEquals(Float.parseFloat(size[0]) / Float.parseFloat(size[1]), (float) card.width / card.height, 0.02);
        }
    }

    // The custom size: 1..3000 each; zero, empty or letters -> error_ratio; too large -> the limit.
    @Test
    public void customSizeRule() {
        HomeActivity home = openRatios();
        // The first four sizes are refused: zero, empty, letters, and a width over the limit. The
        // last one, 1080 x 1920, is accepted.
        String[][] cases = {{"500", "0"}, {"", "500"}, {"ab", "500"}, {"4000", "500"}, {"1080", "1920"}};
        for (String[] size : cases) {
            preset(home, "RATIO", "Custom").performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText w = dialog.findViewById(R.id.edtWidth), h = dialog.findViewById(R.id.edtHeight);
            // Each tap opens a new dialog that starts at 1 x 2, whatever was typed before.
            assertEquals("1", w.getText().toString());
            assertEquals("2", h.getText().toString());
            w.setText(size[0]);
            h.setText(size[1]);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            // The valid case ends the loop before the refusal checks. Its start is read after the
            // loop.
            if (size[0].equals("1080")) break;
            // Only the over-limit width gets the limit message; the other refused cases get
            // error_ratio.
            assertEquals(size[0].equals("4000") ? "Width or height must smaller 3000" : home.getString(R.string.error_ratio),
                    ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        // A custom size starts BackgroundActivity with startActivity, so it is read with
        // getNextStartedActivity rather than the for-result queue.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertStarted(BackgroundActivity.class, started);
        assertEquals(1080, started.getIntExtra("w", 0));
        assertEquals(1920, started.getIntExtra("h", 0));
    }

    // A picked colour opens the editor on a solid bitmap of that colour and size; from the
    // editor (145) the colour goes back instead.
    @Test
    public void colourOpensEditor() {
        BackgroundActivity bg = start(coverPreset());
        int colour = pickColour(bg);
        ShadowActivity.IntentForResult editor = awaitEditor(bg);
        assertEquals("color", editor.intent.getStringExtra("file"));
        assertEquals(colour, editor.intent.getIntExtra("color", 0));

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editor.intent).setup().get();
        // 300 ms of looper time gives the editor time to build its base bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(851, edit.baseBitmap.getWidth());
        assertEquals(315, edit.baseBitmap.getHeight());
        // (425, 150) is near the middle of the 851 x 315 bitmap.
        assertEquals(colour, edit.baseBitmap.getPixel(425, 150));
        // A ratio (a width under 20) is 1080 wide: 9:16 is 1920 high.
        assertEquals(1920, openOnColor(colour, 9, 16).baseBitmap.getHeight());

        BackgroundActivity back = start(fromEditor());
        colour = pickColour(back);
        // Started from the editor (145), picking a colour finishes with RESULT_OK and the colour
        // instead of starting the editor.
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertEquals("colorBackground", shadowOf(back).getResultIntent().getStringExtra("file"));
        assertEquals(colour, shadowOf(back).getResultIntent().getIntExtra("color", 0));
    }

    // Categories and their pictures; a picture not on disk downloads (spinner), is saved
    // under file/background/<group>/<name> and opens in the editor.
    @Test
    public void onlineBackgroundDownloadsAndOpens() {
        BackgroundActivity bg = start(coverPreset());
        // The adapter is set only once the categories have arrived.
        waitFor("the categories", () -> bg.backgroundAdapter != null);
        idle();
        List<View> groups = children(bg.groupRecycler);
        assertEquals("Pastel", text(groups.get(0), R.id.tvGroup));
        assertEquals("Deep", text(groups.get(1), R.id.tvGroup));
        List<View> cells = children(bg.backgroundRecycler);
        assertEquals(2, cells.size());
        // BACKGROUNDS was cleared, so the first picture is not on disk and shows its download
        // icon.
        assertEquals(View.VISIBLE, cells.get(0).findViewById(R.id.iconDownload).getVisibility());

        cells.get(0).findViewById(R.id.imageItem).performClick();
        // A relayout rebinds the row, so the spinner's state can be seen.
        layOut(bg.backgroundRecycler, bg.backgroundRecycler.getWidth(), bg.backgroundRecycler.getHeight());
        assertEquals(View.VISIBLE, bg.backgroundRecycler.getChildAt(0).findViewById(R.id.iconProgress).getVisibility());
        ShadowActivity.IntentForResult editor = awaitEditor(bg);
        assertEquals("custom", editor.intent.getStringExtra("file"));
        Bitmap saved = BitmapFactory.decodeFile(BACKGROUNDS + "/Pastel/pastel_pink.png");
        assertNotNull(saved);
        // The editor reads tmp.jpg. Equal width and an equal pixel at (1, 1) show it was written
        // from the downloaded picture.
        Bitmap tmp = BitmapFactory.decodeFile(new File(bg.getFilesDir(), "tmp.jpg").getPath());
        assertEquals(saved.getWidth(), tmp.getWidth());
        assertEquals(saved.getPixel(1, 1), tmp.getPixel(1, 1));
        idle();
        View row = bg.backgroundRecycler.getChildAt(0);
        // Once saved, the picture shows neither the spinner nor the download icon.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iconProgress).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iconDownload).getVisibility());

        // another group lists its own pictures
        groups.get(1).findViewById(R.id.root).performClick();
        idle();
        // Tapping the second group swaps categoryItems for that group's pictures, starting with
        // deep_purple.png.
        assertEquals("deep_purple.png", bg.categoryItems.get(0).getName());
        assertEquals(2, bg.backgroundRecycler.getChildCount());
    }

    // A failed download: the spinner goes, the row can be tapped again, and the user is told.
    @Test
    public void failedDownloadClearsSpinner() {
        // Categories that cannot be fetched: the loading dialog goes and the user is told.
        Intent preset = coverPreset();
        String api = AppConfig.API_BASE;
        // Port 1 on the loopback address refuses connections, so the category fetch fails. finally
        // restores the base for the later steps and other tests.
        AppConfig.API_BASE = "http://127.0.0.1:1/";
        try {
            BackgroundActivity offline = start(preset);
            waitFor("the message", () -> app().getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the loading dialog is no longer showing.
            assertFalse(offline.loadingDialog.isShowing());
        } finally {
            AppConfig.API_BASE = api;
        }

        // Started again with the real base, so the categories load this time.
        BackgroundActivity bg = start(preset);
        waitFor("the categories", () -> bg.backgroundAdapter != null);
        idle();
        String base = AppConfig.ASSET_BASE;
        AppConfig.ASSET_BASE = "http://127.0.0.1:1/";
        try {
            // The second cell is pastel_blue. Only the asset base is broken, so only the download
            // fails.
            bg.backgroundRecycler.getChildAt(1).findViewById(R.id.imageItem).performClick();
            waitFor("the failure", () -> "Error! Try another background".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppConfig.ASSET_BASE = base;
        }
        idle();
        View row = bg.backgroundRecycler.getChildAt(1);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iconProgress).getVisibility());
        // The download icon is back and the spinner is gone, so the row can be tapped again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iconDownload).getVisibility());
        // Nothing is left under BACKGROUNDS for the failed picture, and the editor was not
        // started.
        assertFalse(new File(BACKGROUNDS, "Pastel/pastel_blue.png").exists());
        assertNull(shadowOf(bg).getNextStartedActivityForResult());
    }

    // A gallery picture is saved as tmp.jpg and opens the editor ("custom"); for 145 it goes back.
    @Test
    public void galleryPictureOpensEditor() throws Exception {
        BackgroundActivity bg = start(coverPreset());
        bg.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri photo = Uri.fromFile(picture(bg.getCacheDir() + "/own.jpg", 50, 40, 0));
        shadowOf(bg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult editor = awaitEditor(bg);
        assertEquals("custom", editor.intent.getStringExtra("file"));
        Bitmap tmp = BitmapFactory.decodeFile(new File(bg.getFilesDir(), "tmp.jpg").getPath());
        assertEquals(50, tmp.getWidth());
        // tmp.jpg keeps the 50 px width, with red at x = 5 and blue at x = 45 on row 20. JPEG is
        // lossy, so the channels are checked with > 200 rather than exact values.
        assertTrue(Color.red(tmp.getPixel(5, 20)) > 200 && Color.blue(tmp.getPixel(45, 20)) > 200);

        BackgroundActivity back = start(fromEditor());
        back.findViewById(R.id.btnGallery).performClick();
        pick = shadowOf(back).getNextStartedActivityForResult();
        shadowOf(back).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The result comes back after the picture has been read, so the finish is awaited.
        waitFor("the result", back::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        // Started from the editor, a gallery picture comes back as "cameraBackground" instead of
        // opening the editor.
        assertEquals("cameraBackground", shadowOf(back).getResultIntent().getStringExtra("file"));
    }
}
