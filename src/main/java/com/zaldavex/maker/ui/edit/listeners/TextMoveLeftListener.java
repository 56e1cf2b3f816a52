/*
 * Nudges the selected text left while its long-press button repeats.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.widget.ButtonLongPress;

public class TextMoveLeftListener implements ButtonLongPress.LongPressListener {
    
    public final EditActivity activity;
    
    public TextMoveLeftListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRepeat() {
        // Each repeat subtracts sizeStep from x after the current transform. With a step of 4,
        // three repeats move the text 12 pixels left.
        if (activity.selectedTextView != null) {
            activity.selectedTextView.canvasMatrix.postTranslate(-activity.sizeStep, 0);
            activity.selectedTextView.invalidate();
        }
    }
    
    /**
     * The release needs no work, because every repeat has already applied its own move.
     */
    @Override
    public void onRelease() {
    }
}
