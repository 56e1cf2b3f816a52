/*
 * Nudges the selected text upward while its long-press button repeats.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.widget.ButtonLongPress;

public class TextMoveUpListener implements ButtonLongPress.LongPressListener {
    
    public final EditActivity activity;
    
    public TextMoveUpListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRepeat() {
        // Each repeat subtracts sizeStep from y after the existing transform. With sizeStep 5,
        // four repeats lift the text 20 pixels.
        if (activity.selectedTextView != null) {
            activity.selectedTextView.canvasMatrix.postTranslate(0, -activity.sizeStep);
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
