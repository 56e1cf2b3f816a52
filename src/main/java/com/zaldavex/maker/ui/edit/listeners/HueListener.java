/*
 * Applies an integer control value directly as the hue of the selected image view.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import app.cover.maker.helper.IntValueListener;

public class HueListener extends IntValueListener {
    
    public final EditActivity activity;
    
    public HueListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onValueChanged(int hue) {
        // The hue is not converted. When no image is selected, the call is skipped.
        if (activity.selectedImageView != null) {
            activity.selectedImageView.setHue(hue);
        }
    }
}
