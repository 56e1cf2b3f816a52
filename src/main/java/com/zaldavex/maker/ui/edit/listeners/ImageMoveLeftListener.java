/*
 * Nudges the selected image left while its long-press button repeats.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.widget.ButtonLongPress;

public class ImageMoveLeftListener implements ButtonLongPress.LongPressListener {
    
    public final EditActivity activity;
    
    public ImageMoveLeftListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRepeat() {
        // Each repeat subtracts sizeStep from x after the existing matrix. For example, a step of
        // 4 repeated 3 times moves the image 12 pixels left.
        if (activity.selectedImageView != null) {
            activity.selectedImageView.canvasMatrix.postTranslate(-activity.sizeStep, 0);
            activity.selectedImageView.invalidate();
        }
    }
    
    /**
     * The release needs no work, because every repeat has already applied its own move.
     */
    @Override
    public void onRelease() {
    }
}
