// Stand-in for the Google Mobile Ads SDK (ads are never rebuilt): a banner size; no ad is ever laid out in it.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
