// Stand-in for the app's ad settings of its ad library: holds the ad unit ids the config
// delivers and hands them back. The ad service itself is not rebuilt here.
package app.ads.mobile.manager;

import android.content.Context;

public class AdConfig {

    private static AdConfig instance;

    public String bannerId;
    public String interstitialId;
    public String videoId;
    public String nativeId;

    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public String getBannerUnit(Context context) {
        return bannerId;
    }

    public String getVideoUnit(Context context) {
        return videoId;
    }

    /** The unit of the native ad slots (home slider, editor). */
    public String getAdId(Context context) {
        return nativeId;
    }

    /** The unit of the sponsored slot under the size list. */
    public String getSetting(Context context) {
        return nativeId;
    }
}
