// Stand-in for Google Mobile Ads' AdRequest: the ad service is not rebuilt here; a request is
// built and handed on, but nothing is ever asked of any server.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
