/*
 * Renders an editable text callout by drawing a bitmap snapshot of a StyledTextView through
 * canvasMatrix, and turns touches into drag, scale, rotate, select and delete actions on that
 * matrix. onDraw rebuilds the snapshot and its padded bounds through updateCache unless keepCache
 * is set, draws them, then inverts the matrix so onTouchEvent can map screen touches into canvas
 * space. onTouchEvent decides on ACTION_DOWN which corner handle, if any, was hit, then edits
 * canvasMatrix on each ACTION_MOVE and reports selection and panel visibility to a listener that
 * must be a TextSelectionCallback. Rotation snaps to multiples of 90 degrees and shows red centre
 * guides while snapped.
 */
package app.ui.callout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zaldavex.maker.ui.edit.listeners.TextSelectionCallback;
import app.util.DisplayUtil;

import com.zaldavex.maker.model.Position;
import com.zaldavex.maker.ui.edit.EditActivity;

import cover.maker.heart.crown.photo.editor.R;

import java.io.Serializable;
import java.util.ArrayList;

public class CalloutView extends View implements Serializable {

    // While set, onDraw keeps the current cache instead of rebuilding it
    public boolean keepCache = false;


    /**
     * Pinch scaling about the screen point of the latest touch event; touchDownPoint is set by
     * onTouchEvent before it feeds the detector, so it holds that event's coordinates here.
     */
    public class CalloutScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaling = true;
            scaleFactor = detector.getScaleFactor();
            centerPoint[0] = touchDownPoint[0];
            centerPoint[1] = touchDownPoint[1];

