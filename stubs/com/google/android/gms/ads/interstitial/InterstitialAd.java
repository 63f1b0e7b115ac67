// Stand-in for the Google Mobile Ads SDK (ads are never rebuilt): an interstitial that never loads and never
// touches the network; each load reports a failure to its callback on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        LoadAdError.postNoAd(adUnitId, callback::onAdFailedToLoad);
    }

    public abstract void show(Activity activity);
}
