/*
 * Holds process-wide mutable state shared across the SDK: one Gson instance, a Handler on the main
 * looper used to post work to the UI thread, and static config values. The strings default to
 * empty, the config bean to null, isInited to false and game_channel_id to -1 until other code
 * sets them.
 */
package com.velvibex.micasdk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.velvibex.micasdk.repository.bean.SdkInitConfigBean;

public class SdkStatics {
    public static final Gson GSON = new Gson();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static String game_version = "";
    public static String game_name = "";
    public static String pay_url = "";
    public static String register_url = "";
    public static String login_url = "";
    public static String customer_service_url = "";
    public static String advertisement_report_url = "";
    public static String ali_phone_secret = "";
    public static String wx_app_id = "";
    public static String wx_partner_id = "";

    public static SdkInitConfigBean sdkInitConfigBean = null;
    public static String zone_url_only_for_init = "";

    /**
     * Set to true on INIT_SUCCESS in CallbackGameManager.
     */
    public static boolean isInited = false;

    public static String oss_url = "";
    public static String fcm_url = "";

    public static String traceId = "";


    public static int game_channel_id = -1;
}
