/*
 * Robolectric tests of the editor's layers panel: listing, selecting, reordering, hiding, locking,
 * deleting and resetting layers. Static helpers write single-colour PNGs to the app cache, add an
 * image layer by answering the gallery pick, render views to bitmaps, map layer points to window
 * coordinates and build finger events that go through the decor view. Each test opens an editor,
 * changes layers through buttons, rows or touches, and checks the editor's fields, row views and
 * rendered pixels. assertOrder checks that the view list, the container's children and the adapter
 * rows agree, and that the top layer is drawn over the other. The panel's open or closed state is
 * kept in shared preferences, so closing it in one editor leaves the next editor's panel closed.
 */
package app.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavex.maker.ui.edit.EditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.testing.AppTestBase;
import app.ui.callout.CalloutView;
import app.ui.callout.StickerView;
import app.util.DisplayUtil;
import cover.maker.heart.crown.photo.editor.R;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The editor's layers panel. Its helpers serve EffectsCanvasTest too. */
public class LayersPanelTest extends AppTestBase {

    /** A PNG whose top half is one colour and bottom half another. */
    static Uri picture(int w, int h, int top, int bottom) throws Exception {
        // ARGB_8888 keeps exact 8-bit channels, so pixels decoded from the PNG compare equal to
        // the colours passed in.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The whole bitmap gets the bottom colour first and the top half is painted over it; for h
        // = 100 the rect spans y 0 to 50, so rows 0–49 take the top colour and rows 50–99 keep the
        // bottom one.
        bitmap.eraseColor(bottom);
        Paint paint = new Paint();
        paint.setColor(top);
        new Canvas(bitmap).drawRect(0, 0, w, h / 2f, paint);
        // The file goes in the application's cache directory so a file Uri can be handed back as
        // the gallery's answer.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless (quality is ignored for it), so the decoded picture keeps the exact
        // colours.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** btnImage, the chooser's gallery, and a 200 x 100 picture of one colour picked. */
    static void addImage(EditActivity editor, int color) throws Exception {
        // The image button opens a chooser dialog, and its gallery button starts a pick activity
        // for result, which the next line takes from the shadow.
        editor.imageButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseGallery).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Answers the pick with RESULT_OK and a file Uri of a 200 x 100 picture, top and bottom
        // both the given colour.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(200, 100, color, color)));
        // Gives the editor time to decode the picture and add the layer before callers inspect it.
        idle(1000);
    }

