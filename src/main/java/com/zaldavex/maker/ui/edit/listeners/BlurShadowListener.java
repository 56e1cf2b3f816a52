/*
 * Sends a blur level to the selected text's shadow and redraws that text.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import app.cover.maker.helper.IntValueListener;

public class BlurShadowListener extends IntValueListener {
    
    public final EditActivity activity;
    
    public BlurShadowListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onValueChanged(int blurLevel) {
        if (activity.selectedTextView != null) {
            // The level is passed on exactly as received, with no fromPercent conversion, unlike
            // the alpha listeners.
            activity.selectedTextView.getAutoResizeTextView().setBlurShadow(blurLevel);
            // Invalidating the outer view is what makes the new shadow appear on screen.
            activity.selectedTextView.invalidate();
        }
    }
}
