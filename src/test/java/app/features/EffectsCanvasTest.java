/*
 * Checks the editor canvas through what it actually renders. Points of the 400 x 600 background
 * are mapped through canvasMatrix to view pixels, and their colours are compared with an expected
 * blend. over() computes the colour an effect leaves at a given opacity. The tests cover choosing
 * effects and the opacity bar, replacing the background through BackgroundActivity with a colour
 * or a gallery picture, and how the canvas handles one- and two-finger touches.
 */
package app.features;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zaldavex.maker.ui.background.BackgroundActivity;
import com.zaldavex.maker.ui.edit.EditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.testing.AppTestBase;
import app.util.DisplayUtil;
import cover.maker.heart.crown.photo.editor.R;

import static app.features.LayersPanelTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Effects over the background, the background changed through BackgroundActivity, canvas zoom. */
public class EffectsCanvasTest extends AppTestBase {

    /** Checks the colour the canvas view shows at the corners and middle of the 400 x 600 background. */
    static void assertCanvasShows(EditActivity editor, int color) {
        // The points are two pixels in from each corner, plus the centre (200, 300).
        float[][] points = {{2, 2}, {397, 2}, {2, 597}, {397, 597}, {200, 300}};
        for (float[] point : points) {
            // mapPoints rewrites the point in place, turning bitmap coordinates into the canvas
            // view's pixel coordinates.
            editor.pipView.canvasMatrix.mapPoints(point);
            int shown = render(editor.pipView).getPixel((int) point[0], (int) point[1]);
            // Compares all four bytes (blue, green, red, alpha), each with a tolerance of 2. The
            // shown colour in hex is the failure message.
            for (int shift = 0; shift < 32; shift += 8) {
                assertEquals(Integer.toHexString(shown), (color >>> shift) & 0xff, (shown >>> shift) & 0xff, 2);
            }
        }
    }

    /** The effect's colour laid over the background at alpha / 255. */
    static int over(int effect, int background, int alpha) {
        int[] out = new int[3];
        for (int i = 0; i < 3; i++) {
            int shift = 16 - 8 * i;
            // Per-channel integer blend. For an effect channel of 255 over 20 at alpha 127:
            // (255·127 + 20·128) / 255 = 34945 / 255 = 137.
            out[i] = (((effect >> shift) & 0xff) * alpha + ((background >> shift) & 0xff) * (255 - alpha)) / 255;
        }
        return Color.rgb(out[0], out[1], out[2]);
    }