    static Bitmap render(View view) {
        // The view must already be laid out: with zero width or height createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Where the point (x, y) of a layer or of the canvas lies in the window. */
    static float[] onScreen(EditActivity editor, Matrix matrix, float x, float y) {
        float[] point = {x, y};
        // mapPoints writes the mapped point back into the same array, giving coordinates inside
        // the sticker container.
        matrix.mapPoints(point);
        int[] origin = new int[2];
        editor.stickerContainer.getLocationInWindow(origin);
        // Adding the container's window origin turns container coordinates into window
        // coordinates; e.g. a point mapped to (120, 80) in a container at (0, 150) gives (120,
        // 230).
        return new float[]{point[0] + origin[0], point[1] + origin[1]};
    }

    /** A touch event of one finger per point, in window coordinates. */
    static MotionEvent event(long down, int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0, 1, … follow the order of the points, so a multi-finger event keeps
            // each finger's id stable across the down, move and up events.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
        }
        // All events of one gesture share the down time; the trailing arguments set meta state,
        // button state, x/y precision 1, device id, edge flags, source and flags to plain
        // defaults.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger down at from (held holdMs), moved by (dx, dy) in ten steps, lifted. */
    static void drag(EditActivity editor, float[] from, float dx, float dy, long holdMs) {
        // Dispatching to the decor view sends touches through the normal hit testing of the
        // hierarchy, as a real finger would.
        View window = editor.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, from));
        // The hold before the first move decides the gesture: 800 ms is used for a long press that
        // picks up a row, 10 ms for an ordinary drag.
        idle(holdMs);
        float[] at = from;
        for (int i = 1; i <= 10; i++) {
            // Step i moves i/10 of the offset, so the last move lands exactly at from + (dx, dy);
            // for dx = 30 the x offsets are 3, 6, …, 30.
            at = new float[]{from[0] + dx * i / 10, from[1] + dy * i / 10};
            window.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, at));
            idle(20);
        }
        // The lift happens at the last move point, so the whole offset counts.
        window.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, at));
        idle(500);
    }

    static void tap(EditActivity editor, float[] at) {
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point with no move in between, so the view reads a tap and not a
        // drag.
        editor.getWindow().getDecorView().dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, at));
        editor.getWindow().getDecorView().dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, at));
        idle(500);
    }

    static View row(EditActivity editor, int position) {
        // Positions are adapter positions; findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, which this call does not guard.
        return editor.layerRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static Bitmap thumbnail(View row) {
        // Assumes the row's image holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    @Test
    public void panelListsLayersTopmostFirstSelectsAndKeepsItsState() throws Exception {
        EditActivity editor = openOnColor(Color.WHITE, 400, 600);
        // The panel starts open in this editor.
        assertEquals(View.VISIBLE, editor.layerPanel.getVisibility());
        addText(editor, "Hello");
        addImage(editor, Color.RED);
        addText(editor, "World");

        // Adapter position 0 is the first layer added and position 2 the last.
        assertEquals(3, editor.layerAdapter.getItemCount());
        View hello = row(editor, 0);
        View image = row(editor, 1);
        View world = row(editor, 2);
        // Smaller positions sit lower on screen, so the list shows the topmost layer at the top.
        assertTrue(world.getTop() < image.getTop() && image.getTop() < hello.getTop());
        assertEquals("World", ((TextView) world.findViewById(R.id.text)).getText().toString());
        assertEquals("Hello", ((TextView) hello.findViewById(R.id.text)).getText().toString());
        // The 200 x 100 picture gives a 100 x 100 thumbnail whose centre pixel is the picture's
        // colour.
        assertEquals(100, thumbnail(image).getWidth());
        assertEquals(100, thumbnail(image).getHeight());
        assertEquals(Color.RED, thumbnail(image).getPixel(50, 50));

        // Clicking a row selects its layer in the editor.
        hello.performClick();
        assertEquals("Hello", editor.selectedTextView.getText());
        idle(100);
        // After the rows rebind, only the selected row shows its selection mark.
        assertEquals(View.VISIBLE, row(editor, 0).findViewById(R.id.imvSelect).getVisibility());
        assertEquals(View.INVISIBLE, row(editor, 2).findViewById(R.id.imvSelect).getVisibility());

        // The layer button toggles the panel; this close is what the next editor must remember.
        editor.layerButton.performClick();
        idle(600);
        assertEquals(View.INVISIBLE, editor.layerPanel.getVisibility());
        EditActivity again = openOnColor(Color.WHITE, 400, 600);
        assertEquals(View.INVISIBLE, again.layerPanel.getVisibility());
        again.layerButton.performClick();
        idle(600);
        assertEquals(View.VISIBLE, again.layerPanel.getVisibility());
        // The preference "layer" stores the panel's visibility constant itself, here VISIBLE after
        // reopening.
        assertEquals(View.VISIBLE, again.getSharedPreferences("mySharePereferences", 0).getInt("layer", -1));
    }

    /** Views, container children and rows hold the layers bottom to top; the top one is drawn over the other. */
    static void assertOrder(EditActivity editor, View bottom, View top) {
        // Lets pending adapter updates finish before the three lists are compared.
        idle(100);
        View[] order = {bottom, top};
        for (int i = 0; i < 2; i++) {
            // In all three lists index 0 is the bottom layer and index 1 the top.
            assertSame(order[i], editor.stickerViews.get(i));
            assertSame(order[i], editor.stickerContainer.getChildAt(i));
            assertSame(order[i], editor.layerAdapter.layers.get(i).getView());
        }
        // The top image is one colour, so any pixel of its bitmap gives its colour.
        int color = ((StickerView) top).getStickerBitmap().getPixel(0, 0);
        // (100, 50) is the centre of a 200 x 100 picture; mapped by the layer's matrix it gives
        // the matching container pixel.
        float[] middle = {100, 50};
        ((StickerView) top).canvasMatrix.mapPoints(middle);
        assertEquals(color, render(editor.stickerContainer).getPixel((int) middle[0], (int) middle[1]));
        // Adapter row 1 holds the top layer, so its thumbnail shows the top colour.
        assertEquals(color, thumbnail(row(editor, 1)).getPixel(50, 50));
    }

    @Test
    public void moveButtonsAndRowDragKeepRowsViewsAndDrawingOrderInStep() throws Exception {
        EditActivity editor = openOnColor(Color.WHITE, 400, 600);
        addImage(editor, Color.RED);
        addImage(editor, Color.GREEN);
        View red = editor.stickerViews.get(0);
        View green = editor.stickerViews.get(1);
        assertOrder(editor, red, green);

        // Row 0 is the red layer, which starts at the bottom.
        row(editor, 0).performClick();
        assertSame(red, editor.selectedImageView);
        // Moving the selected layer up makes it the top, and the selection index and mark follow
        // it to position 1.
        editor.moveUpLayer.performClick();
        assertOrder(editor, green, red);
        assertEquals(1, editor.selectedIndex);
        assertEquals(View.VISIBLE, row(editor, 1).findViewById(R.id.imvSelect).getVisibility());
        // A second move up at the top, and later a move down at the bottom, leave the order
        // unchanged.
        editor.moveUpLayer.performClick();
        assertOrder(editor, green, red);
        editor.moveDownLayer.performClick();
        assertOrder(editor, red, green);
        editor.moveDownLayer.performClick();
        assertOrder(editor, red, green);

        // A long press picks the top row up; dragged below the other row, its layer goes under.
        View top = row(editor, 1);
        int[] list = new int[2];
        editor.layerRecycler.getLocationInWindow(list);
        // Centre of the top row in window coordinates: the list's window origin plus the row's
        // offset inside it.
        float[] at = {list[0] + top.getWidth() / 2f, list[1] + top.getTop() + top.getHeight() / 2f};
        // Row 0 lies below, so the offset is positive; the 1.3 factor carries the finger past row
        // 0's top, and the 800 ms hold starts the row drag.
        drag(editor, at, 0, (row(editor, 0).getTop() - top.getTop()) * 1.3f, 800);
        assertOrder(editor, green, red);

        // A touch on the background clears the selection (-1); move up then changes nothing.
        long now = SystemClock.uptimeMillis();
        // A plain down at (1, 1) of the background view is what clears the selection.
        editor.pipView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        editor.moveUpLayer.performClick();
        assertOrder(editor, green, red);
    }

    @Test
    public void hiddenLayersAreNeitherDrawnNorSelectedLockedOnesIgnoreTouchesAndDeleteAsks() throws Exception {
        EditActivity editor = openOnColor(Color.WHITE, 400, 600);
        addImage(editor, Color.RED);
        StickerView image = (StickerView) editor.stickerViews.get(0);
        float[] middle = {100, 50};
        image.canvasMatrix.mapPoints(middle);
        // The centre of the new image shows red in the rendered container.
        assertEquals(Color.RED, render(editor.stickerContainer).getPixel((int) middle[0], (int) middle[1]));
        float[] onImage = onScreen(editor, image.canvasMatrix, 150, 50);
        // A tap 80 window pixels above a point of the image leaves nothing selected.
        tap(editor, new float[]{onImage[0], onImage[1] - 80});
        assertNull(editor.selectedImageView);

        // btnHide toggles the layer; hidden, its pixel renders fully transparent (0).
        row(editor, 0).findViewById(R.id.btnHide).performClick();
        assertEquals(0, render(editor.stickerContainer).getPixel((int) middle[0], (int) middle[1]));
        tap(editor, onImage);
        // Neither a tap on the hidden image nor its row selects it.
        row(editor, 0).performClick();
        assertNull(editor.selectedImageView);
        // A second click on btnHide shows the layer again, and it can then be selected by a tap.
        row(editor, 0).findViewById(R.id.btnHide).performClick();
        assertEquals(Color.RED, render(editor.stickerContainer).getPixel((int) middle[0], (int) middle[1]));
        tap(editor, onImage);
        assertSame(image, editor.selectedImageView);

        // The delete handle (bottom left) asks first.
        editor.layerButton.performClick();
        idle(600);
        // Picture point (0, 100) is the image's bottom-left corner, where the delete handle sits.
        float[] handle = onScreen(editor, image.canvasMatrix, 0, 100);
        tap(editor, handle);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.remove_tittle), shadowOf(ask).getMessage().toString());
        // Cancelling the question keeps the layer.
        ask.getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(1, editor.layerAdapter.getItemCount());
        tap(editor, handle);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, editor.layerAdapter.getItemCount());
        // Confirming removes both the row and the view from the container.
        assertEquals(-1, editor.stickerContainer.indexOfChild(image));

        editor = openOnColor(Color.WHITE, 400, 600);
        addText(editor, "Hello");
        // Closed by the layer button above; the new editor reads the kept state.
        assertEquals(View.INVISIBLE, editor.layerPanel.getVisibility()); // closed above, and kept so
        CalloutView text = editor.selectedTextView;
        render(editor.stickerContainer);
        float[] onText = onScreen(editor, text.canvasMatrix, text.bounds.centerX(), text.bounds.centerY());
        // The current matrix is copied so later changes to the layer can be compared against it.
        Matrix start = new Matrix(text.canvasMatrix);
        // Locking flips the button's label to "Unlock"; a drag then leaves the matrix untouched.
        editor.lockLayer.performClick();
        assertEquals("Unlock", editor.lockText.getText().toString());
        drag(editor, onText, 20, 20, 10);
        assertEquals(start, text.canvasMatrix);
        editor.lockLayer.performClick();
        assertEquals("Lock", editor.lockText.getText().toString());
        // Once unlocked, the same 20 x 20 drag moves the text.
        drag(editor, onText, 20, 20, 10);
        assertNotEquals(start, text.canvasMatrix);

        addImage(editor, Color.RED);
        image = (StickerView) editor.stickerViews.get(1);
        // Lock All locks every layer, text and image alike, and a second click unlocks them all.
        editor.lockAllLayer.performClick();
        assertTrue(text.locked && image.getLock());
        assertEquals("Unlock All", editor.lockAllText.getText().toString());
        editor.lockAllLayer.performClick();
        assertFalse(text.locked || image.getLock());
        assertEquals("Lock All", editor.lockAllText.getText().toString());
    }

    @Test
    public void resetReturnsALayerToItsStartAndResetAllRebuildsTheTemplate() throws Exception {
        // The "file" and encoded "link" extras open the editor on a template instead of a plain
        // colour.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("file", "334")
                .putExtra("link", DisplayUtil.encodeUrl("data/heartcrown/template/royal_heart.zip"));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // The template loads asynchronously, so the test waits until the adapter exists.
        waitFor("the template's layers", () -> editor.layerAdapter != null);
        idle(1000);
        // The background pixel is kept to check that Reset All restores it.
        int background = editor.baseBitmap.getPixel(5, 5);
        // In this template the image layer is at index 0 and the text at index 1.
        StickerView crown = (StickerView) editor.stickerViews.get(0);
        CalloutView royal = (CalloutView) editor.stickerViews.get(1);
        Matrix crownStart = new Matrix(crown.canvasMatrix);
        Matrix royalStart = new Matrix(royal.canvasMatrix);

        render(editor.stickerContainer);
        Bitmap bitmap = crown.getStickerBitmap();
        // Dragging from the image's centre selects it and moves it, changing its matrix.
        drag(editor, onScreen(editor, crown.canvasMatrix, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f), 30, 10, 10);
        assertSame(crown, editor.selectedImageView);
        assertNotEquals(crownStart, crown.canvasMatrix);
        // Reset puts the selected layer's matrix back to its start.
        editor.resetLayer.performClick();
        assertEquals(crownStart, crown.canvasMatrix);

        drag(editor, onScreen(editor, royal.canvasMatrix, royal.bounds.centerX(), royal.bounds.centerY()), 25, 5, 10);
        assertNotEquals(royalStart, royal.canvasMatrix);
        editor.layerButton.performClick();
        idle(600);
        // Row 1 is the text layer; selecting it makes the edit button act on it.
        row(editor, 1).performClick();
        editor.editButton.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.inputText)).setText("Changed");
        edit.findViewById(R.id.btnOk).performClick();
        // Bold is toggled off here; the template text starts bold, as the reset check shows.
        editor.boldButton.performClick();
        assertEquals("Changed", royal.getText());
        assertFalse(royal.getAutoResizeTextView().bold);
        // Reset restores the text, its bold style and its matrix together.
        editor.resetLayer.performClick();
        assertEquals("Royal", royal.getText());
        assertTrue(royal.getAutoResizeTextView().bold);
        assertEquals(royalStart, royal.canvasMatrix);

        addText(editor, "Extra");
        editor.effectButton.performClick();
        // Effect row 1 is chosen so an effect is drawn, checked through effectBitmap below.
        editor.effectRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imv).performClick();
        editor.backgroundButton.performClick();
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Answers the background pick with a plain green colour.
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("file", "colorBackground").putExtra("color", Color.GREEN));
        // The three template layers plus "Extra".
        assertEquals(4, editor.layerAdapter.getItemCount());
        assertNotEquals(0, editor.effectBitmap.getPixel(5, 5));
        assertEquals(Color.GREEN, editor.pipView.getBitmap().getPixel(5, 5));

        editor.resetAllLayer.performClick();
        idle(1000);
        // Reset All rebuilds the template: the added layer goes and the titles are the template's
        // again, with none for the image layer.
        assertEquals(3, editor.layerAdapter.getItemCount());
        assertNull(editor.layerItems.get(0).getTitle());
        assertEquals("Royal", editor.layerItems.get(1).getTitle());
        assertEquals("Heart Crown", editor.layerItems.get(2).getTitle());
        // stickerViews is read afresh because the rebuild replaces the views.
        assertEquals(crownStart, ((StickerView) editor.stickerViews.get(0)).canvasMatrix);
        assertEquals(background, editor.pipView.getBitmap().getPixel(5, 5));
        assertEquals(0, editor.effectBitmap.getPixel(5, 5));
        // The effect is cleared and its list selection goes back to position 0.
        assertEquals(0, editor.effectAdapter.selectedPosition);
    }
}
