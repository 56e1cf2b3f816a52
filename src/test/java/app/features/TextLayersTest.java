/*
 * Tests the editor's text layers under Robolectric: adding, editing and copying text, fonts,
 * colours, shadow, border, text background, spacing, alignment, style flags, case, arrow nudges,
 * and selection and locking from the layer list. Most checks are by pixels: drawn renders the
 * sticker container into a bitmap with selection frames hidden, and count and box find pixels that
 * match a colour predicate, so each change must show in what is painted, not only in view state.
 * The static helpers work in view-local coordinates and idle after each action, so posted handlers
 * have run before anything is read.
 */
package app.features;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavex.maker.ui.edit.EditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import app.testing.AppTestBase;
import app.ui.callout.CalloutView;
import app.ui.callout.StickerView;
import app.ui.callout.StyledTextView;
import app.util.DisplayUtil;
import cover.maker.heart.crown.photo.editor.R;

import static org.junit.Assert.*;

/** Text layers in the editor (add, edit, copy, style, nudge, select). */
public class TextLayersTest extends AppTestBase {

    /**
     * parseColor yields full alpha, so is(RED) matches only opaque pixels; its channels are 244,
     * 67 and 54, which later checks use within a tolerance.
     */
    static final int RED = Color.parseColor("#F44336"); // colour swatch 4 ("none" is 0)

    // ---- shared helpers (ImageLayersTest uses them too)

