// Stand-in for Google Mobile Ads' NativeAd, here only for its Image type (a native ad's icon).
// The ad service is not rebuilt here and no ad ever loads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
