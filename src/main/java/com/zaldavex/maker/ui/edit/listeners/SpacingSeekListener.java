/*
 * Applies user drags of a seek bar to the selected text's letter spacing and redraws the text.
 */
package com.zaldavex.maker.ui.edit.listeners;

import android.widget.SeekBar;

import com.zaldavex.maker.ui.edit.EditActivity;

public class SpacingSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    public final EditActivity activity;
    
    public SpacingSeekListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code rather than by the user are ignored, and so are drags while no text
        // is selected.
        if (!fromUser) return;
        if (activity.selectedTextView == null) return;
        
        // The float from fromPercent with bounds 0 and 1.5 is passed as is. Truncating it to int
        // would collapse nearly every setting to 0 or 1.
        activity.selectedTextView.getAutoResizeTextView().setSpacing(
            activity.fromPercent(progress, 0F, 1.5F)
        );
        activity.selectedTextView.invalidate();
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
