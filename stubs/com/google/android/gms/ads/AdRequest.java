// Stand-in for Google Mobile Ads' AdRequest: the ad network is not rebuilt; a request carries
// nothing here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
