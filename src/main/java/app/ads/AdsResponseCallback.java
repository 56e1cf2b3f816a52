package app.ads;

import com.zaldavex.maker.model.Ads;
import com.zaldavex.maker.model.AdsResponse;

import java.util.ArrayList;

import l.b_2;
import l.d0;
import l.d_2;

/**
 * Picks one house ad from the response and binds it to the owner fragment.
 */
public class AdsResponseCallback implements d_2<AdsResponse> {

    public final MyAdsFragment owner;

    public AdsResponseCallback(MyAdsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(b_2<AdsResponse> call, d0<AdsResponse> response) {
        AdsResponse ads = response.b;
        // A missing body or list shows nothing.
        if (ads != null) {
            ArrayList<Ads> list = ads.getArrayAds();
            if (list == null) {
                return;
            }
            String thisPackage = this.owner.hostActivity.getPackageName();
            // Only lists of one or two entries are shown. A single entry is shown even if it
            // promotes this app, and three or more show nothing.
            if (list.size() == 1) {
                MyAdsFragment.bindAdView(this.owner, list.get(0));
            } else if (list.size() == 2) {
                // Skip the ad that promotes this app itself
                if (list.get(0).getPackageName().equalsIgnoreCase(thisPackage)) {
                    MyAdsFragment.bindAdView(this.owner, list.get(1));
                } else {
                    MyAdsFragment.bindAdView(this.owner, list.get(0));
                }
            }
        }
    }

    /**
     * On failure the container stays as inflated.
     */
    @Override
    public void a(b_2<AdsResponse> call, Throwable t) {

    }
}