    static void chooseEffect(EditActivity editor, int position) {
        // Assumes the effect row is laid out, since the view holder is null for positions not
        // bound.
        editor.effectRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imv).performClick();
        idle(50);
    }

    @Test
    public void effectLiesOverTheBackgroundAtTheBarsOpacityAndNoneClearsIt() throws Exception {
        int background = Color.rgb(20, 40, 60);
        EditActivity editor = openOnColor(background, 400, 600);
        editor.effectButton.performClick();
        idle(100);
        assertEquals(View.VISIBLE, editor.effectPanel.getVisibility());
        // The expected list is "none" at position 0, followed by the file names in assets/effect
        // in listing order.
        List<String> list = new ArrayList<>(Arrays.asList("none"));
        list.addAll(Arrays.asList(editor.getAssets().list("effect")));
        assertEquals(list, editor.effectAdapter.effects);
        assertEquals(list.size(), editor.effectRecycler.getAdapter().getItemCount());
        // This pixel at (32, 32) of the first effect stands for the effect colour expected at
        // every checked point.
        int effect = BitmapFactory.decodeStream(editor.getAssets().open("effect/" + list.get(1))).getPixel(32, 32);

        // The bar starts at 50. This matches alpha 127 in the first check: 50 · 255 / 100 = 127.5,
        // taken as 127. A value of 20 gives 51, and 100 gives the effect unblended.
        assertEquals(50, editor.effectOpacitySeek.getProgress());
        chooseEffect(editor, 1);
        assertEquals(400, editor.effectBitmap.getWidth());
        assertEquals(600, editor.effectBitmap.getHeight());
        assertCanvasShows(editor, over(effect, background, 127));
        editor.effectOpacitySeek.setProgress(100);
        assertCanvasShows(editor, effect);
        editor.effectOpacitySeek.setProgress(20);
        assertCanvasShows(editor, over(effect, background, 51));
        // Position 0 is "none", which removes the effect and leaves the background alone.
        chooseEffect(editor, 0);
        assertCanvasShows(editor, background);
    }

    @Test
    public void backgroundComesBackAsAColourOrAPictureOfTheCanvasSize() throws Exception {
        EditActivity editor = openOnColor(Color.BLACK, 400, 600);
        editor.backgroundButton.performClick();
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(BackgroundActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(145, asked.getIntExtra("from", 0));
        assertEquals(400, asked.getIntExtra("w", 0));
        assertEquals(600, asked.getIntExtra("h", 0));
        BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class, asked).setup().get();
        background.findViewById(R.id.btnColor).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(background.isFinishing());
        shadowOf(editor).receiveResult(asked, shadowOf(background).getResultCode(), shadowOf(background).getResultIntent());
        assertEquals(400, editor.baseBitmap.getWidth());
        assertEquals(600, editor.baseBitmap.getHeight());
        // The canvas draws the new base bitmap instance itself.
        assertSame(editor.baseBitmap, editor.pipView.getBitmap());
        assertCanvasShows(editor, Color.WHITE);

        editor.backgroundButton.performClick();
        asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        BackgroundActivity again = Robolectric.buildActivity(BackgroundActivity.class, asked).setup().get();
        again.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(40, 60, Color.RED, Color.BLUE)));
        waitFor("the picture to come back", again::isFinishing);
        shadowOf(editor).receiveResult(asked, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(400, editor.baseBitmap.getWidth());
        assertEquals(600, editor.baseBitmap.getHeight());
        // The picture comes back at 400 x 600, with red just above row 300 and blue just below it.
        assertEquals(Color.RED, editor.pipView.getBitmap().getPixel(200, 295));
        assertEquals(Color.BLUE, editor.pipView.getBitmap().getPixel(200, 305));
    }

    /** Two fingers moved from (a, b) to (a2, b2), in window coordinates. */
    static void twoFingers(EditActivity editor, float[] a, float[] b, float[] a2, float[] b2) {
        View window = editor.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, a));
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | second, a, b));
        float[] p = a;
        float[] q = b;
        // Twenty MOVE events place both fingers at i/20 of the way along their paths; step 20
        // lands exactly on a2 and b2.
        for (int i = 1; i <= 20; i++) {
            p = new float[]{a[0] + (a2[0] - a[0]) * i / 20, a[1] + (a2[1] - a[1]) * i / 20};
            q = new float[]{b[0] + (b2[0] - b[0]) * i / 20, b[1] + (b2[1] - b[1]) * i / 20};
            window.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, p, q));
        }
        // The second finger lifts first, then the first one, both at the last positions.
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | second, p, q));
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, p));
        idle(100);
    }

    @Test
    public void canvasPinchZoomsAndDragsWithTwoFingersAndLeavesTouchesBesideThePicture() {
        EditActivity editor = openOnColor(Color.WHITE, 400, 600);
        EditActivity.PipImageView canvas = editor.pipView;
        // A tap on the picture stays with the canvas; one beside it reaches the body, which closes the panel.
        float[] inPicture = onScreen(editor, canvas.canvasMatrix, 260, 560);
        // A tap inside the picture keeps the layer panel open. A tap at x = 2 on the same row
        // lands beside the picture and closes it.
        tap(editor, inPicture);
        assertEquals(View.VISIBLE, editor.layerPanel.getVisibility());
        tap(editor, new float[]{2, inPicture[1]});
        assertEquals(View.INVISIBLE, editor.layerPanel.getVisibility());

        float scale = DisplayUtil.getScale(canvas.canvasMatrix);
        float x = DisplayUtil.getTranslateX(canvas.canvasMatrix);
        float y = DisplayUtil.getTranslateY(canvas.canvasMatrix);
        float[] a = onScreen(editor, canvas.canvasMatrix, 100, 300);
        float[] b = onScreen(editor, canvas.canvasMatrix, 300, 300);
        // Both fingers move by (30, 20) and keep their spacing. The scale stays the same and the
        // translation shifts by exactly (30, 20).
        twoFingers(editor, a, b, new float[]{a[0] + 30, a[1] + 20}, new float[]{b[0] + 30, b[1] + 20});
        assertEquals(scale, DisplayUtil.getScale(canvas.canvasMatrix), 1e-4f);
        assertEquals(x + 30, DisplayUtil.getTranslateX(canvas.canvasMatrix), 0.01f);
        assertEquals(y + 20, DisplayUtil.getTranslateY(canvas.canvasMatrix), 0.01f);

        float middle = onScreen(editor, canvas.canvasMatrix, 200, 300)[1];
        // The fingers go from 80 px apart to 300 px apart, a 3.75-fold spread. The test asks only
        // for more than 1.5 times the scale it started with.
        twoFingers(editor, new float[]{120, middle}, new float[]{200, middle}, new float[]{10, middle}, new float[]{310, middle});
        assertTrue(DisplayUtil.getScale(canvas.canvasMatrix) > 1.5f * scale);
    }
}
