/*
 * Fragment that shows an ad from the ad network. It inflates the layout given in the "layout"
 * argument, or a default one. It then stores the placeholder, banner frame and native ad view in
 * fields and asks AdHelper to load an ad for the id from AdConfig. The fields are set before the
 * load starts because AdsViewCallback fills these views when an ad arrives.
 */
package app.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.base.RemovableFragment;

import cover.maker.heart.crown.photo.editor.R;

import app.ads.mobile.manager.AdConfig;
import app.ads.mobile.manager.AdHelper;

public class AdsFragment extends RemovableFragment {

    public UnifiedNativeAdView nativeAdView;

    public FrameLayout adFrame;

    public View placeholderView;
    /**
     * 0 means no custom layout: the default layout is inflated and the 16:9 image sizing uses no
     * side margin.
     */
    public int layoutResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getArguments();
        if (params != null) {
            layoutResId = params.getInt("layout", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(this.layoutResId == 0 ? R.layout.ads_fragment : this.layoutResId, container, false);
        placeholderView = v.findViewById(R.id.fmlNativeAds);
        adFrame = v.findViewById(R.id.bannerAds);
        nativeAdView = v.findViewById(R.id.tnaRoot);
        getArguments().getInt("index");
        String adId = AdConfig.getInstance().getAdId(getContext());
        AdHelper.loadAd(getContext(), adId, new AdsViewCallback(this));
        return v;
    }
}
