package app.ads;

import com.zaldavex.maker.model.Ads;
import com.zaldavex.maker.model.AdsResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks one house ad from the response and binds it to the owner fragment.
 */
public class AdsResponseCallback implements Callback<AdsResponse> {

    public final MyAdsFragment owner;

    public AdsResponseCallback(MyAdsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<AdsResponse> call, Response<AdsResponse> response) {
        AdsResponse ads = response.body();
        // A missing body or list shows nothing, and neither does a fragment that has left its
        // activity.
        if (ads != null && owner.isAdded()) {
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
                // Skip the ad that promotes this app itself; a link-only first ad has no package.
                if (thisPackage.equalsIgnoreCase(list.get(0).getPackageName())) {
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
    public void onFailure(Call<AdsResponse> call, Throwable t) {

    }
}
