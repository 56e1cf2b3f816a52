/*
 * Puts a loaded ad into an AdsFragment's views. A banner AdView is detached from any earlier
 * parent, added to the banner frame and sent a fresh request, and the native placeholder is
 * hidden. A UnifiedNativeAd is bound asset by asset into the fragment's native ad view, which is
 * shown in the placeholder while the banner frame is hidden. Null and other object types change
 * nothing.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import cover.maker.heart.crown.photo.editor.R;

import app.ads.mobile.manager.AdLoadListener;

public class AdsViewCallback implements AdLoadListener {

    public final AdsFragment fragment;

    public AdsViewCallback(AdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded(Object ad) {
        if (ad == null) {
            return;
        }
        if (ad instanceof com.google.android.gms.ads.AdView) {
            com.google.android.gms.ads.AdView admobBanner = (com.google.android.gms.ads.AdView) ad;
            // A view can have only one parent, and addView throws IllegalStateException if the
            // banner is still attached to another one.
            if (admobBanner.getParent() != null) {
                ViewGroup parent = (ViewGroup) admobBanner.getParent();
                parent.removeView(admobBanner);
            }
            this.fragment.adFrame.addView(admobBanner);
            // The request is built and sent after the banner is in the frame, so every time a
            // banner is placed it loads a new ad.
            admobBanner.loadAd(new AdRequest.Builder().build());
            this.fragment.adFrame.setVisibility(View.VISIBLE);
            this.fragment.placeholderView.setVisibility(View.GONE);
        }
        if (ad instanceof UnifiedNativeAd) {
            UnifiedNativeAd admobNative = (UnifiedNativeAd) ad;
            UnifiedNativeAdView aav = this.fragment.nativeAdView;
            VideoController vc = admobNative.getVideoController();
            // The video controller reports its lifecycle events to an AdVideoCallback for this
            // fragment.
            vc.setVideoLifecycleCallbacks(new AdVideoCallback(this.fragment));
            MediaView videoView = aav.findViewById(R.id.ad_media);
            aav.setMediaView(videoView);
            // Image children that the media view adds later are sized to 16:9 by this listener,
            // since they do not exist yet at bind time.
            videoView.setOnHierarchyChangeListener(new AdHierarchyListener(this.fragment));
            // Each asset view is registered with the native ad view before setNativeAd, so the SDK
            // knows which views belong to the ad when it is attached.
            aav.setHeadlineView(aav.findViewById(R.id.ad_headline));
            aav.setBodyView(aav.findViewById(R.id.ad_body));
            aav.setCallToActionView(aav.findViewById(R.id.ad_call_to_action));
            aav.setIconView(aav.findViewById(R.id.ad_app_icon));
            aav.setPriceView(aav.findViewById(R.id.ad_price));
            aav.setStarRatingView(aav.findViewById(R.id.ad_stars));
            aav.setStoreView(aav.findViewById(R.id.ad_store));
            aav.setAdvertiserView(aav.findViewById(R.id.ad_advertiser));
            ((TextView) aav.getHeadlineView()).setText(admobNative.getHeadline());
            ((TextView) aav.getBodyView()).setText(admobNative.getBody());
            ((Button) aav.getCallToActionView()).setText(admobNative.getCallToAction());
            // A missing icon uses GONE so it takes no space, while a missing price, store, rating
            // or advertiser below uses INVISIBLE and keeps its place in the layout.
            if (admobNative.getIcon() == null) {
                aav.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) aav.getIconView()).setImageDrawable(admobNative.getIcon().getDrawable());
                aav.getIconView().setVisibility(View.VISIBLE);
            }
            if (admobNative.getPrice() == null) {
                aav.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                aav.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) aav.getPriceView()).setText(admobNative.getPrice());
            }
            if (admobNative.getStore() == null) {
                aav.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                aav.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) aav.getStoreView()).setText(admobNative.getStore());
            }
            if (admobNative.getStarRating() == null) {
                aav.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) aav.getStarRatingView()).setRating(admobNative.getStarRating().floatValue());
                aav.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (admobNative.getAdvertiser() == null) {
                aav.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) aav.getAdvertiserView()).setText(admobNative.getAdvertiser());
                aav.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            // setNativeAd comes last, after every asset view is registered and filled, and ties
            // the ad to this view.
            aav.setNativeAd(admobNative);
            // Native and banner ads share the fragment, so only one of the two containers is
            // visible at a time.
            this.fragment.adFrame.setVisibility(View.GONE);
            this.fragment.placeholderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdClosed() {

    }
}