            scaleFactor = detector.getScaleFactor();
            canvasMatrix.postScale(scaleFactor, scaleFactor, centerPoint[0], centerPoint[1]);
            return true;
        }
    }

    public interface CalloutListener {
        void onTextSelected(CalloutView callout);

        void onTextDeselected(CalloutView callout);

        void onPanelVisibilityChanged(boolean visible);
    }

    /**
     * contentWidth and contentHeight are the padded bounds size set by updateCache: the text view
     * size plus the extras plus twice the offsets.
     */
    public int contentHeight;
    public int extraHeight = 0;
    public int contentWidth;
    public int extraWidth = 0;

    /**
     * Padding in canvas pixels around the text, set in the constructor as 10dp divided by the
     * initial scale.
     */
    public int offsetX = 0, offsetY = 0;
    public boolean locked = false;
    public Position position;
    public Matrix initialMatrix;
    public float translateX;
    public float translateY;
    public float scaleX;
    public float scaleY;
    /**
     * Screen position of the canvas origin under the root or current matrix, used as the scale
     * pivot in applyPosition.
     */
    public float[] pivot;

    public Path horizontalPath;
    public Path verticalPath;
    public Paint guidePaint;

    public Rect bounds;
    public Bitmap cacheBitmap;
    public Bitmap backgroundBitmap;
    /**
     * Handle size in pixels (15dp): the hit radius around a corner and the side length of each
     * scaled icon.
     */
    public int handleRadius;
    public boolean snapped = false;
    public String selfId;
    public boolean selected = false;
    public boolean dragging;
    public boolean hidden = false;
    public boolean scaleHandleTouched, rotateHandleTouched, flipHandleTouched, deleteHandleTouched;

    public Canvas cacheCanvas;
    /**
     * Copies the translation and scale terms of the root matrix into fields and records where that
     * matrix maps the canvas origin (0,0).
     */
    public void setCanvasRoot(Matrix canvasRoot) {
        float matrixValues[] = new float[9];
        canvasRoot.getValues(matrixValues);
        translateX = matrixValues[2];

        matrixValues = new float[9];
        canvasRoot.getValues(matrixValues);
        translateY = matrixValues[5];

        matrixValues = new float[9];
        canvasRoot.getValues(matrixValues);
        scaleX = matrixValues[Matrix.MSCALE_X];

        matrixValues = new float[9];
        canvasRoot.getValues(matrixValues);
        scaleY = matrixValues[Matrix.MSCALE_Y];

        float[] temppivot = new float[]{0f, 0f};
        canvasRoot.mapPoints(temppivot);
        pivot = temppivot;
    }

    public int index;
    /**
     * Maps canvas space, where the cached text sits at (0,0), to screen space; every gesture edits
     * it with post-operations.
     */
    public Matrix canvasMatrix = new Matrix();
    public float touchPoint[] = new float[2];
    /**
     * Refreshed in onDraw, so touches are mapped with the matrix as it was at the last draw.
     */
    public Matrix inverseMatrix = new Matrix();
    public float matrixValues[] = new float[9];
    public float scaleValues[] = new float[9];
    public ScaleGestureDetector scaleDetector;
    /**
     * Negated finger angle around the content centre at the last rotate step, in whole degrees
     * from computeAngle.
     */
    public float rotation = 0f;
    public float scale = 1f;
    /**
     * Finger position at the last scale step, which gives the previous distance for the next scale
     * ratio.
     */
    public PointF center = new PointF();
    /**
     * Content centre in screen coordinates, fixed on ACTION_DOWN and used as pivot for scale and
     * rotate moves.
     */
    public float centerPoint[] = new float[2];
    public float touchDownPoint[];
    public boolean scaling;
    public float scaleFactor;
    public Context context;
    public Bitmap deleteIcon, scaleIcon, rotateIcon, flipIcon;
    public Paint dotPaint, linePaint;
    public int alpha = 255;
    /**
     * -1 is the int value of Color.WHITE.
     */
    public int bgColor = -1;
    public int getPaintAlpha() {
        return alpha;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setColorFill(int color) {
        this.bgColor = color;
        invalidate();
    }

    public CalloutListener calloutListener;
    public StyledTextView textView;
    public String fontName = "";

    public Paint backgroundPaint;
    public Paint borderPaint;

    /**
     * Redraws the text view into a new bitmap and recomputes the padded bounds from it. Example: a
     * 200x80 text view with no extras and offsets of 10 gives bounds (-10,-10,210,90) and content
     * 220x100. Heights of 0, or of 10000 and more, leave the previous cache, bounds and paints in
     * place.
     */
    public final void updateCache() {
        int height = textView.getHeight();
        if (height > 0 && height < 10000) { // Validate height
                cacheBitmap = Bitmap.createBitmap((textView.getWidth()+extraWidth), (textView.getHeight()+extraHeight), Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cacheBitmap);
                textView.draw(cacheCanvas);

                int adjustedWidth = cacheBitmap.getWidth();
                int adjustedHeight = cacheBitmap.getHeight();

                // Update the bounds based on the adjusted width and height
                bounds = new Rect(-offsetX, -offsetY, adjustedWidth + offsetX,
                        adjustedHeight + offsetY);

                // Update contentWidth and contentHeight accordingly
                contentWidth = bounds.right - bounds.left;
                contentHeight = bounds.bottom - bounds.top;

                // Recreates the paints, so the guide stroke goes back to 0.5dp and backgroundPaint
                // takes the current bgColor.
                initPaints();

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing at all is drawn until the text view has been laid out with a non-zero size.
        if (textView.getWidth() > 0 && textView.getHeight() > 0) {
            if (!keepCache) {
                updateCache();
            }
            // The flag counts for one frame only: later frames rebuild again unless a caller sets
            // it again.
            keepCache = false;

            // Everything up to the handle overlay is drawn in canvas space through canvasMatrix.
            canvas.setMatrix(canvasMatrix);


            Paint paint = new Paint();
            if (textView.getBackgroundBitmap() != null) {
                // contentWidth and contentHeight come from updateCache, so a size change of the
                // text rebuilds the background on the same frame.
                if (backgroundBitmap == null || backgroundBitmap.getWidth() != contentWidth
                        || backgroundBitmap.getHeight() != contentHeight)
                    updateBackground();
                paint.setAlpha(textView.getAlphaBackground());
                // The background covers the padded bounds, so it starts at minus the offsets. It
                // is rebuilt whenever its size no longer matches contentWidth and contentHeight.
                canvas.drawBitmap(backgroundBitmap, -offsetX, -offsetY, paint);
            }
            // A hidden callout still draws its background, but its text snapshot is fully
            // transparent.
            if (hidden) {
                paint.setAlpha(0);
            } else
                paint.setAlpha(alpha);

            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {

                // A copy of the cache is drawn and then recycled; cacheBitmap itself stays usable.
                Bitmap cacheCopy = Bitmap.createBitmap(cacheBitmap);
                canvas.drawBitmap(cacheCopy, 0, 0, paint);
                cacheCopy.recycle();
            }


            if (canvasMatrix != null) {
                canvasMatrix.invert(inverseMatrix);
            }
            // Cached for the handle hit tests in onTouchEvent, which divide the handle radius by
            // it.
            scale = getScale();
            if (snapped) {
                float v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, getResources().getDisplayMetrics());
                float guideWidth = DisplayUtil.dpToPx(context, 2);
                // Dividing by the matrix scale keeps the guides 2dp wide on screen; at scale 2 a
                // 6px stroke becomes 3 canvas pixels.
                float strokeWidth = guideWidth / getScale();
                guidePaint.setStrokeWidth(strokeWidth);
                float[][] guidePoints = new float[4][2];
                // Edge midpoints: top, right, bottom, left
                guidePoints[0][0] = bounds.centerX();
                guidePoints[0][1] = bounds.top;
                guidePoints[1][0] = bounds.right;
                guidePoints[1][1] = bounds.centerY();
                guidePoints[2][0] = bounds.centerX();
                guidePoints[2][1] = bounds.bottom;
                guidePoints[3][0] = bounds.left;
                guidePoints[3][1] = bounds.centerY();

                // Create paths for the guide lines
                horizontalPath.reset();
                verticalPath.reset();
                // The two paths form a cross through the bounds centre, one from left to right
                // edge and one from top to bottom edge.
                horizontalPath.moveTo(guidePoints[3][0] + v, guidePoints[3][1]);
                horizontalPath.lineTo(guidePoints[1][0] - v, guidePoints[1][1]);
                verticalPath.moveTo(guidePoints[0][0], guidePoints[0][1] + v);
                verticalPath.lineTo(guidePoints[2][0], guidePoints[2][1] - v);
                // Draw the paths on the canvas
                canvas.drawPath(horizontalPath, guidePaint);
                canvas.drawPath(verticalPath, guidePaint);
            }

            if (selected && !hidden && bounds != null) {
                // A locked callout gets a faint red fill and no handles; an unlocked one gets a
                // grey fill, white outline and three handles.
                if (locked) {
                    borderPaint.setColor(Color.RED);
                    borderPaint.setAlpha(20);
                    linePaint.setColor(Color.RED);
                } else {
                    borderPaint.setColor(Color.BLACK);
                    borderPaint.setAlpha(50);
                    linePaint.setColor(Color.WHITE);
                }
                canvas.drawRect(bounds, borderPaint);

                if (!locked) {
                    // Corners are mapped to screen space so outline and icons can be drawn at a
                    // fixed screen size whatever the zoom or rotation.
                    ArrayList<float[]> boundPts = new ArrayList<>();
                    boundPts.add(new float[]{bounds.left, bounds.top});
                    boundPts.add(new float[]{bounds.right, bounds.centerY()});
                    boundPts.add(new float[]{bounds.right, bounds.bottom});
                    boundPts.add(new float[]{bounds.right, bounds.top});
                    boundPts.add(new float[]{bounds.left, bounds.bottom});

                    for (float[] pt : boundPts) {
                        canvasMatrix.mapPoints(pt);
                    }

                    // Clearing the matrix means the rest of this frame draws in screen pixels.
                    canvas.setMatrix(null);

                    // The outline runs top-left, top-right, bottom-right, bottom-left and back to
                    // the start.
                    canvas.drawLine(boundPts.get(0)[0], boundPts.get(0)[1],
                            boundPts.get(3)[0], boundPts.get(3)[1], linePaint);
                    canvas.drawLine(boundPts.get(3)[0], boundPts.get(3)[1],
                            boundPts.get(2)[0], boundPts.get(2)[1], linePaint);
                    canvas.drawLine(boundPts.get(2)[0], boundPts.get(2)[1],
                            boundPts.get(4)[0], boundPts.get(4)[1], linePaint);
                    canvas.drawLine(boundPts.get(4)[0], boundPts.get(4)[1],
                            boundPts.get(0)[0], boundPts.get(0)[1], linePaint);

                    // Rotate handle at top-left, delete at bottom-left, scale at bottom-right.
                    // Every icon was scaled to a handleRadius square, so the delete icon's size
                    // centres all of them.
                    canvas.drawCircle(boundPts.get(0)[0], boundPts.get(0)[1], handleRadius, dotPaint);
                    canvas.drawBitmap(rotateIcon,
                            boundPts.get(0)[0] - deleteIcon.getHeight() / 2,
                            boundPts.get(0)[1] - deleteIcon.getWidth() / 2, null);

                    canvas.drawCircle(boundPts.get(4)[0], boundPts.get(4)[1], handleRadius, dotPaint);
                    canvas.drawBitmap(deleteIcon,
                            boundPts.get(4)[0] - deleteIcon.getHeight() / 2,
                            boundPts.get(4)[1] - deleteIcon.getHeight() / 2, null);

                    canvas.drawCircle(boundPts.get(2)[0], boundPts.get(2)[1], handleRadius, dotPaint);
                    canvas.drawBitmap(scaleIcon,
                            boundPts.get(2)[0] - deleteIcon.getHeight() / 2,
                            boundPts.get(2)[1] - deleteIcon.getHeight() / 2, null);
                }
            }
        }
    }

    public int pointerId;
    public int pointerIndex;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked or hidden callout refuses the gesture, so touches pass to views below it.
        if (locked || hidden)
            return false;

        float touchX = event.getX();
        float touchY = event.getY();

        float touchCanvas[] = {touchX, touchY};
        // Touch point in canvas space, for comparison with bounds.
        inverseMatrix.mapPoints(touchCanvas);



        // Keeps onDraw from rebuilding the cache on every frame of the gesture. ACTION_UP clears
        // it, or the return below when this view does not take the gesture.
        keepCache = true;
        touchDownPoint = new float[]{touchX, touchY};

        scaleDetector.onTouchEvent(event);
        // event.getAction() is compared without masking, so pointer-down and pointer-up events of
        // extra fingers match no case and only reach the scale detector.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointerId = event.getPointerId(0);
                pointerIndex = event.findPointerIndex(pointerId);
                touchPoint[0] = event.getX(pointerIndex);
                touchPoint[1] = event.getY(pointerIndex);

                // Handles are hit when the touch lies within handleRadius (in screen pixels) of a corner
                scaleHandleTouched = !((touchCanvas[1] - bounds.bottom) * (touchCanvas[1] - bounds.bottom) + (touchCanvas[0] - bounds.right) * (touchCanvas[0] - bounds.right)
                        >= handleRadius * handleRadius / (scale * scale));
                if (!scaleHandleTouched) {
                    selected = false;

                }
                rotateHandleTouched = !((touchCanvas[1] - bounds.top) * (touchCanvas[1] - bounds.top) + (touchCanvas[0] - bounds.left) * (touchCanvas[0] - bounds.left)
                        >= handleRadius * handleRadius / (scale * scale));



                flipHandleTouched = !((touchCanvas[1] - bounds.top) * (touchCanvas[1] - bounds.top) + (touchCanvas[0] - bounds.right) * (touchCanvas[0] - bounds.right)
                        >= handleRadius * handleRadius / (scale * scale));
                if (!flipHandleTouched) {
                    selected = false;

                }

                deleteHandleTouched = !((touchCanvas[1] - bounds.bottom) * (touchCanvas[1] - bounds.bottom) + (touchCanvas[0] - bounds.left) * (touchCanvas[0] - bounds.left)
                        >= handleRadius * handleRadius / (scale * scale));
                if (!deleteHandleTouched) {
                    selected = false;

                }
                // The margins are zero, so a touch counts as inside only when it lies strictly
                // within the bounds.
                boolean touchInside = true;
                float diminLimit = (float) bounds.width() * 0.0f;
                float diminLimitY = (float) bounds.height() * 0.0f;
                getScale();
                    if ((touchCanvas[0] <= bounds.left + diminLimit)
                        || (touchCanvas[0] >= bounds.right - diminLimit)
                        || (touchCanvas[1] <= bounds.top + diminLimitY)
                        || (touchCanvas[1] >= bounds.bottom - diminLimitY) ){
                    touchInside = false;
                    selected = false;



                }
                dragging = touchInside;


                // Overwrites the earlier resets: after this line, selection depends only on
                // whether the touch is inside the bounds, until a handle hit sets it again below.
                selected = dragging;
                // The delete handle acts only when the scale handle is not also hit, and it opens
                // at most one confirmation dialog.
                if (!scaleHandleTouched && deleteHandleTouched) {
                    EditActivity activity = ((TextSelectionCallback) calloutListener).activity;
                    if (!activity.removeDialogShown) EditActivity.confirmRemove(activity, this);
                } else {
                    center.set(touchX, touchY);
                    // The rotation and scale pivot is the bounds centre mapped to screen, and
                    // rotation starts from the finger's angle around it.
                    this.centerPoint[0] = this.bounds.centerX();
                    this.centerPoint[1] = this.bounds.centerY();
                    canvasMatrix.mapPoints(centerPoint, centerPoint);
                    rotation = -computeAngle(touchX, touchY, this.centerPoint[0], this.centerPoint[1]);
                    // A touch outside the bounds and all handles deselects this callout and
                    // returns false, so it gets no more events of this gesture.
                    if (!scaleHandleTouched && !dragging && !rotateHandleTouched && !flipHandleTouched && !deleteHandleTouched) {

                        if (calloutListener != null) {
                            ((TextSelectionCallback) calloutListener).onTextDeselected(this);
                        }


                    } else {
                        selected = true;
                        if (calloutListener != null) {
                            TextSelectionCallback listener = (TextSelectionCallback) calloutListener;

                            // onTextSelected runs on a new thread, so it can run before or after
                            // closeEffectPanel.
                            new Thread(
                                    () -> listener.onTextSelected(this)
                            ).start();
                            EditActivity.closeEffectPanel(listener.activity);
                        }
                    }
                }

                break;
            // The listener is cast and called with no null check here and on ACTION_UP, so one
            // must be set before touches arrive.
            case MotionEvent.ACTION_MOVE:
                ((TextSelectionCallback) calloutListener).onPanelVisibilityChanged(false);
                if (scaleHandleTouched) {
                    // The scale ratio is current finger distance over previous distance from the
                    // centre; moving from 100px to 110px away scales by 1.1 and makes the new
                    // point the base for the next step.
                    float distance = (float) Math.sqrt((touchX - centerPoint[0]) * (touchX - centerPoint[0]) + (touchY - centerPoint[1]) * (touchY - centerPoint[1]));
                    float prevDistance = (float) Math.sqrt(((center.x - centerPoint[0]) * (center.x - centerPoint[0]) + (center.y - centerPoint[1]) * (center.y - centerPoint[1])));
                    float scale = distance / prevDistance;
                    this.scale = getScale();
                    // Below an overall scale of 0.1 only growing steps are applied.
                    if (this.scale >= 0.1f || (this.scale < 0.1f && scale > 1f)) {
                        canvasMatrix.postScale(scale, scale, centerPoint[0], centerPoint[1]);
                        center.set(touchX, touchY);
                        this.scale = getScale();
                    }
                } else if (rotateHandleTouched) {
                    float degree = -computeAngle(touchX, touchY, this.centerPoint[0], this.centerPoint[1]);
                    canvasMatrix.getValues(matrixValues);
                    // matrixValues[1] is MSKEW_X, which is minus the sine, so currentRotation is
                    // the negated rotation in whole degrees, for example -88 when the content is
                    // turned 88 degrees.
                    float currentRotation = (float) Math.round(Math.atan2(matrixValues[1], matrixValues[0]) * (180 / Math.PI));

                    // At an exact multiple of 90, moves under 4 degrees are not applied, so the
                    // callout holds on the snapped angle.
                    if ((currentRotation == 0 || currentRotation== 90 || currentRotation == -90 || currentRotation == 180 || currentRotation == -180) && Math.abs(rotation - degree) < 4) {
                        snapped = true;
                    } else {
                        // Snap to the nearest multiple of 90 degrees
                        if (Math.abs(currentRotation - rotation + degree) < 4) {
                            degree = rotation - currentRotation;
                            snapped = true;
                        } else if (Math.abs(90 - (currentRotation - rotation + degree)) < 4) {
                            degree = (rotation + 90) - currentRotation;
                            snapped = true;
                        } else if (Math.abs(180 - (currentRotation - rotation + degree)) < 4) {
                            degree = (rotation + 180) - currentRotation;
                            snapped = true;
                        } else if (Math.abs(-180 - (currentRotation - rotation + degree)) < 4) {
                            degree = (rotation - 180) - currentRotation;
                            snapped = true;
                        } else if (Math.abs(-90 - (currentRotation - rotation + degree)) < 4) {
                            degree = (rotation - 90) - currentRotation;
                            snapped = true;
                        } else {
                            snapped = false;
                        }
                        canvasMatrix.postRotate(rotation - degree, centerPoint[0], centerPoint[1]);

                        // The reference angle takes the snapped value, not the raw finger angle,
                        // so the finger must leave the 4 degree band before free rotation resumes.
                        rotation = degree;
                    }

                    invalidate();
                } else if (dragging) {
                    if (pointerId >= 0) {
                        // findPointerIndex returns -1 once the first pointer is gone, and getX
                        // with it throws IllegalArgumentException, so that move is skipped.
                        try {
                            pointerIndex = event.findPointerIndex(pointerId);
                            // Each move shifts by the change since the previous move, not since
                            // ACTION_DOWN.
                            float dX = event.getX(pointerIndex) - touchPoint[0];
                            float dY = event.getY(pointerIndex) - touchPoint[1];

                            canvasMatrix.postTranslate(dX, dY);

                            touchPoint[0] = event.getX(pointerIndex);
                            touchPoint[1] = event.getY(pointerIndex);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ends the gesture: caching returns to normal, guides hide and the listener shows
                // its panel again.
                touchDownPoint = null;
                keepCache = false;
                snapped = false;
                ((TextSelectionCallback) calloutListener).onPanelVisibilityChanged(true);
                break;
        }

        invalidate();
        // Returning false on ACTION_DOWN means this view gets no further events of that gesture,
        // so no ACTION_UP comes to clear the flag.
        if (!selected) {
            keepCache = false;
        }
        // Returning the selection keeps this view receiving the gesture only while it is selected.
        return selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Matrix getCanvasMatrix() {
        return canvasMatrix;
    }

    /**
     * Keeps the given matrix object itself, so later gestures change the caller's matrix as well.
     */
    public void setCanvasMatrix(Matrix matrix) {
        canvasMatrix = matrix;
        float[] point = {0f, 0f};
        canvasMatrix.mapPoints(point);
        canvasMatrix.postScale(1,1,point[0],point[1]);
    }

    /**
     * Angle of (x,y) around the centre in whole degrees, clockwise from the positive x axis in
     * screen coordinates, 0 to 359. Example: a point 10px right and 10px below gives atan(1), so
     * 45; a point straight above gives 0 + 270, so 270. The centre itself matches no quadrant and
     * gives 0.
     */
    public static int computeAngle(float x, float y, float centerX, float centerY) {
        int result;
        if ((x >= centerX) && (y < centerY)) {
            result = (int) Math.toDegrees(Math.atan((double) (x - centerX) / (double) (centerY - y))) + 270;
        } else if ((x > centerX) && (y >= centerY)) {
            result = (int) Math.toDegrees(Math.atan((double) (y - centerY) / (double) (x - centerX)));
        } else if ((x <= centerX) && (y > centerY)) {
            result = (int) Math.toDegrees(Math.atan((double) (centerX - x) / (double) (y - centerY))) + 90;
        } else if (!(x >= centerX) && !(y > centerY)) {
            result = (int) Math.toDegrees(Math.atan((double) (centerY - y) / (double) (centerX - x))) + 180;
        } else
            result = 0;

        return result;
    }

    /**
     * The first call records the position and matrix that every later call measures from.
     */
    public void applyPosition(Position position, Matrix currentMatrix) {
        float[] point;
        // Apply position, or reset to the initial matrix if position or matrix is null

        if (this.position == null) {
            this.position = position;
            initialMatrix = currentMatrix;
        }
        if (position != null && currentMatrix != null) {
            canvasMatrix.postScale(1, 1);

            translateX = DisplayUtil.getTranslateX(initialMatrix);
            translateY = DisplayUtil.getTranslateY(initialMatrix);
            scaleX = DisplayUtil.getScaleX(initialMatrix);
            scaleY = DisplayUtil.getScaleY(initialMatrix);


            // Order matters: move to the stored position, add the initial translation, then scale
            // by the initial scale about the screen point of the current matrix's origin.
            canvasMatrix.postTranslate(position.left, position.top);
            canvasMatrix.postTranslate(translateX, translateY);
            point = new float[]{0f, 0f};
            currentMatrix.mapPoints(point);
            pivot = point;
            canvasMatrix.postScale(scaleX, scaleY, pivot[0], pivot[1]);

            invalidate(); // Redraw the view
        } else {
            // With a null position or matrix, the callout returns to the recorded initial matrix.
            canvasMatrix.reset();
            canvasMatrix.set(initialMatrix);

        }
    }

    /**
     * Needs guidePaint and context to exist, which the constructor ensures before its own call.
     */
    public final void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(bgColor);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        float strokeWidth = DisplayUtil.dpToPx(context, 2);
        linePaint.setStrokeWidth(strokeWidth);

        guidePaint.setColor(Color.RED);
        guidePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = DisplayUtil.dpToPx(context, 0.5f);
        guidePaint.setStrokeWidth(strokeWidth);
    }

    public CalloutView(Context context, float initialScale) {
        super(context);
        horizontalPath = new Path();
        verticalPath = new Path();
        guidePaint = new Paint();

        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new CalloutScaleListener());

        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_view);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scale_view);
        flipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip_h_);
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rotate_view);

        // 15dp in pixels, for example 45 on a 3x display; the four icons are scaled to this
        // square.
        handleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        deleteIcon = Bitmap.createScaledBitmap(deleteIcon, handleRadius, handleRadius, false);
        scaleIcon = Bitmap.createScaledBitmap(scaleIcon, handleRadius, handleRadius, false);
        rotateIcon = Bitmap.createScaledBitmap(rotateIcon, handleRadius, handleRadius, false);
        flipIcon = Bitmap.createScaledBitmap(flipIcon, handleRadius, handleRadius, false);

        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setAlpha(50);

        // A filled rectangle gives the shaded selection area behind the text.
        borderPaint.setStyle(Paint.Style.FILL); // Ensure the paint style is set to FILL to fill the rectangle

        // Example: 10dp is 30px on a 3x display; with an initial scale of 2 each offset becomes 15
        // canvas pixels, about 10dp on screen.
        offsetY = offsetX = (int) DisplayUtil.dpToPx(context,10);
        offsetX = (int) (offsetX / initialScale);
        offsetY = (int) (offsetY / initialScale);
