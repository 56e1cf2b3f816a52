/*
 * Adds pinch-zoom and two-finger pan to a custom view, building both into one Matrix. Pinches
 * scale about the screen centre through ScaleListener. Moves with two or more pointers translate
 * by the first pointer's movement. The field initializer also stores that matrix as the
 * PipImageView's canvasMatrix.
 */
package app.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zaldavex.maker.ui.edit.EditActivity;

public abstract class ZoomableView extends View {
    public float scaleFactor;
    public ScaleGestureDetector scaleDetector;

    public float minScale;
    public float[] pivot;
    public int screenWidth, screenHeight;

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            scaling = true;
            scaleFactor = scaleGestureDetector.getScaleFactor();
            // The pivot is the screen centre, not the gesture's focus point; e.g. a 1080 x 1920
            // screen scales about (540, 960).
            pivot[0] = screenWidth / 2;
            pivot[1] = screenHeight / 2;
            scaleFactor = scaleGestureDetector.getScaleFactor();
            // Shrinking stops once the scale is below minScale (0.2), but enlarging still works;
            // e.g. at scale 0.19 a factor of 0.9 becomes 1.
            if (getScale() < minScale && scaleFactor < 1) scaleFactor = 1;
            matrix.postScale(scaleFactor, scaleFactor, pivot[0], pivot[1]);
            return true;
        }
    }

    /**
     * The field initializers below run after super(context) and before the rest of this body.
     * Construction throws ClassCastException unless this is an EditActivity.PipImageView.
     */
    public ZoomableView(Context context, Bitmap bitmap) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        minScale = 0.2f;
        pivot = new float[2];
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public float getScale() {
        float[] fArr = new float[9];
        matrix.getValues(fArr);
        // This is the length of the matrix's first column, so rotation does not distort the
        // reading; e.g. a pure 2x scale gives sqrt(4 + 0) = 2.
        return (float) Math.sqrt((fArr[0] * fArr[0]) + (fArr[3] * fArr[3]));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every event goes to the detector first so pinch state stays current. Returning true
        // keeps the view getting the rest of the gesture.
        scaleDetector.onTouchEvent(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch[0] = motionEvent.getX(0);
                lastTouch[1] = motionEvent.getY(0);
                break;
            case MotionEvent.ACTION_UP:
                if (scaling) scaling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = motionEvent.getX(0);
                float y = motionEvent.getY(0);
                // One-finger moves only update lastTouch, so one finger never pans.
                if (motionEvent.getPointerCount() > 1) {
                    matrix.postTranslate(x - lastTouch[0], y - lastTouch[1]);
                }
                lastTouch[0] = x;
                lastTouch[1] = y;
                break;
        }
        return true;
    }

    public boolean scaling = false;
    public float[] lastTouch = new float[2];
    // the same matrix is also stored in the editor's zoom view
    public Matrix matrix = ((EditActivity.PipImageView) this).canvasMatrix = new Matrix();
}
