/*
 * Turns a held finger into repeated calls. On press, onRepeat runs once at once, then a
 * self-reposting Runnable on the main-thread Handler calls it again every 100 ms. Lifting or
 * cancelling stops the loop and calls onRelease once. Detaching also stops the loop. With no
 * listener set, touches get the normal image view handling.
 */
package com.zaldavex.maker.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An arrow button that acts while held: onRepeat() at once on press and then every
 * REPEAT_DELAY ms, onRelease() when the finger lifts or the gesture is cancelled.
 */
public class ButtonLongPress extends AppCompatImageView {
    private static final long REPEAT_DELAY = 100;

    /**
     * Tied to the main looper, so onRepeat always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LongPressListener listener;

    /**
     * Each run calls onRepeat and then posts itself again. The loop continues until
     * removeCallbacks removes it.
     */
    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            listener.onRepeat();
            handler.postDelayed(this, REPEAT_DELAY);
        }
    };

    public ButtonLongPress(Context context) {
        super(context);
    }

    public ButtonLongPress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonLongPress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickListener(LongPressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // Any pending run is cleared first, so a second ACTION_DOWN cannot start a second,
                // overlapping loop.
                handler.removeCallbacks(repeater);
                // Runs directly rather than posting. The first onRepeat happens at press time and
                // the next one 100 ms later.
                repeater.run();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // Callbacks are removed before onRelease, so no onRepeat can follow the release.
                handler.removeCallbacks(repeater);
                listener.onRelease();
                return true;
        }
        // Moves and extra pointers are consumed too, so this view keeps the whole gesture.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop once the view leaves the window; otherwise the Handler would keep calling
        // the listener.
        handler.removeCallbacks(repeater);
        super.onDetachedFromWindow();
    }

    public interface LongPressListener {
        void onRepeat();

        void onRelease();
    }
}
