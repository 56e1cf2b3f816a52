/*
 * Exposes the parsed config through getters only, so its values come solely from Gson. A key
 * missing from the JSON leaves an int field at 0 and any other field null.
 */
package com.zaldavex.maker.model;

import java.util.List;

/**
 * The server's config (config.json) and its category lists (sticker and background categories in
 * data); filled by Gson.
 */
public class CategoryList {
    private int type;
    private String link;
    private String policyLink;
    private int gridCount;
    private int nativeAdsPos;
    private int nativeAppPos;
    /**
     * These four mirror the AppConfig statics of the same names, which HomeActivity.loadCategories
     * sets from this object.
     */
    private String backgroundLink;
    private String stickerLink;
    private int watchVideoTimeout;
    private String adsAppLink;
    /**
     * Field names must match the JSON keys exactly, odd spellings included, since Gson maps each
     * key by field name.
     */
    private String abmobBanner;
    private String abmobInstersital;
    private String abmobVideo;
    private String abmobNative;
    private List<Template> sliderList;
    private List<TemplateList> data;

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getPolicyLink() {
        return policyLink;
    }

    public int getGridCount() {
        return gridCount;
    }

    public int getNativeAdsPos() {
        return nativeAdsPos;
    }

    public int getNativeAppPos() {
        return nativeAppPos;
    }

    public String getBackgroundLink() {
        return backgroundLink;
    }

    public String getStickerLink() {
        return stickerLink;
    }

    public int getWatchVideoTimeout() {
        return watchVideoTimeout;
    }

    public String getAdsAppLink() {
        return adsAppLink;
    }

    public String getAbmobBanner() {
        return abmobBanner;
    }

    public String getAbmobInstersital() {
        return abmobInstersital;
    }

    public String getAbmobVideo() {
        return abmobVideo;
    }

    public String getAbmobNative() {
        return abmobNative;
    }

    public List<Template> getSliderList() {
        return sliderList;
    }

    /**
     * Returns the stored list itself, so a caller's changes show here; it is null when the JSON
     * has no data key.
     */
    public List<TemplateList> getData() {
        return data;
    }
}
