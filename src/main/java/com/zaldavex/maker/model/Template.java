package com.zaldavex.maker.model;

/**
 * A template, sticker or background entry of the server's JSON (filled by Gson).
 */
public class Template {
    private String thumbLink;
    private String link;

    public String getThumbLink() {
        return thumbLink;
    }

    public String getLink() {
        return link;
    }
}
