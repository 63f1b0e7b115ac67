package com.tallazo.autobluetooth.bc;

import android.content.Context;

/**
 * Switches stored in the "pref" file, such as the device-details overlay switch.
 */
public class Pref {
    private static final String PREF_NAME = "pref";

    public static boolean getBooleanValue_overlay(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setBooleanValue_overaly(Context context, String key, boolean value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
