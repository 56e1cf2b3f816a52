// Stand-in for the app's rewarded-video manager of an ad service that is not rebuilt here:
// it keeps the unit id; load() asks nothing of anyone and no video ever shows.
package app.ads.mobile.manager;

import android.content.Context;

public class VideoAdManager {

    private static VideoAdManager instance;

    public String adUnitId;

    private VideoAdManager() {
    }

    public static synchronized VideoAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    public void load() {
    }
}
