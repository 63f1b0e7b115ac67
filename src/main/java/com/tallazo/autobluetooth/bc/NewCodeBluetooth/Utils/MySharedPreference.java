/*
 * Process-wide holder for the "MyPref" preferences, storing two boolean flags, auto-connect and
 * media-player check, both false by default. getPreferences creates the single instance on its
 * first call, and later calls reuse it and ignore their Context. The setters write through one
 * shared editor with commit(), which saves to disk synchronously before returning.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {

    private static MySharedPreference myPreferences;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    private MySharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.MY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.apply();
    }

    public static MySharedPreference getPreferences(Context context) {
        if (myPreferences == null)
            myPreferences = new MySharedPreference(context);
        return myPreferences;
    }


    public boolean getAutoConnectClick() {
        return sharedPreferences.getBoolean(Constants.AUTO_CONNECT, false);
    }

    public void setAutoConnectClick(boolean click) {
        editor.putBoolean(Constants.AUTO_CONNECT, click);
        editor.commit();
    }

    public boolean getMediaPlayrerCheck() {
        return sharedPreferences.getBoolean(Constants.MEDIA_PLAYAER_CHECK, false);
    }

    public void setMediaPlayrer(boolean click) {
        editor.putBoolean(Constants.MEDIA_PLAYAER_CHECK, click);
        editor.commit();
    }
}
