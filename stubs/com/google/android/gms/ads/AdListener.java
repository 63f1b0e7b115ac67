// Stand-in for the Google Mobile Ads SDK (ads are never rebuilt): ad load callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
