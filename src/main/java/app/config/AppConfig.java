package app.config;

/**
 * App settings: fixed folders and keys, the links the config delivers at start, and where the
 * content comes from.
 */
public class AppConfig {
    /** Saved images go to external storage under APP_FOLDER/IMAGE_FOLDER. */
    public static final String APP_FOLDER = "CoverMaker";
    public static final String IMAGE_FOLDER = "Images";
    /** Assets folder of the text-background pictures. */
    public static final String BACKGROUND_FOLDER = "background";
    /** JSON key of a text's shadow opacity in a saved edit. */
    public static final String KEY_OPACITY_SHADOW = "opacityShadow";

    // Set from the config (HomeActivity.loadCategories).
    public static String backgroundLink;
    public static String stickerLink;
    public static String adsAppLink;
    public static int watchVideoTimeout;

    /** Retrofit base URL. */
    public static String API_BASE = "https://raw.githubusercontent.com/";
    /** Base of thumbnails and other content pictures. */
    public static String ASSET_BASE = "https://raw.githubusercontent.com/sample-owner/sample-assets/master/";
    /** Base of sticker downloads. */
    public static String STICKER_BASE = "https://assets.example/stickers/";

    static {
        // A content server (e.g. "http://127.0.0.1:43210") replaces all three bases.
        String server = System.getProperty("content.server");
        if (server != null) {
            API_BASE = server + "/";
            ASSET_BASE = server + "/sample-owner/sample-assets/master/";
            STICKER_BASE = server + "/stickers/";
        }
    }
}
