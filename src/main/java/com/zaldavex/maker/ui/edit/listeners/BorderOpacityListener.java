/*
 * Sets the selected text's border opacity from an integer control value, then redraws the text.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import app.cover.maker.helper.IntValueListener;

public class BorderOpacityListener extends IntValueListener {
    
    public final EditActivity activity;
    
    public BorderOpacityListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onValueChanged(int opacity) {
        if (activity.selectedTextView != null) {
            // The fromPercent result over 0 to 255 is passed as is, without the int cast the other
            // alpha listeners apply.
            activity.selectedTextView.getAutoResizeTextView().setOpacityBorder(activity.fromPercent(opacity, 0F, 255F));
            activity.selectedTextView.invalidate();
        }
    }
}
