/*
 * Reacts to an image sticker entering or leaving edit mode by updating the editor's selection
 * state and panels. Showing the panel makes the image the active layer, clears any text selection
 * and syncs the opacity and hue bars. Hiding it closes the image footer and the layer panel.
 * Deselecting clears the image selection and the layer highlight.
 */
package com.zaldavex.maker.ui.edit.listeners;

import android.view.View;

import app.ui.callout.StickerView;
import com.zaldavex.maker.ui.edit.EditActivity;

public class ImageSelectionCallback implements StickerView.EditModeListener {
    
    public final EditActivity activity;
    
    public ImageSelectionCallback(EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onImagePanelVisibilityChanged(boolean visible) {
        if (visible) {
            // Clearing the text selection keeps the text listeners from acting while an image is
            // active.
            activity.selectedTextView = null;
            activity.layerAdapter.selectLayer(activity.selectedIndex);
            activity.showImageFooter();
            
            if (activity.selectedImageView != null) {
                // The opacity bar is read back from getAlphaPaint with bounds 0 to 255, but the
                // hue bar uses bounds 0 to 100. These bars are skipped when no image is set.
                activity.imageOpacitySeek.setProgress(
                    (int) activity.toPercent(activity.selectedImageView.getAlphaPaint(), 0F, 255F)
                );
                activity.hueSeek.setProgress(
                    (int) activity.toPercent(activity.selectedImageView.getHue(), 0F, 100F)
                );
            }
            activity.updateLockButton();
            
            activity.optionLayer.setVisibility(View.VISIBLE);
            activity.moreOptionButton.setVisibility(View.VISIBLE);
            // The lock layer stays invisible while image options show.
            activity.lockLayer.setVisibility(View.INVISIBLE);
        } else {
            // The hide branch leaves selectedImageView set. Only onImageDeselected clears it.
            EditActivity.closeImageFooter(activity);
            activity.optionLayer.setVisibility(View.INVISIBLE);
            activity.moreOptionButton.setVisibility(View.INVISIBLE);
            activity.hideLayerPanel();
        }
    }
    
    @Override
    public void onImageDeselected(StickerView sticker) {
        // Passing -1 clears the highlighted row in the layer list. Nulling the image stops the
        // image listeners from applying changes.
        activity.layerAdapter.selectLayer(-1);
        activity.selectedImageView = null;
        activity.hideImageFooter();
        activity.optionLayer.setVisibility(View.INVISIBLE);
        activity.moreOptionButton.setVisibility(View.INVISIBLE);
    }
}
