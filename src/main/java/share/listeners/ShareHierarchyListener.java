/*
 * Watches a view group for added children and, when the new child is an ImageView, switches it to
 * center-crop scaling and asks for a new layout. Removed children are ignored, and the stored
 * activity is not read by any of the shown methods.
 */
package share.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldavex.maker.ui.share.SaveAndShareActivity;

public class ShareHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    public final SaveAndShareActivity activity;

    public ShareHierarchyListener(SaveAndShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof ImageView) {
            ImageView adView = (ImageView)child;
            adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The scale type only shows on screen after the view is laid out again.
            adView.requestLayout();
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {}
}