    static void touch(View view, float x, float y) {
        // Down and up share one timestamp and position, so the view sees a tap with no movement.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // x and y are relative to the receiving view, and meta state 0 means no modifier keys.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // Each obtained event is returned to the pool after dispatch.
            event.recycle();
        }
        // Lets click and progress listeners posted by the tap run before callers assert.
        idle(300);
    }

    /** The user's tap on the bar at percent of its track. */
    static void slide(SeekBar bar, int percent) {
        // Usable track is the width less both paddings; for example, width 500 with 20 padding on
        // each side puts 40 % at x = 20 + 460 × 0.4 = 204.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        touch(bar, bar.getPaddingLeft() + track * percent / 100f, bar.getHeight() / 2f);
        // Passes only when the bar's range turns the tapped fraction into the same number, as a
        // maximum of 100 does.
        assertEquals(percent, bar.getProgress());
    }

    /** Taps the row's visible clickable part. */
    static void tapRow(RecyclerView list, int position) {
        // Rows off screen have no view holder, so the list scrolls first and idles to bind the
        // row.
        list.scrollToPosition(position);
        idle(100);
        // Depth-first from the row itself: the first visible view with a click listener, which may
        // be the row view.
        find(list.findViewHolderForAdapterPosition(position).itemView,
                v -> v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE).performClick();
        idle(300);
    }

    /** What the layers show on screen, without the selection frame and handles. */
    static Bitmap drawn(EditActivity editor) {
        // Idles first so pending redraws have run before the frame is captured.
        idle(300);
        CalloutView text = editor.selectedTextView;
        StickerView image = editor.selectedImageView;
        if (text != null) {
            // Clearing the selected flags keeps the frame and handles out of the pixels; they are
            // set again after drawing, so the editor's selection is left as it was.
            text.selected = false;
        }
        if (image != null) {
            image.selected = false;
        }
        View container = editor.stickerContainer;
        // Sized to the container's current layout; a container of zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        if (text != null) {
            text.selected = true;
        }
        if (image != null) {
            image.selected = true;
        }
        return bitmap;
    }

    /**
     * Scans every pixel of the bitmap and counts those the predicate accepts.
     */
    static int count(Bitmap bitmap, IntPredicate pixel) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (pixel.test(bitmap.getPixel(x, y))) {
                    n++;
                }
            }
        }
        return n;
    }

    static Rect box(Bitmap bitmap, IntPredicate pixel) {
        // Starts as an empty box, so the first matching pixel sets it; with no match it keeps left
        // at Integer.MAX_VALUE and right at -1.
        Rect box = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (pixel.test(bitmap.getPixel(x, y))) {
                    box.union(x, y);
                }
            }
        }
        return box;
    }

    /**
     * An exact ARGB match, so a pixel at any other alpha does not count.
     */
    static IntPredicate is(int color) {
        return c -> c == color;
    }

    static final IntPredicate SHOWN = c -> Color.alpha(c) > 0;

    /**
     * Compares the drawables' constant states, so a button's icon can be checked against a
     * resource without comparing pixels.
     */
    static boolean icon(ImageView view, int drawable) {
        return view.getDrawable().getConstantState()
                .equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    static String layerTitle(EditActivity editor, int position) {
        // Idles so the row reflects the latest adapter change before its title is read.
        idle(100);
        RecyclerView.ViewHolder row = editor.layerRecycler.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(R.id.text)).getText().toString();
    }

    /**
     * Preorder search, root first; returns the first match or null, and callers that click the
     * result need a match to exist.
     */
    static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the main flow

    @Test
    public void addStyleAndSeeTextDrawn() {
        // The background is 1000 by 1500, so (500, 750) below is its centre.
        EditActivity editor = openOnColor(Color.BLUE, 1000, 1500);
        addText(editor, "Hello");

        CalloutView text = editor.selectedTextView;
        assertEquals(1, editor.layerItems.size());
        assertEquals("Hello", layerTitle(editor, 0));
        // Defaults for a new text: font roboto.ttf, centre alignment, and the text footer shown.
        assertEquals("roboto.ttf", text.getFontName());
        assertEquals("c", text.textView.getAlign());
        assertEquals(View.VISIBLE, editor.footerTextLayout.getVisibility());
        // White text, centred on the background as the canvas shows it.
        Rect white = box(drawn(editor), is(Color.WHITE));
        float[] centre = {500, 750};
        // The centre is mapped through the canvas matrix so the comparison is in container pixels.
        editor.pipView.getCanvasMatrix().mapPoints(centre);
        assertTrue(white.width() > 20);
        // Within 3 pixels, to allow for glyph shapes that are not symmetric.
        assertEquals(centre[0], white.exactCenterX(), 3);
        assertEquals(centre[1], white.exactCenterY(), 3);

        // A colour swatch recolours it; bold thickens it.
        editor.colorTab.performClick();
        tapRow(editor.colorRecycler, 4);
        Bitmap shown = drawn(editor);
        // Recolouring leaves no white text pixel behind.
        assertEquals(0, count(shown, is(Color.WHITE)));
        int red = count(shown, is(RED));
        assertTrue(red > 0);
        editor.boldButton.performClick();
        // Bold draws thicker strokes, so more pixels come out fully red.
        assertTrue(count(drawn(editor), is(RED)) > red);
        assertTrue(icon(editor.boldButton, R.drawable.ic_bold_selected));

        // Opacity at 40 % draws it 40 % opaque.
        editor.opacityTab.performClick();
        slide(editor.opacitySeek, 40);
        shown = drawn(editor);
        // No pixel is fully opaque any more.
        assertEquals(0, count(shown, is(RED)));
        // 40 % of 255 is 102; the text keeps its red channel near 244 but is drawn at alpha 102.
        assertTrue(count(shown, c -> Color.alpha(c) == 102 && Math.abs(Color.red(c) - 244) < 3) > 0);
        // Controls used after the opacity bar still show: the white swatch.
        editor.colorTab.performClick();
        tapRow(editor.colorRecycler, 1);
        // The opacity persists through a later colour change: white appears at alpha 102.
        assertTrue(count(drawn(editor), is(Color.argb(102, 255, 255, 255))) > 0);
    }

    // ---- the rules

    @Test
    public void emptyInputEditAndCopy() {
        EditActivity editor = openOnColor(Color.BLUE, 1000, 1500);
        // Empty input adds no view and no layer item.
        addText(editor, "");
        assertEquals(0, editor.stickerContainer.getChildCount());
        assertEquals(0, editor.layerAdapter.getItemCount());

        addText(editor, "Hello");
        CalloutView first = editor.selectedTextView;
        editor.colorTab.performClick();
        tapRow(editor.colorRecycler, 4);
        editor.boldButton.performClick();
        // Edit (999) starts from the current text and changes it.
        editor.editButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.inputText);
        // The edit dialog opens filled with the current text.
        assertEquals("Hello", input.getText().toString());
        input.setText("World");
        dialog.findViewById(R.id.btnOk).performClick();
        idle(500);
        assertEquals("World", first.getText());
        assertEquals("World", layerTitle(editor, 0));
        // The red box of the single styled layer, kept to compare with the copy.
        Rect before = box(drawn(editor), is(RED));

        // The copy: same text and style, the canvas nudge of 30 dp lower, selected and listed.
        editor.copyButton.performClick();
        idle(500);
        CalloutView copy = editor.selectedTextView;
        assertNotSame(first, copy);
        assertEquals(2, editor.layerAdapter.getItemCount());
        assertEquals("World", copy.getText());
        assertEquals("b", copy.textView.getStyleString());
        assertEquals("#F44336", copy.textView.getColorPaint());
        // 30 dp in screen pixels divided by the canvas scale gives the nudge in canvas units; for
        // example, density 2 and scale 0.5 give 60 / 0.5 = 120.
        float offset = 30 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density
                / DisplayUtil.getScale(editor.pipView.getCanvasMatrix());
        float[] a = new float[9];
        float[] b = new float[9];
        // Matrix values 2 and 5 are the x and y translations.
        first.canvasMatrix.getValues(a);
        copy.canvasMatrix.getValues(b);
        assertEquals(a[2], b[2], 0.01);
        // The copy shares the x translation and sits exactly offset lower.
        assertEquals(a[5] + offset, b[5], 0.01);
        Rect after = box(drawn(editor), is(RED));
        // The red box now covers both layers: its top is the original's and its bottom is the
        // copy's, moved by the offset within a pixel.
        assertEquals(before.top, after.top);
        assertEquals(before.bottom + Math.round(offset), after.bottom, 1);

        // The copy edited to two lines shows both: it reaches about a line lower.
        editor.editButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText("World\nWorld");
        dialog.findViewById(R.id.btnOk).performClick();
        idle(500);
        // A second line pushes the bottom lower by more than half a single line's height.
        assertTrue(box(drawn(editor), is(RED)).bottom > after.bottom + before.height() / 2);
    }

    @Test
    public void fontsColoursShadowBorderAndBackground() {
        EditActivity editor = openOnColor(Color.BLUE, 1000, 1500);
        addText(editor, "Hello");
        CalloutView text = editor.selectedTextView;
        StyledTextView view = text.textView;
        // Waits until the font list highlights roboto.ttf, so next and previous step from the
        // applied font.
        waitFor("font row", () -> editor.fontAdapter.selectedPosition == editor.fontNames.indexOf("roboto.ttf"));

        // Fonts: tap one (redrawn in it), next, previous.
        List<String> fonts = editor.fontNames;
        // Picks a font other than roboto.ttf at index 0 or 1, so the tap changes the font and the
        // next one down exists.
        int other = fonts.indexOf("roboto.ttf") == 0 ? 1 : 0;
        Bitmap roboto = drawn(editor);
        editor.fontsTab.performClick();
        tapRow(editor.fontRecycler, other);
        assertEquals(fonts.get(other), text.getFontName());
        assertFalse(roboto.sameAs(drawn(editor)));
        // Next and previous move one place in fontNames from the current font.
        editor.moveDownFontButton.performClick();
        assertEquals(fonts.get(other + 1), text.getFontName());
        editor.moveUpFontButton.performClick();
        assertEquals(fonts.get(other), text.getFontName());

        // Swatches: a colour, then "none" (white); the picker's chosen colour.
        editor.colorTab.performClick();
        tapRow(editor.colorRecycler, 4);
        assertEquals(RED, view.textColor);
        // Swatch 0 stores "none" as the colour name and draws the text white.
        tapRow(editor.colorRecycler, 0);
        assertEquals("none", view.getColorPaint());
        assertTrue(count(drawn(editor), is(Color.WHITE)) > 0);
        int green = Color.parseColor("#4CAF50");
        editor.pickerButton.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the picker cell whose background is the green ColorDrawable; the positive button
        // then applies it.
        find(picker.getWindow().getDecorView(), v -> v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == green && v.hasOnClickListeners()).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bitmap plain = drawn(editor);
        assertTrue(count(plain, is(green)) > 0);
        // Dark means visible and under 60 in every channel; shadow and black border pixels count,
        // and the blue background is not drawn into these bitmaps.
        IntPredicate dark = c -> Color.alpha(c) > 0 && Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60;
        // Dark pixels before any shadow or border, used as the baseline.
        int none = count(plain, dark);

        // Shadow: the first open gives black at 30 / 60; its bars map to blur and opacity.
        editor.shadowTab.performClick();
        // The first open sets shadow defaults: blur bar 30 gives blur 15, and opacity bar 60 gives
        // 60 % of 255 = 153, in black.
        assertEquals(30, editor.blurSeek.getProgress());
        assertEquals(60, editor.shadowOpacitySeek.getProgress());
        assertEquals(Color.BLACK, view.getColorShadow());
        assertEquals(15f, view.getBlurShadow(), 0.01);
        assertEquals(153, (int) view.getOpacityShadow());
        int shadow = count(drawn(editor), dark);
        // The shadow must add clearly more than 50 dark pixels.
        assertTrue(shadow > none + 50);
        slide(editor.blurSeek, 10);
        // Reopening the tab keeps the changed blur instead of resetting it to the defaults.
        editor.shadowTab.performClick();
        assertEquals(10, editor.blurSeek.getProgress());
        shadow = count(drawn(editor), dark);

        // Border: the first open gives black at 20 / 60 (size 10 of 50, opacity 153 of 255).
        editor.borderTab.performClick();
        // Border bar 20 of 100 gives size 10, that is 20 % of the 0..50 range; opacity 60 gives
        // 153.
        assertEquals(20, editor.borderSizeSeek.getProgress());
        assertEquals(60, editor.borderOpacitySeek.getProgress());
        assertEquals(Color.BLACK, view.getColorStroke());
        assertEquals(10f, view.getSizeStroke(), 0.01);
        assertEquals(153, view.getOpacityStroke());
        assertTrue(count(drawn(editor), dark) > shadow);
        tapRow(editor.borderRecycler, 4);
        // Border swatch 4 paints pixels with red near 244 and green near 67.
        assertTrue(count(drawn(editor), c -> Math.abs(Color.red(c) - 244) < 3 && Math.abs(Color.green(c) - 67) < 3) > 0);

        // Text background: a colour drawn behind at its alpha (the bar: 40 % is 102), or a picture.
        editor.backgroundTab.performClick();
        tapRow(editor.backgroundColorRecycler, 9); // #2196F3
        IntPredicate behind = c -> Color.blue(c) > 200 && Color.red(c) < 60 && Color.alpha(c) > 0;
        // Before the bar moves, the text background is drawn at alpha 120.
        assertTrue(count(drawn(editor), behind.and(c -> Color.alpha(c) == 120)) > 0);
        slide(editor.backgroundOpacitySeek, 40);
        // Moving the bar to 40 % sets the alpha to 255 × 0.4 = 102.
        assertEquals(102, view.getAlphaBackground());
        assertTrue(count(drawn(editor), behind.and(c -> Color.alpha(c) == 102)) > 0);
        Bitmap coloured = drawn(editor);
        tapRow(editor.backgroundImageRecycler, 1);
        // The wait ends once a background bitmap is set whose width differs from the text layer's
        // width.
        waitFor("the picture", () -> view.getBackgroundBitmap() != null && view.getBackgroundBitmap().getWidth() != text.getWidth());
        assertFalse(coloured.sameAs(drawn(editor)));
    }

    @Test
    public void layoutStyleFlagsAndArrows() {
        EditActivity editor = openOnColor(Color.BLUE, 1000, 1500);
        // Lines of unequal length, so alignment visibly moves the shorter one.
        addText(editor, "Hello\nHi");
        CalloutView text = editor.selectedTextView;
        StyledTextView view = text.textView;
        IntPredicate white = is(Color.WHITE);

        // Spacing (0..1.5 em) widens it; line height (-20..100 px) spreads the lines, and a text
        // background (#2196F3) grows with them.
        Rect plain = box(drawn(editor), white);
        editor.backgroundTab.performClick();
        tapRow(editor.backgroundColorRecycler, 9);
        IntPredicate behind = c -> Color.blue(c) > 200 && Color.red(c) < 60 && Color.alpha(c) > 0;
        editor.opacityTab.performClick();
        slide(editor.spaceSeek, 20);
        // 20 % of the 0..1.5 em spacing range is 0.3.
        assertEquals(0.3f, view.getSpace(), 0.001);
        Bitmap shown = drawn(editor);
        Rect spaced = box(shown, white);
        Rect background = box(shown, behind);
        assertTrue(spaced.width() > plain.width());
        slide(editor.lineSeek, 50);
        // 50 % of the -20..100 px range is -20 + 0.5 × 120 = 40.
        assertEquals(40f, view.getLine(), 0.01);
        shown = drawn(editor);
        assertTrue(box(shown, white).height() > spaced.height());
        // The coloured background grows with the extra line spacing.
        assertTrue(box(shown, behind).height() > background.height());

        // Align: left and right move the short line; the pressed button shows selected.
        editor.controlsTab.performClick();
        editor.alignLeftButton.performClick();
        assertEquals("l", view.getAlign());
        assertTrue(icon(editor.alignLeftButton, R.drawable.ic_align_left_selected));
        Bitmap left = drawn(editor);
        editor.alignRightButton.performClick();
        assertTrue(icon(editor.alignRightButton, R.drawable.ic_align_right_selected));
        // Pressing right deselects the left button's icon, so only one alignment shows as
        // selected.
        assertTrue(icon(editor.alignLeftButton, R.drawable.ic_align_left));
        assertFalse(left.sameAs(drawn(editor)));

        // Style flags: each adds its letter and selected icon and changes the drawing; again removes.
        Object[][] flags = {
                {editor.boldButton, "b", R.drawable.ic_bold_selected, R.drawable.ic_bold},
                {editor.italicButton, "i", R.drawable.ic_italic_selected, R.drawable.ic_italic},
                {editor.underlineButton, "u", R.drawable.ic_under_selected, R.drawable.ic_under}};
        for (Object[] flag : flags) {
            ImageView button = (ImageView) flag[0];
            Bitmap before = drawn(editor);
            // Each flag toggles: a first click adds its letter and selected icon, and a second
            // removes them.
            button.performClick();
            assertTrue(view.getStyleString().contains((String) flag[1]));
            assertTrue(icon(button, (Integer) flag[2]));
            assertFalse(before.sameAs(drawn(editor)));
            button.performClick();
            assertFalse(view.getStyleString().contains((String) flag[1]));
            assertTrue(icon(button, (Integer) flag[3]));
        }
        // With every flag toggled twice, the style string is back to empty.
        assertEquals("", view.getStyleString());

        // Lower case rewrites the drawn text and shows its selected state; again gives upper case.
        Bitmap mixed = drawn(editor);
        editor.lowerCaseButton.performClick();
        // Case changes rewrite the stored text, not only how it is drawn.
        assertEquals("hello\nhi", text.getText());
        assertTrue(icon(editor.lowerCaseButton, R.drawable.ic_lower_selected));
        assertFalse(mixed.sameAs(drawn(editor)));
        editor.lowerCaseButton.performClick();
        // A second press gives upper case, not the original mixed case.
        assertEquals("HELLO\nHI", text.getText());
        assertTrue(icon(editor.lowerCaseButton, R.drawable.ic_lowercase));

        // The arrows nudge by the step on the canvas.
        Rect start = box(drawn(editor), white);
        // Arrow buttons act on touch events rather than performClick, so they get a real tap.
        touch(editor.upButton, 1, 1);
        touch(editor.leftButton, 1, 1);
        Rect moved = box(drawn(editor), white);
        // Each press moves the text sizeStep pixels on screen, within a pixel.
        assertEquals(start.top - editor.sizeStep, moved.top, 1);
        assertEquals(start.left - editor.sizeStep, moved.left, 1);
        touch(editor.downButton, 1, 1);
        touch(editor.rightButton, 1, 1);
        // Down and right undo up and left exactly, back to the same box.
        assertEquals(start, box(drawn(editor), white));
    }

    @Test
    public void selectionMovesBarsAndPanels() {
        EditActivity editor = openOnColor(Color.BLUE, 1000, 1500);
        addText(editor, "One");
        CalloutView one = editor.selectedTextView;
        editor.opacityTab.performClick();
        slide(editor.opacitySeek, 60);
        // Adding Two selects it, so later bar changes apply only to Two.
        addText(editor, "Two"); // leaves One at 60 %
        CalloutView two = editor.selectedTextView;
        editor.opacityTab.performClick();
        slide(editor.spaceSeek, 40);
        // Opening the border tab gives Two the border defaults; One never got a border.
        editor.borderTab.performClick();

        // Selecting the other layer in the list: its values on the bars, the frame moves to it.
        tapRow(editor.layerRecycler, 0);
        assertSame(one, editor.selectedTextView);
        assertTrue(one.selected);
        assertFalse(two.selected);
        // Selecting One loads its values into the bars: opacity 60, stored as 153, and no spacing
        // or border.
        assertEquals(60, editor.opacitySeek.getProgress());
        assertEquals(153, one.getOpacity());
        assertEquals(0, editor.spaceSeek.getProgress());
        assertEquals(0, editor.borderSizeSeek.getProgress());
        assertEquals(View.VISIBLE, editor.footerTextLayout.getVisibility());
        tapRow(editor.layerRecycler, 1);
        // Two's values are loaded back: full opacity, spacing 40 and border 20 / 60.
        assertEquals(100, editor.opacitySeek.getProgress());
        assertEquals(40, editor.spaceSeek.getProgress());
        assertEquals(20, editor.borderSizeSeek.getProgress());
        assertEquals(60, editor.borderOpacitySeek.getProgress());

        // Empty canvas (between the layer list and the layer options): no selection, no text
        // footer, no layer options.
        drawn(editor); // the screen shows the layers before the finger comes
        int[] at = new int[2];
        editor.stickerContainer.getLocationInWindow(at);
        // Sent through the decor view at window coordinates 180 by 100 inside the container, so
        // the editor's own dispatch decides that nothing was hit.
        touch(editor.getWindow().getDecorView(), at[0] + 180, at[1] + 100);
        assertNull(editor.selectedTextView);
        assertEquals(View.INVISIBLE, editor.footerTextLayout.getVisibility());
        assertEquals(View.INVISIBLE, editor.optionLayer.getVisibility());
        // Selected again from the list after that tap, a text shows its next change: a red swatch.
        tapRow(editor.layerRecycler, 1);
        editor.colorTab.performClick();
        tapRow(editor.colorRecycler, 4);
        // After the empty tap, reselecting from the list still routes colour changes to the text.
        assertTrue(count(drawn(editor), is(RED)) > 0);

        // A locked text shows "Unlock" and no text footer; the other one still has both.
        tapRow(editor.layerRecycler, 0);
        // Locking hides the text footer and flips the button label to "Unlock".
        editor.lockLayer.performClick();
        assertTrue(one.locked);
        assertEquals("Unlock", editor.lockText.getText().toString());
        assertEquals(View.INVISIBLE, editor.footerTextLayout.getVisibility());
        tapRow(editor.layerRecycler, 1);
        assertEquals("Lock", editor.lockText.getText().toString());
        assertEquals(View.VISIBLE, editor.footerTextLayout.getVisibility());
        // The lock stays with One across selection changes and shows again when it is reselected.
        tapRow(editor.layerRecycler, 0);
        assertEquals("Unlock", editor.lockText.getText().toString());
        assertEquals(View.INVISIBLE, editor.footerTextLayout.getVisibility());
    }
}
