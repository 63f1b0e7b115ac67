/*
 * The subclass supplies the two result callbacks. The constructor starts an asynchronous load, and
 * until it succeeds ShowInterstitialAd reports failure. After a successful show the ad is dropped
 * and nothing loads another, so every later call reports failure.
 */
package com.tallazo.autobluetooth.bc;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads one interstitial when created. ShowInterstitialAd shows it and reports success, or reports
 * failure when no ad has loaded.
 */
public abstract class MyInterstitialAdsManager {
    private InterstitialAd interstitialAd;

    public MyInterstitialAdsManager(Activity activity, String adUnitId) {
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Set from the load callback, so a call made before this runs finds null.
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialAd = null;
            }
        });
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();

    public void ShowInterstitialAd(Activity activity) {
        if (interstitialAd == null) {
            onFailedInterstitialAd();
            return;
        }
        interstitialAd.show(activity);
        // Cleared right after show, so one loaded ad is shown at most once.
        interstitialAd = null;
        onSuccessInterstitialAd();
    }
}
