/*
 * Sets the opacity of the selected text view from an integer control value.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import app.cover.maker.helper.IntValueListener;

public class OpacityListener extends IntValueListener {
    
    public final EditActivity activity;
    
    public OpacityListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onValueChanged(int opacity) {
        if (activity.selectedTextView != null) {
            // Applies the value converted over 0 to 255 and truncated, calling setOpacity on the
            // outer view rather than the inner text. No invalidate is issued here.
            activity.selectedTextView.setOpacity((int) activity.fromPercent(opacity, 0F, 255F));
        }
    }
}
