/*
 * Resizes each image view that the native ad's media view adds as a child to a 16:9 box as wide as
 * the screen, minus both side margins when the fragment has a custom layout, and crops the image
 * to fill it. Removed children are ignored.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cover.maker.heart.crown.photo.editor.R;

public class AdHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    public final AdsFragment fragment;

    public AdHierarchyListener(AdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof ImageView) {
            ImageView ima = (ImageView) child;
            int marginLeft = 0;
            if (this.fragment.layoutResId != 0) {
                marginLeft = ((int) this.fragment.getResources().getDimension(R.dimen.home2_marginleft)) * 2;
            }
            // 16:9 height for the usable screen width
            int h = (int) (9 * ((this.fragment.getResources().getDisplayMetrics().widthPixels - marginLeft)) / 16F);
            // Example: a 1080-pixel-wide screen with no custom layout gives 9*1080/16 = 607.5,
            // which is truncated to 607.
            ima.getLayoutParams().height = h;
            ima.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ima.requestLayout();
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

    }

}
