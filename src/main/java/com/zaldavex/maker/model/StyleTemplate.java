package com.zaldavex.maker.model;

/**
 * A text style: a text image over a solid colour (colorString) or a background image (bgLink).
 * Filled by Gson; links are relative to AppConfig.ASSET_BASE.
 */
public class StyleTemplate {
    public String bgTextLink;
    public String colorString;
    public String bgLink;
}
