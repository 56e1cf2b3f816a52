/*
 * Sets the selected text's shadow opacity and redraws the text.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import app.cover.maker.helper.IntValueListener;

public class ShadowOpacityListener extends IntValueListener {
    
    public final EditActivity activity;
    
    public ShadowOpacityListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onValueChanged(int opacity) {
        if (activity.selectedTextView != null) {
            // The raw value goes straight to setOpacityShadow with no fromPercent conversion,
            // unlike the border and background opacity listeners.
            activity.selectedTextView.getAutoResizeTextView().setOpacityShadow(opacity);
            activity.selectedTextView.invalidate();
        }
    }
}
