/*
 * Keeps the editor's text selection state and panels in step with a callout view. Selecting makes
 * the callout the only selection and records its index. Showing its panel opens the text footer,
 * highlights the layer, matches the font list and syncs every control to the text. Deselecting or
 * hiding the panel closes the footers and hides the option buttons.
 */
package com.zaldavex.maker.ui.edit.listeners;

import android.view.View;

import app.adapter.BackgroundAdapter;
import app.adapter.FontAdapter;
import app.ui.callout.CalloutView;
import com.zaldavex.maker.ui.edit.EditActivity;

public class TextSelectionCallback implements CalloutView.CalloutListener {
    
    public final EditActivity activity;
    
    public TextSelectionCallback(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTextSelected(CalloutView callout) {
        // Text and image selections are mutually exclusive. The index returned by deselectOthers
        // is later used to highlight the matching row in the layer list.
        activity.selectedTextView = callout;
        activity.selectedImageView = null;
        activity.selectedIndex = EditActivity.deselectOthers(activity);
    }
    
    @Override
    public void onTextDeselected(CalloutView callout) {
        // The layer highlight is cleared with -1, and the text reference is dropped so that the
        // text listeners stop applying changes.
        EditActivity.closeTextFooter(activity);
        activity.layerAdapter.selectLayer(-1);
        activity.selectedTextView = null;
        activity.optionLayer.setVisibility(View.INVISIBLE);
        activity.moreOptionButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onPanelVisibilityChanged(boolean visible) {
        if (visible) {
            activity.optionLayer.setVisibility(View.VISIBLE);
            activity.moreOptionButton.setVisibility(View.VISIBLE);
            
            activity.showTextFooter();
            activity.selectedImageView = null;
            // This relies on selectedIndex having been set when the text was selected.
            activity.layerAdapter.selectLayer(activity.selectedIndex);
            
            if (activity.selectedTextView != null) {
                // The adapter and the font name are copied into locals before the thread starts.
                // The background task therefore never reads selectedTextView, which may become
                // null after this returns.
                FontAdapter fontAdapter = activity.fontAdapter;
                String fontName = activity.selectedTextView.getFontName();
                new Thread(() -> fontAdapter.selectFont(fontName)).start();
            }
            
            // These refresh the alignment buttons, style buttons, seek bars and lock button from
            // the current selection before the background-specific controls are adjusted below.
            activity.updateAlignButtons();
            activity.updateStyleButtons();
            activity.updateSeekBars();
            activity.updateLockButton();
            
            if (activity.selectedTextView != null) {
                // The alpha is read with bounds 0 to 255 and truncated to int for the progress
                // value.
                activity.backgroundOpacitySeek.setProgress(
                    (int) activity.toPercent(
                        activity.selectedTextView.getAutoResizeTextView().getAlphaBackground(), 
                        0F, 255F
                    )
                );
                // Passing -1 leaves no color swatch selected.
                activity.backgroundColorAdapter.setSelectedPosition(-1);
                // remember the old selection, clear it and refresh both items
                BackgroundAdapter backgroundAdapter = activity.backgroundAdapter;
                backgroundAdapter.lastPosition = backgroundAdapter.selectedPosition;
                // lastPosition must be saved first, because clearing selectedPosition would
                // otherwise lose the item that still needs redrawing.
                backgroundAdapter.selectedPosition = -1;
                backgroundAdapter.notifyItemChanged(-1);
                backgroundAdapter.notifyItemChanged(backgroundAdapter.lastPosition);
            }
            activity.updateLockButton();
        } else {
            // The layer panel closes as the text footer hides, so no stale text tools stay on
            // screen.
            EditActivity.closeLayerPanel(activity);
            activity.hideTextFooter();
            activity.optionLayer.setVisibility(View.INVISIBLE);
            activity.moreOptionButton.setVisibility(View.INVISIBLE);
        }
    }
}
