package com.tallazo.chargingalerts.sp;

/**
 * Ad settings shared by the screens that show a banner. The *_code fields and adtype are the
 * FastSave keys; the other fields hold the values that onResume loads under those keys.
 */
public class eu_consent_Helper {
    public static String banner_code = "banner_code";
    public static String interstitial_code = "interstitial_code";
    public static String native_code = "native_code";
    public static String reward_code = "reward_code";
    public static String open_code = "open_code";
    public static String adtype = "adtype";
    public static String pub_id_code = "pub_id_code";

    public static String admob_banner_ad_unit = "";
    public static String admob_interstial_ad_id = "";
    public static String ad_mob_native_ad_id = "";
    public static String ad_mob_reward_ad_id = "";
    public static String ad_mob_open_ad_id = "";
    public static String ad_type = "";
    public static String pub_id = "";
    public static String admob_rectangle_ad_unit = "";
}
