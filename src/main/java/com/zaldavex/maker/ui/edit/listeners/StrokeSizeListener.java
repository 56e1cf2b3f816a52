/*
 * Converts an integer control value into the selected text's stroke size and redraws the text.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import app.cover.maker.helper.IntValueListener;

public class StrokeSizeListener extends IntValueListener {
    
    public final EditActivity activity;
    
    public StrokeSizeListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onValueChanged(int size) {
        if (activity.selectedTextView != null) {
            // Bounds 0 to 50 go to fromPercent, and the float result is kept. With no text
            // selected, nothing changes.
            activity.selectedTextView.getAutoResizeTextView().setSizeStroke(
                activity.fromPercent(size, 0F, 50F)
            );
            activity.selectedTextView.invalidate();
        }
    }
}
