/*
 * Receives video lifecycle events for a native ad's video, registered by AdsViewCallback.
 */
package app.ads;

import com.google.android.gms.ads.VideoController;

public class AdVideoCallback extends VideoController.VideoLifecycleCallbacks {

    public AdVideoCallback(AdsFragment fragment) {
    }

    @Override
    public void onVideoEnd() {
    }
}
