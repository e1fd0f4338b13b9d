/*
 * Works out the ad-attribution channel ID from a JSON config in the app's assets, optionally
 * replacing it with the channel reported by HumeSDK, and formats device IDs for ad use.
 * getChannelId reads the file, takes the mts_reyun_channel_id value and passes it with the Hume
 * flag to adaptAdSdkChannelId. getChannelIdForPay prefixes that result for payment. A missing or
 * unreadable config, or any Exception along the way, yields an empty string rather than an error.
 */
package com.velvibex.micasdk.sdk.thirdpart;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.FileU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;

/**
 * 三方统计
 *
 * 配置文件放在assets目录下：micaSdkStatsConfig.json
 * {
 * "mts_reyun_channel_id": "渠道ID"
 * }
 *
 * 可选：
 *
 * "mts_is_need_get_zijie_hume_channel_id": "1" 时从字节Hume SDK获取渠道
 */

public class ThirdStatsU {
    //接入有字节渠道需将该项配置置为1
    private static final String KEY_IS_NEED_GET_ZIJIE_HUME_CHANNEL_ID = "mts_is_need_get_zijie_hume_channel_id";
    private static final String KEY_REYUN_CHANNEL_ID = "mts_reyun_channel_id";
    private static final String SDK_STATS_CONFIG_FILE_PATH = "";
    private static final String SDK_STATS_CONFIG_FILE_NAME = "micaSdkStatsConfig.json";

    private static final String PLAT_CHANNEL_SPLIT_CODE = "-";
    /**
     * One shared Gson instance parses the config on each call; nothing read from the file is
     * cached between calls.
     */
    private static final Gson GSON = new Gson();
    private static final String RE_YUN_PLAT_CODE = "1";

    private static final String UNKNOWN_CODE = "unknown";

    public static final String OUR_CHANNEL_ID_JRTT = "jrtt";

    public static String getChannelId(Context ctx) {
        try {
            JsonObject jsonObject = getStatsConfigFromAssetsJsonFile(ctx);
            if (jsonObject == null) {
                //没有统计配置
                return "";
            }

            String ourChannelId = "";
            if (jsonObject.has(KEY_REYUN_CHANNEL_ID)) {
                // getAsString throws for a JSON object, array or null value, and the outer catch
                // turns that into an empty channel.
                ourChannelId = jsonObject.get(KEY_REYUN_CHANNEL_ID).getAsString();
            }

            return adaptAdSdkChannelId(ctx, ourChannelId, isNeedGetZijieHumeChannelId(jsonObject));
        } catch (Exception e) {
            LogCatU.e("ThirdStatsU getChannelId error!!, channelId = \"\", e: "+e);
            return "";
        }
    }




    public static String getChannelIdForPay(Context ctx) {
        // An empty channel gets no prefix at all, so callers receive "" instead of a bare "1-".
        String adSdkChannelId = getChannelId(ctx);

        if (StringU.isNullOrEmpty(adSdkChannelId)) {
            return "";
        }

        // Joins platform code and channel; e.g. channel "jrtt_01" gives "1-jrtt_01".
        return RE_YUN_PLAT_CODE + PLAT_CHANNEL_SPLIT_CODE + adSdkChannelId;
    }


    public static String adaptAdDeviceID(String adDeviceID) {
        // Null, empty and "unknown" come back unchanged; anything else is upper-cased with the
        // default locale, e.g. "ab-12cd" gives "AB-12CD".
        if (StringU.isNotNullOrEmpty(adDeviceID) && !adDeviceID.equals(UNKNOWN_CODE)) {
            return adDeviceID.toUpperCase();
        }
        return adDeviceID;
    }

    private static JsonObject getStatsConfigFromAssetsJsonFile(Context ctx) {
        String jsonString = FileU.readAssetsFileString(ctx, SDK_STATS_CONFIG_FILE_PATH, SDK_STATS_CONFIG_FILE_NAME);
        if (StringU.isNullOrEmpty(jsonString)) {
            return null;
        }

        try {
            // Malformed JSON is logged and reported as null, which getChannelId treats the same as
            // a missing file.
            return GSON.fromJson(jsonString, JsonObject.class);
        } catch (Exception e) {
            LogCatU.e("ThirdStatsU getStatsConfigFromAssetsJsonFile error!!, e: "+e);
            return null;
        }

    }

    private static boolean isNeedGetZijieHumeChannelId(JsonObject statsConfig) {
        try {
            String isNeedGetZijieHumeChannelId = "";
            if (statsConfig.has(KEY_IS_NEED_GET_ZIJIE_HUME_CHANNEL_ID)) {
                isNeedGetZijieHumeChannelId = statsConfig.get(KEY_IS_NEED_GET_ZIJIE_HUME_CHANNEL_ID).getAsString();
            }

            if (isNeedGetZijieHumeChannelId == null) {
                return false;
            }

            // Only the exact string "1" turns on the Hume lookup; "true" or "01" do not.
            return isNeedGetZijieHumeChannelId.equals("1");
        } catch (Exception e) {
            LogCatU.e("ThirdStatsU isNeedGetZijieHumeChannelId error!!, e: "+e);
            return false;
        }

    }

    private static String adaptAdSdkChannelId(Context context, String channelId, boolean isNeedGetZijieHumeChannelId) {
        if (StringU.isNullOrEmpty(channelId)) {
            //渠道为空
            return "";
        }

        // The Hume lookup runs when the channel contains "jrtt" anywhere or the config flag is
        // set; e.g. "jrtt_a" queries HumeSDK even with the flag off.
        if (!channelId.contains(OUR_CHANNEL_ID_JRTT) && !isNeedGetZijieHumeChannelId) {
            //不是字节渠道且未配置从字节获取，直接返回渠道
            return channelId;
        }

        String adSdkChannelId = HumeSDK.getChannel(context);
        LogCatU.i("adaptAdSdkChannelId = "+adSdkChannelId);

        // Falls back to the configured channel, so a package without a Hume channel still reports
        // one.
        if (StringU.isNullOrEmpty(adSdkChannelId)) {
            //字节获取不到渠道，返回ChannelId
            return channelId;
        }

        return adSdkChannelId;
    }

}
