/*
 * Nudges the selected image upward while its long-press button repeats.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.widget.ButtonLongPress;

public class ImageMoveUpListener implements ButtonLongPress.LongPressListener {
    
    public final EditActivity activity;
    
    public ImageMoveUpListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRepeat() {
        // Each repeat subtracts sizeStep from y after the current transform. With sizeStep 5, four
        // repeats lift the image 20 pixels.
        if (activity.selectedImageView != null) {
            activity.selectedImageView.canvasMatrix.postTranslate(0, -activity.sizeStep);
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
