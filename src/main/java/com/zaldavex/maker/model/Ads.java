/*
 * Exposes one ad entry through getters only, with no setters, so values arrive only through Gson's
 * reflection and a key missing from the JSON leaves its field null.
 */
package com.zaldavex.maker.model;

/**
 * A house ad of the ads JSON (filled by Gson).
 */
public class Ads {
    /**
     * The field names are the JSON keys that Gson matches.
     */
    private String appName;
    private String description;
    private String actionText;
    private String iconLink;
    private String coverLink;
    private String packageName;
    private String link;

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getActionText() {
        return actionText;
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getCoverLink() {
        return coverLink;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLink() {
        return link;
    }
}
