// Stand-in for Google Mobile Ads' UnifiedNativeAd: the assets of a loaded native ad. The ad
// service is not rebuilt here, so no instance is ever made; only the getters the app reads.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {

    public abstract VideoController getVideoController();

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract NativeAd.Image getIcon();
}
