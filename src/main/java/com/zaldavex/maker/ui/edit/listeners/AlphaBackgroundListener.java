/*
 * Forwards an integer control value to the selected text's background alpha. The value goes
 * through fromPercent with bounds 0 and 255 and is truncated to int. When the text also has a
 * background bitmap, the bitmap is re-applied through the activity.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import app.cover.maker.helper.IntValueListener;

public class AlphaBackgroundListener extends IntValueListener {
    
    public final EditActivity activity;
    
    public AlphaBackgroundListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onValueChanged(int alpha) {
        // With no text selected the value is dropped. The cast truncates toward zero.
        if (activity.selectedTextView != null) {
            activity.selectedTextView.getAutoResizeTextView().setAlphaBackground(
                (int) activity.fromPercent(alpha, 0F, 255F)
            );
            
            // The bitmap is handed back to applyBackgroundBitmap after the alpha is set. Without a
            // bitmap, only the alpha setter runs.
            if (activity.selectedTextView.getAutoResizeTextView().getBackgroundBitmap() != null) {
                activity.applyBackgroundBitmap(activity.selectedTextView.getAutoResizeTextView().getBackgroundBitmap());
            }
        }
    }
}
