// Stand-in for the app's ad library, which loads and shows ads of an ad service that is not
// rebuilt here: no ad is ever shown, no listener is told an ad loaded, and every "show an ad,
// then ..." runs its action at once.
package app.ads.mobile.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdHelper {

    public static void initAds(Context context, String bannerUnit) {
    }

    /** Loads an ad of the given unit for the listener: none ever arrives. */
    public static void loadAd(Context context, String unitId, AdLoadListener listener) {
    }

    /** Fills the container with an ad of the given layout: it stays as it is. */
    public static void loadAd(Context context, View container, int layout, String unitId) {
    }

    /** Fills the container with a native ad: it stays as it is and the listener is not told. */
    public static void loadNativeAd(Context context, ViewGroup container, int layout, String unitId,
                                    AdListener listener, boolean large) {
    }

    public static void showAdThen(Activity activity, Runnable action) {
        action.run();
    }

    public static void showInterstitial(Activity activity, Runnable action) {
        action.run();
    }
}
