// Stand-in for the app's ad library: a listener for an ad placed into a container. No ad ever
// loads here, so onAdLoaded is never called.
package app.ads.mobile.manager;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
