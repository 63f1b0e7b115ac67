package com.tallazo.autobluetooth.bc;

/**
 * Ad settings shared by the screens: the FastSave key names the ad unit ids are stored under, the
 * ids last read from them, and the open-ad flag.
 */
public class eu_consent_Helper {
    // FastSave keys
    public static String banner_code = "banner_code";
    public static String interstitial_code = "interstitial_code";
    public static String native_code = "native_code";
    public static String reward_code = "reward_code";
    public static String open_code = "open_code";
    public static String adtype = "adtype";
    public static String pub_id_code = "pub_id_code";

    // Values read from FastSave; ad_type "1" is AdMob and "2" is Ad Manager
    public static String admob_banner_ad_unit = "";
    public static String admob_interstial_ad_id = "";
    public static String admob_interstial_ad_id_autoconnect = "";
    public static String ad_mob_native_ad_id = "";
    public static String ad_mob_reward_ad_id = "";
    public static String ad_mob_open_ad_id = "";
    public static String ad_type = "";
    public static String pub_id = "";

    public static boolean is_show_open_ad = true;

    public static String roboto_font_path = "fonts/Roboto-Regular.ttf";
}
