package com.zaldavex.maker.model;

import java.util.ArrayList;

/**
 * The ads JSON at AppConfig.adsAppLink (filled by Gson).
 */
public class AdsResponse {
    private ArrayList<Ads> arrayAds;

    public ArrayList<Ads> getArrayAds() {
        return arrayAds;
    }
}
