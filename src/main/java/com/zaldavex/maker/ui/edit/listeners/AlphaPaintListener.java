/*
 * Passes an integer control value to pipView's paint alpha after converting it with fromPercent
 * over 0 to 255 and truncating to int.
 */
package com.zaldavex.maker.ui.edit.listeners;

import com.zaldavex.maker.ui.edit.EditActivity;
import app.cover.maker.helper.IntValueListener;

public class AlphaPaintListener extends IntValueListener {
    
    public final EditActivity activity;
    
    public AlphaPaintListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onValueChanged(int alpha) {
        // There is no null check, so pipView must already exist whenever this fires.
        activity.pipView.setAlphaPaint((int) activity.fromPercent(alpha, 0F, 255F));
    }
}
