/*
 * Toggles the horizontal scroll hint icons according to the scroll offset of the watched view.
 */
package com.zaldavex.maker.ui.edit.listeners;

import android.view.View;

import com.zaldavex.maker.ui.edit.EditActivity;

public class ScrollVisibilityListener implements View.OnScrollChangeListener {
    
    public final EditActivity activity;
    
    public ScrollVisibilityListener(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only an offset of exactly 0 shows the right icon, with the left icon hidden. Any other
        // offset, even 1 pixel, hides both. Vertical scroll values are ignored.
        if (scrollX == 0) {
            activity.scrollLeftIcon.setVisibility(View.INVISIBLE);
            activity.scrollRightIcon.setVisibility(View.VISIBLE);
        } else {
            activity.scrollLeftIcon.setVisibility(View.INVISIBLE);
            activity.scrollRightIcon.setVisibility(View.INVISIBLE);
        }
    }
}
