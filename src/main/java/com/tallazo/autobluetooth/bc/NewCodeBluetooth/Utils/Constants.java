/*
 * Names the preference file and the two boolean keys that MySharedPreference reads and writes.
 */
package com.tallazo.autobluetooth.bc.NewCodeBluetooth.Utils;

public class Constants {

    public static String MY_SHARED_PREFERENCE = "MyPref";
    public static String AUTO_CONNECT = "auto_connect";
    public static String MEDIA_PLAYAER_CHECK = "media_playaer_check";
}
