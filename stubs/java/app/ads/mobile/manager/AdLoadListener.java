// Stand-in for the app's ad library: told when an ad has loaded or closed. No ad ever loads
// here, so no listener is ever called.
package app.ads.mobile.manager;

public interface AdLoadListener {

    void onAdLoaded(Object ad);

    void onAdClosed();
}
