/*
 * Draws one bitmap sticker through a single transform (canvasMatrix) and lets the user drag,
 * pinch, corner-scale, rotate with right-angle snapping, stretch along one axis, flip and delete
 * it by touch. Hue edits run the source bitmap through a GPUImage hue filter into renderedBitmap,
 * which onDraw paints along with a selection border and screen-sized handles. onDraw also
 * refreshes inverseMatrix, which ACTION_DOWN uses to map touches into bitmap-local coordinates.
 * ACTION_DOWN picks a mode from hit tests and ACTION_MOVE applies the matching matrix change.
 * editModeListener must be set before touches arrive, and the touch code casts it to
 * ImageSelectionCallback to reach the activity.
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
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zaldavex.maker.model.ImageTemplate;
import com.zaldavex.maker.model.Position;
import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.ui.edit.listeners.ImageSelectionCallback;

import app.util.DisplayUtil;

import cover.maker.heart.crown.photo.editor.R;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

public class StickerView extends View implements Serializable {
  /**
   * Static, so it is shared by every sticker; ACTION_DOWN compares getScale() with twice this
   * value (0.4).
   */
  public static float minScale = 0.2f;
  public long idTemplate;
  public ImageTemplate imageTemplate;
  /**
   * Source pixels; flipping and setStickerBitmap replace it, and applyFilter always reads from it.
   */
  public Bitmap stickerBitmap;
  /**
   * What onDraw paints; applyFilter rebuilds it at the same size as stickerBitmap.
   */
  public Bitmap renderedBitmap;
  public Paint bitmapPaint = new Paint();
  /**
   * Screen position of the previous drag point, advanced on each interior-drag move and reset when
   * the tracked pointer lifts.
   */
  public PointF lastTouch = new PointF();
  /**
   * Scratch pair: ACTION_DOWN first holds the touch in bitmap-local coordinates, then overwrites
   * it with the frame centre in screen coordinates, which ACTION_MOVE uses as the pivot for corner
   * scaling and rotation.
   */
  public float[] touchPoint = new float[2];

  public Bitmap deleteIcon;
  public Bitmap rotateIcon;
  public Bitmap flipIcon;

  public Matrix tempMatrix = new Matrix();

  public float currentScale = 1;
  public Matrix scratchMatrix = new Matrix();
  /**
   * Negated angle from angleBetween at the last down or applied rotation; the difference to the
   * next angle becomes the postRotate amount.
   */
  public float rotation = 0;
  public float[] matrixValues = new float[9];
  public float[] scaleValues = new float[9];
  public Bitmap scaleIcon;
  public Context context;
  public boolean isLock = false;
  public boolean selected = false;
  public Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Previous screen point of a corner-scale drag; the scale factor is the ratio of its distance to
   * the centre now and before.
   */
  public PointF lastPoint = new PointF();

  /**
   * 0 to 255; at 0 onDraw also skips the handles.
   */
  public int bitmapAlpha = 255;

  /**
   * Midpoints of the top, right, bottom and left edges of frame in bitmap-local coordinates,
   * recomputed on every onDraw.
   */
  public float[][] handlePoints = new float[4][2];
  /**
   * Copy of frame's edges set by updateBounds; onDraw places the flip handle at (right2, top2) and
   * the delete handle at (left2, bottom2).
   */
  public float left2 = 0, top2 = 0, right2 = 0, bottom2 = 0;
  /**
   * Running total of rotation applied through the rotate handle; edge stretching undoes it before
   * scaling along an axis and applies it again afterwards.
   */
  public float accumulatedRotation = 0;
  /**
   * Pixel size after the constructor converts 15dp; used as icon size, handle circle radius and
   * on-screen hit radius.
   */
  public int handleRadius = 15;
  public RectF frame;
  /**
   * Maps bitmap-local coordinates to view coordinates; every gesture edits it with post
   * operations, so changes happen in screen space.
   */
  public Matrix canvasMatrix = new Matrix();
  /**
   * Edge stretching adds 1 - ratio on each move and stops once a total reaches 1.5; stretches that
   * shrink raise the total and stretches that grow lower it, so the cap limits cumulative
   * shrinking.
   */
  public float horizontalScale, verticalScale, hue = 0;
  public Path horizontalPath = new Path();
  public Path verticalPath = new Path();
  public float touchX = 0;
  public float touchY = 0;
  public boolean isHide = false;
  /**
   * Root values recorded by setMatrixRoot and applyPosition from the matrix they are given.
   */
  public float matrixTranslateX;
  public float matrixTranslateY;
  public float matrixScaleX;
  public float matrixScaleY;
  public float[] pivot;
  public String pathBitmap;
  public GPUImage gpuImage;
  public GPUImageHueFilter hueFilter;
  public ScaleGestureDetector detector;
  public float screenWidth;
  public float screenHeight;

  public EditModeListener editModeListener;

  public Paint selectedPaint;
  public Paint borderPaint = new Paint();

  public boolean flipHit;
  /**
   * Mode flags chosen on ACTION_DOWN; ACTION_MOVE checks them in the order scaling, rotate, top,
   * bottom, left, right, then interior drag.
   */
  public boolean scaling = false;
  public boolean rotateHit;
  public boolean deleteHit;
  public boolean insideBounds = false;
  public boolean nearTop, nearBottom, nearLeft, nearRight;
  /**
   * Pointer id whose movement drives interior dragging.
   */
  public int activePointerId = MotionEvent.INVALID_POINTER_ID;
  /**
   * True while the rotate handle is held at a right angle; onDraw then draws the centre cross
   * guides.
   */
  public boolean snapRotation = false;
  public Rect bounds;
  /**
   * The constructor resets these to zero, so frame equals the bitmap bounds.
   */
  public float paddingY = 50, paddingX = 50;
  public Paint overlayPaint;
  /**
   * Cleared 100 ms after each ACTION_UP.
   */
  public boolean busy;
  /**
   * Keeps only the first Position given to applyPosition; later calls do not replace it.
   */
  public Position position;

  /**
   * bitmap must not be null; renderedBitmap starts as an unfiltered copy so the first draw shows
   * the sticker before any hue is set.
   */
  public StickerView(Context context, Bitmap bitmap) {
    super(context);
    stickerBitmap = bitmap;
    renderedBitmap = Bitmap.createBitmap(bitmap);
    handleRadius = (int) DisplayUtil.dpToPx(context, 15);
    this.context = context;
    deleteIcon =
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_view);
    rotateIcon =
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_rotate_view);
    flipIcon =
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip_h_);
    scaleIcon =
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_scale_view);

    // Each icon becomes a handleRadius square; onDraw centres it on a circle of radius
    // handleRadius, so the icon spans half the circle's diameter (15dp at density 2 gives 30 px
    // icons on 60 px circles).
    deleteIcon = Bitmap.createScaledBitmap(deleteIcon, handleRadius, handleRadius, false);
    scaleIcon = Bitmap.createScaledBitmap(scaleIcon, handleRadius, handleRadius, false);
    flipIcon = Bitmap.createScaledBitmap(flipIcon, handleRadius, handleRadius, false);
    rotateIcon = Bitmap.createScaledBitmap(rotateIcon, handleRadius, handleRadius, false);

    // Fed every unlocked touch in onTouchEvent, so a two-finger pinch scales through ScaleListener
    // alongside the mode handling.
    detector = new ScaleGestureDetector(context, new ScaleListener());
    new GestureDetector(context, new GestureListener());
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
    overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    overlayPaint.setColor(0x77DDDDDD);

    // Overrides the field initializers of 50 before updateBounds reads them.
    paddingX = 0;
    paddingY = 0;

    handlePaint.setColor(Color.WHITE);
    borderPaint.setColor(Color.RED);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 0.5f));

    gpuImage = new GPUImage(context);
    gpuImage.setImage(bitmap);
    hueFilter = new GPUImageHueFilter();

    // Must run here because onDraw and onTouchEvent dereference frame.
    updateBounds();
  }

  /**
   * Rebuilds bounds and frame from the current bitmap size plus padding; with zero padding a
   * 200x100 bitmap gives frame (0,0,200,100). It has to run after any change to stickerBitmap's
   * size, as setStickerBitmap does.
   */
  public final void updateBounds() {
    bounds = new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
    left2 = -paddingX;
    top2 = -paddingY;
    right2 = bounds.width() + paddingX;
    bottom2 = bounds.height() + paddingY;

    frame = new RectF(left2, top2, right2, bottom2);
  }

  public void applyFilter() {
    gpuImage.setImage(stickerBitmap);
    // hue is treated as 0 to 100 and mapped to degrees after truncation to an integer: 25.7
    // becomes 25 and then 90 degrees.
    float hueValue = (int) hue;
    float hueDegrees = ((hueValue * 360) / 100);
    hueFilter.setHue(hueDegrees);
    gpuImage.setFilter(hueFilter);
    // A fresh bitmap each call, so renderedBitmap is replaced rather than drawn over.
    renderedBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
    Canvas canvas = new Canvas(renderedBitmap);

    // render the filtered image into an offscreen pbuffer
    // The offscreen surface has the same size as the source bitmap, so filtered matches
    // stickerBitmap pixel for pixel.
    Bitmap filtered = gpuImage.getBitmapWithFilterApplied();

    // Drawn with no paint; alpha is applied later by bitmapPaint in onDraw.
    canvas.drawBitmap(filtered, 0, 0, null);
    invalidate();
  }

  /**
   * Only sets the flag; the caller must invalidate for the border and handles to change.
   */
  public void setViewSelected(boolean c) {
    selected = c;
  }

  public void setIdTemplate(long idTem) {
    idTemplate = idTem;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Replaces the canvas transform, so everything drawn until the handle section is in
    // bitmap-local coordinates.
    canvas.setMatrix(canvasMatrix);
    // inverseMatrix is refreshed only here. onTouchEvent uses it to map touches into bitmap-local
    // coordinates, so hit tests use the matrix from the last draw.
    canvasMatrix.invert(inverseMatrix);
    tempMatrix.reset();
    scratchMatrix.reset();

    // Cached so ACTION_DOWN can size its hit radii from the last draw.
    currentScale = getScale();

    handlePoints[0][0] = frame.centerX();//top
    handlePoints[0][1] = frame.top;//top

    handlePoints[1][0] = frame.right;//right
    handlePoints[1][1] = frame.centerY();//right

    handlePoints[2][0] = frame.centerX();//bottom
    handlePoints[2][1] = frame.bottom;//bottom

    handlePoints[3][0] = frame.left;//left
    handlePoints[3][1] = frame.centerY();//left

    if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
      // A hidden sticker is still drawn, at alpha 0; onTouchEvent refuses its touches.
      if (isHide) {
        bitmapPaint.setAlpha(0);
      } else {
        bitmapPaint.setAlpha(bitmapAlpha);
      }
      canvas.drawBitmap(renderedBitmap, 0, 0, bitmapPaint);
    }

    // Dividing the stroke by getScale keeps the guides 2dp wide on screen: at scale 2 the stroke
    // is 1dp in local units, which the canvas doubles.
    if (snapRotation) {
      float dpPadding = TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
      float strokeWidth = DisplayUtil.dpToPx(context, 2) / getScale();
      borderPaint.setStrokeWidth(strokeWidth);
      horizontalPath.reset();
      verticalPath.reset();
      horizontalPath.moveTo(handlePoints[3][0] + dpPadding, handlePoints[3][1]);
      horizontalPath.lineTo(handlePoints[1][0] - dpPadding, handlePoints[1][1]);
      verticalPath.moveTo(handlePoints[0][0], handlePoints[0][1] + dpPadding);
      verticalPath.lineTo(handlePoints[2][0], handlePoints[2][1] - dpPadding);
      canvas.drawPath(horizontalPath, borderPaint);
      canvas.drawPath(verticalPath, borderPaint);
    }

    // draw selection rect
    if (selected && !isHide) {
      if (selectedPaint == null) {
        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setColor(Color.WHITE);
      }
      // Same stroke compensation as the guides; the border turns red when locked and white
      // otherwise.
      float strokeWidth = DisplayUtil.dpToPx(context, 2) / getScale();
      selectedPaint.setStrokeWidth(strokeWidth);
      if (isLock) {
        selectedPaint.setColor(Color.RED);
      } else {
        selectedPaint.setColor(Color.WHITE);
      }
      canvas.drawRect(frame, selectedPaint);
    }

    // draw handles
    if (selected && bitmapAlpha > 0 && !isLock) {
      // Indices 0 to 3 are the edge midpoints, 4 bottom-right scale, 5 top-left rotate, 6
      // top-right flip and 7 bottom-left delete, matching the corners ACTION_DOWN tests for each
      // action.
      ArrayList<float[]> coordinateList = new ArrayList<>();

      coordinateList.add(new float[]{handlePoints[0][0], handlePoints[0][1]});
      coordinateList.add(new float[]{handlePoints[1][0], handlePoints[1][1]});
      coordinateList.add(new float[]{handlePoints[2][0], handlePoints[2][1]});
      coordinateList.add(new float[]{handlePoints[3][0], handlePoints[3][1]});

      coordinateList.add(new float[]{frame.right, frame.bottom});
      coordinateList.add(new float[]{frame.left, frame.top});
      coordinateList.add(new float[]{right2, top2});
      coordinateList.add(new float[]{left2, bottom2});

      // Mapped to screen coordinates so the handles can be drawn at a fixed pixel size whatever
      // the sticker's scale or rotation.
      for (float[] pt : coordinateList) {
        canvasMatrix.mapPoints(pt);
      }

      // handles
      canvas.setMatrix(null);
      canvas.drawCircle(coordinateList.get(4)[0], coordinateList.get(4)[1], handleRadius,
          handlePaint);
      // Offsetting by handleRadius / 2 centres the handleRadius-wide icon on the corner point.
      canvas.drawBitmap(scaleIcon, coordinateList.get(4)[0] - (handleRadius / 2),
          coordinateList.get(4)[1] - (handleRadius / 2), null);

      canvas.drawCircle(coordinateList.get(5)[0], coordinateList.get(5)[1], handleRadius,
          handlePaint);
      canvas.drawBitmap(rotateIcon, coordinateList.get(5)[0] - (handleRadius / 2),
          coordinateList.get(5)[1] - (handleRadius / 2), null);

      canvas.drawCircle(coordinateList.get(6)[0], coordinateList.get(6)[1], handleRadius,
          handlePaint);
      canvas.drawBitmap(flipIcon, coordinateList.get(6)[0] - (handleRadius / 2),
          coordinateList.get(6)[1] - (handleRadius / 2), null);

      canvas.drawCircle(coordinateList.get(7)[0], coordinateList.get(7)[1], handleRadius,
          handlePaint);
      canvas.drawBitmap(deleteIcon, coordinateList.get(7)[0] - (handleRadius / 2),
          coordinateList.get(7)[1] - (handleRadius / 2), null);

      // Edge handles are plain circles with a fixed 10 px radius.
      int handleCircleRadius = 10;
      canvas.drawCircle(coordinateList.get(0)[0], coordinateList.get(0)[1], handleCircleRadius,
          handlePaint);
      canvas.drawCircle(coordinateList.get(1)[0], coordinateList.get(1)[1], handleCircleRadius,
          handlePaint);
      canvas.drawCircle(coordinateList.get(2)[0], coordinateList.get(2)[1], handleCircleRadius,
          handlePaint);
      canvas.drawCircle(coordinateList.get(3)[0], coordinateList.get(3)[1], handleCircleRadius,
          handlePaint);

      //restore
      canvas.setMatrix(canvasMatrix);
    }
  }

  /**
   * Returns whole degrees of (x1, y1) around (cx, cy), measured clockwise on screen from the +x
   * direction: a point to the right gives 0, below 90, left 180, above 270, and (cx+10, cy+10)
   * gives 45. The branch returning 0 is reached only when the point equals the centre. The int
   * cast truncates toward zero.
   */
  public static int angleBetween(float x1, float y1, float cx, float cy) {
    if ((x1 >= cx) && (y1 < cy)) {
      return (int) (Math.toDegrees(Math.atan((double) (x1 - cx) / (double) (cy - y1)))) + 360 - 90;
    } else if ((x1 > cx) && (y1 >= cy)) {
      return (int) (Math.toDegrees(Math.atan((double) (y1 - cy) / (double) (x1 - cx))));
    } else if ((x1 <= cx) && (y1 > cy)) {
      return (int) (Math.toDegrees(Math.atan((double) (cx - x1) / (double) (y1 - cy)))) + 360 - 270;
    } else if ((x1 >= cx) || (y1 > cy)) {
      return 0;
    }

    return (int) (Math.toDegrees(Math.atan((double) (cy - y1) / (double) (cx - x1)))) + 360 - 180;
  }

  /**
   * Projects pc onto the line through p1 and p2 and returns the distance from p1 to that foot
   * divided by the p1 to p2 length. With p1 (0,0), p2 (0,100) and pc (30,50) the vertical branch
   * gives 50/100 = 0.5. The result is unsigned, so a point projected behind p1 also gives a
   * positive ratio.
   */
  public final double perpendicularRatio(float[] p1, float[] p2, float[] pc) {
    if (p1[0] == p2[0]) {
      return Math.sqrt(Math.pow(pc[1] - p1[1], 2)) /
          Math.sqrt(Math.pow(p2[1] - p1[1], 2));
    } else {
      double m = (p2[1] - p1[1]) / (p2[0] - p1[0]);
      double b = p1[1] - (m * p1[0]);

      double[] p3 = new double[2];
      // Foot of the perpendicular on y = m*x + b: x = (m*(pcy - b) + pcx) / (m*m + 1).
      p3[0] = (m * pc[1] + (-m * b + pc[0])) / (m * m + 1);
      p3[1] = m * p3[0] + b;

      return Math.sqrt(Math.pow(p3[0] - p1[0], 2) + Math.pow(p3[1] - p1[1], 2)) /
          Math.sqrt(Math.pow(p2[0] - p1[0], 2) + Math.pow(p2[1] - p1[1], 2));
    }
  }

  /**
   * Identity until the first onDraw, so a touch before any draw maps with no transform.
   */
  public Matrix inverseMatrix = new Matrix();

  @Override public boolean onTouchEvent(MotionEvent event) {

    // Returning false leaves the rest of the gesture to views underneath.
    if (isLock || isHide) {
      return false;
    }

    detector.onTouchEvent(event);
    // Stored for ScaleListener, which uses it as the pinch pivot.
    touchY = event.getY();
    touchX = event.getX();
    float x = event.getX();
    float y = event.getY();

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP:
        editModeListener.onImagePanelVisibilityChanged(true);
        // Handler() binds to the calling thread's Looper, so busy is cleared on the touch thread.
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            busy = false;
          }
        }, 100);

        // Drops the snap guides and interior-drag permission; the invalidate at the end redraws
        // without the guides.
        snapRotation = false;
        insideBounds = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:

        break;
      case MotionEvent.ACTION_DOWN:
        insideBounds = false;
        scaling = false;
        touchPoint[0] = x;
        touchPoint[1] = y;
        // Uses the inverse from the last onDraw to get bitmap-local coordinates.
        inverseMatrix.mapPoints(touchPoint, touchPoint);

        float x1 = touchPoint[0];
        float y1 = touchPoint[1];
        // A tenth of the frame on each side is excluded from the interior, leaving room for edge
        // handles: for a 200x100 frame the interior is x 20..180, y 10..90.
        float wDivider = frame.width() / 10, hDivider = frame.height() / 10;

        // Below scale 0.4 the margins are negated, so the interior grows outward by a tenth
        // instead: at scale 0.3 a 200-wide frame accepts x from -20 to 220.
        if (getScale() < (minScale * 2)) {
          wDivider = -wDivider;
          hDivider = -hDivider;
        }
        insideBounds =
            !(x1 <= frame.left + wDivider || x1 >= frame.right - wDivider || y1 <= frame.top + hDivider
                || y1 >= frame.bottom - hDivider);

        //check if inside resize handle
        float dX = touchPoint[0] - frame.right;
        float dY = touchPoint[1] - frame.bottom;
        // Dividing by the scale squared keeps the hit radius constant on screen: handleRadius 30
        // px at scale 2 is 15 local units.
        if (dX * dX + dY * dY < handleRadius * handleRadius / (currentScale * currentScale)) {
          scaling = true;
        } else {
          scaling = false;
          // Misses of the scale, flip and delete handles each clear selected; it is set again
          // below if any mode applies.
          selected = false;
        }
        dX = touchPoint[0] - frame.right;
        dY = touchPoint[1] - frame.top;
        if (dX * dX + dY * dY < handleRadius * handleRadius / (currentScale * currentScale)) {
          flipHit = true;
        } else {
          flipHit = false;
          selected = false;
        }
        dX = touchPoint[0] - frame.left;
        dY = touchPoint[1] - frame.top;
        rotateHit = (dX * dX + dY * dY < handleRadius * handleRadius / (currentScale * currentScale));
        dX = touchPoint[0] - frame.left;
        dY = touchPoint[1] - frame.bottom;
        if (dX * dX + dY * dY < handleRadius * handleRadius / (currentScale * currentScale)) {
          deleteHit = true;
        } else {
          deleteHit = false;
          selected = false;
        }
        // Delete is tested before flip and the other modes, so it wins where handles overlap on a
        // small sticker; it opens the confirmation once and consumes the touch without selecting.
        if (deleteHit) {
          final EditActivity ac = ((ImageSelectionCallback) editModeListener).activity;
          if (!ac.removeDialogShown) {
            EditActivity.confirmRemove(ac, StickerView.this);
          }
          invalidate();
          return true;
        }

        // Mirrors the source horizontally about its centre into a new bitmap and reruns the hue
        // filter; canvasMatrix is unchanged, so the sticker flips in place.
        if (flipHit) {
          Bitmap bmp = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(),
              stickerBitmap.getConfig());
          Canvas canvas1 = new Canvas(bmp);
          Matrix flipMatrix = new Matrix();
          flipMatrix.postScale(-1, 1, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
          canvas1.setMatrix(flipMatrix);
          canvas1.drawBitmap(stickerBitmap, 0, 0, null);
          stickerBitmap = bmp;
          gpuImage.setImage(stickerBitmap);
          applyFilter();
        }

        //check if bottom resize area hit
        dX = touchPoint[0] - handlePoints[2][0];
        dY = touchPoint[1] - handlePoints[2][1];
        // 900 is 30 squared, so after dividing by the scale squared the edge handles react within
        // 30 screen pixels.
        nearBottom = (dX * dX + dY * dY) < 900 / (currentScale * currentScale);

        //check if right resize area hit
        dX = touchPoint[0] - handlePoints[1][0];
        dY = touchPoint[1] - handlePoints[1][1];
        nearRight = (dX * dX + dY * dY) < 900 / (currentScale * currentScale);

        //check if left resize area hit
        dX = touchPoint[0] - handlePoints[3][0];
        dY = touchPoint[1] - handlePoints[3][1];
        nearLeft = (dX * dX + dY * dY) < 900 / (currentScale * currentScale);

        //check if top resize area hit
        dX = touchPoint[0] - handlePoints[0][0];
        dY = touchPoint[1] - handlePoints[0][1];
        nearTop = (dX * dX + dY * dY) < 900 / (currentScale * currentScale);

        lastTouch.set(x, y);
        lastPoint.set(x, y);

        // From here touchPoint holds the screen-space centre, not the touch.
        touchPoint[0] = frame.centerX();
        touchPoint[1] = frame.centerY();

        canvasMatrix.mapPoints(touchPoint, touchPoint);

        // Starting angle for the rotate handle, so the first move rotates only by the change from
        // here.
        rotation = -angleBetween(x, y, touchPoint[0], touchPoint[1]);

        activePointerId = event.getPointerId(0);

        // Nothing was hit: deselect, notify, and return false so the rest of the gesture goes
        // elsewhere.
        if (!insideBounds && !scaling && !nearTop && !nearBottom && !nearLeft && !nearRight
            && !deleteHit && !rotateHit && !flipHit) {
          selected = false;
          editModeListener.onImageDeselected(StickerView.this);
          invalidate();
          return false;
        }

        // Makes this sticker the activity's selected image, clears any selected text, and stores
        // the index that deselectOthers returns.
        ImageSelectionCallback listener = ((ImageSelectionCallback) editModeListener);
        listener.activity.selectedTextView = null;
        listener.activity.selectedImageView = this;
        listener.activity.selectedIndex = EditActivity.deselectOthers(listener.activity);

        ((ImageSelectionCallback) editModeListener).activity.hideEffectPanel();

        selected = true;
        break;
      case MotionEvent.ACTION_MOVE:
        editModeListener.onImagePanelVisibilityChanged(false);
        // Factor is the finger's distance to the centre now over before: going from 100 to 120 px
        // scales by 1.2 about the centre.
        if (scaling) {
          float diagonal = (float) Math.sqrt((x - touchPoint[0]) * (x - touchPoint[0])
              + (y - touchPoint[1]) * (y - touchPoint[1]));
          float diagonal2 = (float) Math.sqrt((lastPoint.x - touchPoint[0]) * (lastPoint.x - touchPoint[0])
              + (lastPoint.y - touchPoint[1]) * (lastPoint.y - touchPoint[1]));
          float scalefactor = diagonal / diagonal2;
          currentScale = getScale();
          // Parsed as A || (B && C): scaling is free while bitmap width times scale is at least 5
          // / scale, and below that only growth is allowed. Width 100 at scale 0.2 gives 20 < 25,
          // so only factors above 1 apply.
          if ((stickerBitmap.getWidth() * currentScale >= 5 / currentScale) || (
              stickerBitmap.getWidth() * currentScale < 5 / currentScale) && scalefactor > 1) {
            canvasMatrix.postScale(scalefactor, scalefactor, touchPoint[0], touchPoint[1]);
            lastPoint.set(x, y);
            currentScale = getScale();
          } else {
            // A blocked shrink still redraws and consumes the event.
            invalidate();
            return true;
          }
        } else if (rotateHit) {
          float newRotation = -angleBetween(x, y, touchPoint[0], touchPoint[1]);
          canvasMatrix.getValues(matrixValues);
          // Whole-degree angle read through atan2 from matrix values 1 and 0 (MSKEW_X and
          // MSCALE_X).
          float desiredAngle = (float) (Math.round(Math.atan2(matrixValues[1], matrixValues[0]) * (180 / Math.PI)));
          // Already at a right angle with the finger under 4 degrees from the last applied angle:
          // nothing rotates and rotation is not updated, so the sticker holds until the finger
          // moves 4 degrees away.
          if ((desiredAngle == 0 || desiredAngle == 90 || desiredAngle == 180 || desiredAngle == -180 || desiredAngle == -90)
              && (Math.abs(rotation - newRotation) < 4)) {
            snapRotation = true;
          } else {
            // snap to the nearest right angle
            if (Math.abs(desiredAngle - rotation + newRotation) < 4) {
              newRotation = rotation - desiredAngle;
              snapRotation = true;
            } else if (Math.abs(90 - (desiredAngle - rotation + newRotation)) < 4) {
              newRotation = rotation + 90 - desiredAngle;
              snapRotation = true;
            } else if (Math.abs(180 - (desiredAngle - rotation + newRotation)) < 4) {
              newRotation = rotation + 180 - desiredAngle;
              snapRotation = true;
            } else if (Math.abs(-180 - (desiredAngle - rotation + newRotation)) < 4) {
              newRotation = rotation + -180 - desiredAngle;
              snapRotation = true;
            } else if (Math.abs(-90 - (desiredAngle - rotation + newRotation)) < 4) {
              newRotation = rotation + -90 - desiredAngle;
              snapRotation = true;
            } else {
              snapRotation = false;
            }
            // Rotates by the angle change about the screen-space centre and adds it to the running
            // total.
            canvasMatrix.postRotate(rotation - newRotation, touchPoint[0], touchPoint[1]);
            accumulatedRotation += rotation - newRotation;
            rotation = newRotation;
          }
        } else if (nearTop) {
          // bPoint is the fixed bottom midpoint and tPoint the dragged top midpoint, both in
          // screen coordinates; ratio is the finger's projected distance from bPoint over the
          // current length, so 240 px on a 200 px span gives 1.2.
          float[] bPoint = new float[2];
          float[] tPoint = new float[2];
          float[] cPoint = new float[2];

          bPoint[0] = frame.centerX();
          bPoint[1] = frame.bottom;

          tPoint[0] = bPoint[0];
          tPoint[1] = frame.top;

          cPoint[0] = bPoint[0];
          cPoint[1] = frame.centerY();

          canvasMatrix.mapPoints(bPoint);
          canvasMatrix.mapPoints(cPoint);
          canvasMatrix.mapPoints(tPoint);

          float ratio = (float) perpendicularRatio(bPoint, tPoint, new float[] {
              event.getX(),
              event.getY()
          });

          verticalScale += (1 - ratio);

          if (verticalScale < 1.5) {
            // Undoes the handle rotation about the centre so the axis lines up with screen y,
            // scales y about the fixed edge's unrotated position, then rotates back. bPoint is
            // unrotated the same way so the pivot sits in the unrotated frame.
            canvasMatrix.postRotate(-accumulatedRotation, cPoint[0], cPoint[1]);

            Matrix matrix = new Matrix();
            matrix.postRotate(-accumulatedRotation, cPoint[0], cPoint[1]);
            matrix.mapPoints(bPoint);

            canvasMatrix.postScale(1, ratio, bPoint[0], bPoint[1]);
            canvasMatrix.postRotate(accumulatedRotation, cPoint[0], cPoint[1]);
          } else {
            verticalScale = 1.5f;
          }
        } else if (nearBottom) {
          // Mirror of the top case: the top midpoint stays fixed while the bottom follows the
          // finger.
          float[] bPoint = new float[2];
          float[] tPoint = new float[2];
          float[] cPoint = new float[2];

          bPoint[0] = frame.centerX();
          bPoint[1] = frame.top;

          tPoint[0] = bPoint[0];
          tPoint[1] = frame.bottom;

          cPoint[0] = bPoint[0];
          cPoint[1] = frame.centerY();

          canvasMatrix.mapPoints(bPoint);
          canvasMatrix.mapPoints(cPoint);
          canvasMatrix.mapPoints(tPoint);

          float ratio = (float) perpendicularRatio(bPoint, tPoint, new float[] {
              event.getX(),
              event.getY()
          });

          verticalScale += (1 - ratio);

          if (verticalScale < 1.5) {
            canvasMatrix.postRotate(-accumulatedRotation, cPoint[0], cPoint[1]);

            Matrix matrix = new Matrix();
            matrix.postRotate(-accumulatedRotation, cPoint[0], cPoint[1]);
            matrix.mapPoints(bPoint);
            canvasMatrix.postScale(1, ratio, bPoint[0], bPoint[1]);
            canvasMatrix.postRotate(accumulatedRotation, cPoint[0], cPoint[1]);
          } else {
            verticalScale = 1.5f;
          }
        } else if (nearLeft) {
          // Horizontal counterpart: the right midpoint stays fixed and the stretch scales x.
          float[] bPoint = new float[2];
          float[] tPoint = new float[2];
          float[] cPoint = new float[2];

          bPoint[0] = frame.right;
          bPoint[1] = frame.centerY();

          tPoint[0] = frame.left;
          tPoint[1] = bPoint[1];

          cPoint[0] = frame.centerY();
          cPoint[1] = bPoint[1];

          canvasMatrix.mapPoints(bPoint);
          canvasMatrix.mapPoints(cPoint);
          canvasMatrix.mapPoints(tPoint);

          float ratio = (float) perpendicularRatio(bPoint, tPoint, new float[] {
              event.getX(),
              event.getY()
          });

          horizontalScale += (1 - ratio);

          if (horizontalScale < 1.5f) {
            canvasMatrix.postRotate(-accumulatedRotation, cPoint[0], cPoint[1]);

            Matrix matrix = new Matrix();
            matrix.postRotate(-accumulatedRotation, cPoint[0], cPoint[1]);
            matrix.mapPoints(bPoint);

            canvasMatrix.postScale(ratio, 1, bPoint[0], bPoint[1]);
            canvasMatrix.postRotate(accumulatedRotation, cPoint[0], cPoint[1]);
          } else {
            horizontalScale = 1.5f;
          }
        } else if (nearRight) {
          // Horizontal counterpart with the left midpoint fixed.
          float[] bPoint = new float[2];
          float[] tPoint = new float[2];
          float[] cPoint = new float[2];

          bPoint[0] = frame.left;
          bPoint[1] = frame.centerY();

          tPoint[0] = frame.right;
          tPoint[1] = bPoint[1];

          cPoint[0] = frame.centerY();
          cPoint[1] = bPoint[1];

          canvasMatrix.mapPoints(bPoint);
          canvasMatrix.mapPoints(cPoint);
          canvasMatrix.mapPoints(tPoint);

          float ratio = (float) perpendicularRatio(bPoint, tPoint, new float[] {
              event.getX(),
              event.getY()
          });

          horizontalScale += (1 - ratio);

          if (horizontalScale < 1.5f) {
            canvasMatrix.postRotate(-accumulatedRotation, cPoint[0], cPoint[1]);

            Matrix matrix = new Matrix();
            matrix.postRotate(-accumulatedRotation, cPoint[0], cPoint[1]);
            matrix.mapPoints(bPoint);

            canvasMatrix.postScale(ratio, 1, bPoint[0], bPoint[1]);
            canvasMatrix.postRotate(accumulatedRotation, cPoint[0], cPoint[1]);
          } else {
            horizontalScale = 1.5f;
          }
        } else {
          // Dragging needs the down to have landed in the interior; otherwise the move is
          // declined.
          if (!insideBounds) {
            invalidate();
            return false;
          }

          // Following the tracked pointer lets dragging continue with the remaining finger after
          // the first lifts.
          final int pointerIndex = event.findPointerIndex(activePointerId);

          // If the tracked pointer is absent from this event the move is skipped, but the view
          // still redraws.
          if (pointerIndex < 0 || pointerIndex >= event.getPointerCount()) {
            break;
          }
          float newX = event.getX(pointerIndex);
          float newY = event.getY(pointerIndex);
          // Translates by the screen delta since the last move of the tracked pointer.
          canvasMatrix.postTranslate(newX - lastTouch.x, newY - lastTouch.y);
          lastTouch.set(newX, newY);
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // When the tracked pointer lifts, tracking switches to whichever of indices 0 and 1
        // remains and lastTouch jumps to it, so the next delta starts from that finger rather than
        // jumping.
        final int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(actionIndex);
        if (pointerId == activePointerId) {
          final int newPointerIndex = actionIndex == 0 ? 1 : 0;
          if (newPointerIndex >= 0 && newPointerIndex < event.getPointerCount()) {
            lastTouch.set(event.getX(newPointerIndex), event.getY(newPointerIndex));
            activePointerId = event.getPointerId(newPointerIndex);
          }
        }
        break;
    }

    // Every event that reaches here is consumed and redraws.
    invalidate();
    return true;
  }

  /**
   * Records the translation (values 2 and 5) and scale (values 0 and 4) of matrix, and in pivot
   * where matrix sends the origin, which for a matrix without perspective is its translation.
   * canvasMatrix is not touched.
   */
  public void setMatrixRoot(Matrix matrix) {
    float[] values = new float[9];
    matrix.getValues(values);
    matrixTranslateX = values[2];
    values = new float[9];
    matrix.getValues(values);
    matrixTranslateY = values[5];
    values = new float[9];
    matrix.getValues(values);
    matrixScaleX = values[0];
    values = new float[9];
    matrix.getValues(values);
    matrixScaleY = values[4];
    pivot = new float[] { 0, 0 };
    matrix.mapPoints(pivot);
  }

  /**
   * All steps are appended to what canvasMatrix already holds, so a second call compounds with the
   * first. Traced from identity with a root matrix of scale 2 and translation (10,20), position
   * left and top 5 and width 300 over a 150-wide bitmap: the bitmap origin lands at (20,30), where
   * the root maps (5,5), and its width becomes 150 * 2 * 2 = 600, the 300 scaled by the root.
   */
  public void applyPosition(Position position, Matrix matrix) {
    if (this.position == null) {
      this.position = position;
    }
    float widthPercent = (position.right - position.left);
    float heightPercent = (position.bottom - position.top);
    float widthNormal = stickerBitmap.getWidth();
    float heightNormal = stickerBitmap.getHeight();

    //caculator scale with position
    float scaleX = (widthPercent) / widthNormal;
    float scaleY = (heightPercent) / heightNormal;

    // Set matrix root
    float[] values = new float[9];
    matrix.getValues(values);
    matrixTranslateX = values[2];
    values = new float[9];
    matrix.getValues(values);
    matrixTranslateY = values[5];
    values = new float[9];
    matrix.getValues(values);
    matrixScaleX = values[0];
    values = new float[9];
    matrix.getValues(values);
    matrixScaleY = values[4];

    // Translate to the position's top-left
    canvasMatrix.postTranslate(position.left, position.top);

    // Apply the root matrix translation
    canvasMatrix.postTranslate(matrixTranslateX, matrixTranslateY);

    // Apply the root matrix scale
    pivot = new float[] { 0, 0 };
    matrix.mapPoints(pivot);

    canvasMatrix.postScale(matrixScaleX, matrixScaleY, pivot[0], pivot[1]);

    // Scale to the position's size
    float[] centerXY = new float[] { position.left, position.top };
    matrix.mapPoints(centerXY);
    canvasMatrix.postScale(scaleX, scaleY, centerXY[0], centerXY[1]);

    invalidate();
  }

  //update  canvasMatrix
  public void setStickerBitmap(Bitmap newBitmap) {
    int width = newBitmap.getWidth();
    int height = newBitmap.getHeight();
    int oW = stickerBitmap.getWidth();
    int oH = stickerBitmap.getHeight();
    float scale;
    float oScale = (float) oW / oH;
    float dScale = (float) width / height;
    if ((oScale < 1) ? ((width > height) || !(oScale > dScale))
        : (width > height && !(oScale > dScale))) {
      scale = (float) oW / width;
    } else {
      scale = (float) oH / height;
    }

    canvasMatrix.preScale(scale, scale);
    stickerBitmap = newBitmap;
    updateBounds();
    applyFilter();
  }

  public Bitmap getStickerBitmap() {
    return stickerBitmap;
  }

  public Matrix getCanvasMatrix() {
    return canvasMatrix;
  }

  /**
   * A lock turns the border red, hides the handles and makes onTouchEvent refuse touches.
   */
  public void setLock(boolean a) {
    isLock = a;
    invalidate();
  }

  public boolean getLock() {
    return isLock;
  }

  public void setEditModeListener(EditModeListener editModeListener) {
    this.editModeListener = editModeListener;
  }

  public float getAlphaPaint() {
    return bitmapAlpha;
  }

  /**
   * An alpha of 0 also hides the handles in onDraw.
   */
  public void setBitmapAlpha(int alpha) {
    this.bitmapAlpha = alpha;
    invalidate();
  }

  /**
   * Stored as a float, but applyFilter truncates it to an integer percent.
   */
  public void setHue(int lValue) {
    this.hue = lValue;
    applyFilter();
    invalidate();
  }

  public float getHue() {
    return hue;
  }

  /**
   * Does not invalidate; the change shows on the next draw.
   */
  public void setHide(boolean a) {
    isHide = a;
  }

  public void setImageTemplateDefault(ImageTemplate imageTemplate) {
    this.imageTemplate = imageTemplate;
  }

  public ImageTemplate getImageTemplate() {
    return imageTemplate;
  }

  public long getIdTemplate() {
    return idTemplate;
  }

  public String getPathBitmap() {
    return pathBitmap;
  }

  public void setPath(String path) {
    pathBitmap = path;
  }

  /**
   * Nine values in Matrix.getValues order, comma-separated with no trailing comma; identity gives
   * 1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0.
   */
  public String getMatrixString() {
    float[] m = new float[9];
    canvasMatrix.getValues(m);
    String s = "";
    for (int i = 0; i < 9; i++) {
      s = s + m[i];
      if (i != 8) {
        s = s + ",";
      }
    }
    return s;
  }

  /**
   * Length of the matrix's first column, so rotation leaves it unchanged: scale 2 rotated 90
   * degrees gives scaleX 0 and skewY 2, hence 2. Axis stretches show up only through their x
   * component.
   */
  public float getScale() {
    canvasMatrix.getValues(scaleValues);
    final float scaleX = scaleValues[Matrix.MSCALE_X];
    final float skewY = scaleValues[Matrix.MSKEW_Y];
    return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
  }

  /**
   * Scales about the primary pointer's last position with no lower limit, independent of the size
   * check in ACTION_MOVE.
   */
  public class ScaleListener extends
      ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override public boolean onScale(ScaleGestureDetector detector) {
      canvasMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
          touchX, touchY);
      return true;
    }
  }

  public class GestureListener extends
      GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // onScroll reports distance as previous minus current, so negating it gives the finger's
      // displacement.
      canvasMatrix.postTranslate(-distanceX, -distanceY);
      return true;
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
      return super.onDoubleTap(e);
    }
  }

  /**
   * onImagePanelVisibilityChanged gets false on every move and true on every up; onImageDeselected
   * is called when a down hits nothing.
   */
  public interface EditModeListener {
    void onImagePanelVisibilityChanged(boolean visible);

    void onImageDeselected(StickerView sticker);
  }
}
