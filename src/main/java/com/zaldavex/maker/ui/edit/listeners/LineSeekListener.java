/*
 * Turns line-control drags into the selected text's line value and redraws the text, refreshing
 * its background when a bitmap is present.
 */
package com.zaldavex.maker.ui.edit.listeners;

import android.widget.SeekBar;

import com.zaldavex.maker.ui.edit.EditActivity;

public class LineSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    public final EditActivity activity;
    
    public LineSeekListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Progress set from code, such as when the bar is synced to a selection, returns here and
        // never writes back into the text.
        if (!fromUser) return;
        
        if (activity.selectedTextView != null) {
            // Uses fromPercent with bounds -20 and 100, so the value can go negative. The float is
            // kept without truncation.
            activity.selectedTextView.getAutoResizeTextView().setLine(
                activity.fromPercent(value, -20F, 100F)
            );
            if (activity.selectedTextView.getAutoResizeTextView().getBackgroundBitmap() != null) {
                // The background is rebuilt only when the text has a bitmap, so that it follows
                // the new line value.
                activity.selectedTextView.updateBackground();
            }
            activity.selectedTextView.invalidate();
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
