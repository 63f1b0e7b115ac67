/*
 * Reports whether an active network exists and is connected.
 */
package com.tallazo.autobluetooth.bc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class eu_consent_Class {
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which gives false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
