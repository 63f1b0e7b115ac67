// Stand-in for the Google Mobile Ads SDK (ads are never rebuilt): why an ad did not load.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** Every load of the stand-in ends here: the failure reaches the listener on the main thread. */
    public static void postNoAd(String adUnitId, Consumer<LoadAdError> listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.accept(new LoadAdError("No ad for unit " + adUnitId + " (ads stand-in)")));
    }
}
