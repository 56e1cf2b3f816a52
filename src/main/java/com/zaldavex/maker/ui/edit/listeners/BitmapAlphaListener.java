/*
 * Applies an integer control value as the bitmap alpha of the currently selected image view.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import app.cover.maker.helper.IntValueListener;

public class BitmapAlphaListener extends IntValueListener {
    
    public final EditActivity activity;
    
    public BitmapAlphaListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onValueChanged(int alpha) {
        // Does nothing when no image is selected. The converted value (bounds 0 and 255) is
        // truncated to int.
        if (activity.selectedImageView != null) {
            activity.selectedImageView.setBitmapAlpha((int) activity.fromPercent(alpha, 0F, 255F));
        }
    }
}
