/*
 * Shows banner and native ads inside containers the screens pass in, and sets each container's
 * visibility from the ad's load result. The banner path builds a new AdView, puts it in the
 * container in place of any earlier one, then requests an ad. The native path keeps the ad now on
 * screen in the static nativeAd field, so DestroyNativeAd can release it and a newer ad replaces
 * it. The nativeAdPaused flag is cleared by ShowNativeAd and set by PauseNativeAd, and it makes an
 * ad that arrives later get destroyed.
 */
package com.tallazo.autobluetooth.bc;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Banner and native ads of the screens. A container stays on screen only while its ad loads or
 * has loaded; a failed ad hides it.
 */
public class AdNetworkClass {
    private static final String TAG = "AdNetworkClass";
    /**
     * Static, so one native ad is held across all screens: showing a new one on any screen
     * destroys the one held before.
     */
    private static NativeAd nativeAd;
    private static boolean nativeAdPaused;

    public static void ShowBannerAd(Activity activity, RelativeLayout adContainer) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(TAG, error.getMessage());
                adContainer.setVisibility(View.GONE);
            }
        });
        // Clearing first keeps one AdView in the container, so repeated calls don't stack banners.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // The request goes out only after the listener is set and the view is attached, so either
        // result finds the container ready.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void ShowNativeAd(Activity activity, FrameLayout nativeAdLayout, RelativeLayout adContainer, NativeAdView nativeAdView) {
        // Cleared before the request, so a pause from an earlier screen doesn't throw away this
        // new ad.
        nativeAdPaused = false;
        new AdLoader.Builder(activity, eu_consent_Helper.ad_mob_native_ad_id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd loadedAd) {
                        // An ad that arrives after its screen has paused is not shown.
                        if (nativeAdPaused) {
                            // A discarded ad is never stored in nativeAd, so DestroyNativeAd could
                            // not reach it later; it is destroyed here instead.
                            loadedAd.destroy();
                            return;
                        }
                        // The previous ad is released before its reference is overwritten, since
                        // this field is the only place that can destroy it.
                        DestroyNativeAd();
                        nativeAd = loadedAd;
                        nativeAdView.setNativeAd(loadedAd);
                        nativeAdLayout.removeAllViews();
                        nativeAdLayout.addView(nativeAdView);
                        adContainer.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.d(TAG, error.getMessage());
                        adContainer.setVisibility(View.GONE);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public static void PauseNativeAd() {
        nativeAdPaused = true;
    }

    public static void DestroyNativeAd() {
        // The null check makes repeated calls harmless, and nulling the field means each ad is
        // destroyed once.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
