// Stand-in for Google Mobile Ads' AdListener: the ad network is not rebuilt; no ad event is
// ever sent to it here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
