/*
 * Nudges the selected image downward while its long-press button repeats.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import com.zaldavex.maker.widget.ButtonLongPress;

public class ImageMoveDownListener implements ButtonLongPress.LongPressListener {
    
    public final EditActivity activity;
    
    public ImageMoveDownListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRepeat() {
        // Each repeat adds sizeStep to y through postTranslate, applied after the existing
        // transform. With sizeStep 5, ten repeats move the image 50 pixels.
        if (activity.selectedImageView != null) {
            activity.selectedImageView.canvasMatrix.postTranslate(0, activity.sizeStep);
            activity.selectedImageView.invalidate();
        }
    }
    
    /**
     * Nothing needs finishing on release, because each repeat has already moved and redrawn the
     * image.
     */
    @Override
    public void onRelease() {
    }
}