initPaints();
    }


    /**
     * Fits the text view's background image into a padded-content-sized bitmap with the matrix
     * from DisplayUtil.getFitMatrix. Needs updateCache to have set contentWidth and contentHeight
     * above zero.
     */
    public void updateBackground() {
        backgroundBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
        Rect srcRect = new Rect(0, 0, contentWidth, contentHeight);
        Matrix matrix = DisplayUtil.getFitMatrix(srcRect, textView.getBackgroundBitmap());
        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(textView.getBackgroundBitmap(), 0, 0, null);
        invalidate();
    }

    public StyledTextView getAutoResizeTextView() {
        return textView;
    }

    public void setAutoResizeTextView(StyledTextView autoResizeTextView) {
        textView = null;

        this.textView = autoResizeTextView;
        textView.requestLayout();
    }

    public void setCalloutListener(CalloutListener calloutListener) {
        this.calloutListener = calloutListener;
    }

    /**
     * Renders only the text view at its own size, without the padding, background bitmap or
     * handles.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        textView.draw(canvas);
        return bitmap;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * The nine matrix values as comma-separated floats with no trailing comma; the identity matrix
     * gives "1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0".
     */
    public String getMatrixString() {
        String s = "";
        float[] values = new float[9];
        canvasMatrix.getValues(values);
        for (int i = 0; i < 9; i++) {
            if (i == 8)
                s += values[i];
            else
                s += values[i] + ",";

        }


        return s;
    }

    public int getOpacity() {
        return textView.getOpacityText();
    }

    public String getSelfId() {
        return selfId;
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setAlignment(String alignment) {
        textView.setAlign(alignment);
        invalidate();
    }

    public void setFontName(String fontName) {

        this.fontName = fontName;

    }

    public void setGravity(int gravity) {
        textView.setGravity(gravity);

        textView.requestLayout();
        invalidate();
    }

    public  void setHeight (int height) {
        textView.setHeight(height);
        textView.requestLayout();

        invalidate();
    }

    public void setHide(boolean hide) {
        hidden = hide;
    }


    public void setId(String uuid) {
        selfId = uuid;
    }


    public void setLock(boolean lock) {
        locked = lock;
    }

    public void setMatrixRoot(Matrix initMat) {
        initialMatrix = new Matrix();
        initialMatrix.set(initMat);
    }

    /**
     * alpha is applied at draw time, which is why a cached snapshot can be reused.
     */
    public void setOpacity(int opacity) {
        // With a live cache, the next draw reuses it at the new alpha instead of rebuilding.
        keepCache = (cacheBitmap != null) && (!cacheBitmap.isRecycled());
        textView.setOpacityText(opacity);
        alpha = opacity;
        invalidate();
    }

    public void setRotate(float degrees) {
        // Runs 5ms later, rotating about the point (contentWidth/2, contentHeight/2) mapped to
        // screen with the matrix as it is at that moment.
        postDelayed(() -> {
            float centerPoint[] = new float[]{contentWidth / 2, contentHeight / 2};
            canvasMatrix.mapPoints(centerPoint);
            canvasMatrix.postRotate(degrees, centerPoint[0], centerPoint[1]);
            invalidate();
        }, 5);
    }

    public void setScale(float scale) {
        // No pivot is given, so the scale is about the screen origin and also moves the callout.
        canvasMatrix.postScale(scale, scale);
    }

    public void setText(SpannableString text) {
        textView.setText(text);


        invalidate();
    }
    public void setText(String text) {
        textView.setText(text);
        textView.requestLayout();
        textView.invalidate();
        // The cache is rebuilt 200ms later, giving the requested layout time to run first.
        postDelayed(() -> {
                updateCache();
invalidate();}, 200);
    }

    public void setTextSize(int sizePixels) {
        textView.setTextSize(sizePixels);
        textView.requestLayout();

        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        textView.requestLayout();

        invalidate();
    }
    public void setViewSelected(boolean selected) {
        this.selected = selected;
    }

    public void setWidth(int width) {
        textView.setWidth(width);
        textView.requestLayout();

        invalidate();
    }

    /**
     * Overall scale as the length of the first matrix column, so rotation does not change it.
     * Example: scale 2 at 30 degrees has values[0] ≈ 1.732 and values[3] = 1, giving sqrt(3+1) =
     * 2. With a null matrix it returns 0.
     */
    public float getScale() {
        if (canvasMatrix == null)
            return 0;

        canvasMatrix.getValues(scaleValues);
        return (float) Math.sqrt(scaleValues[3] * scaleValues[3] + scaleValues[0] * scaleValues[0]);
    }

}
