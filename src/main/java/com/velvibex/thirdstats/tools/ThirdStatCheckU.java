/*
 * Reads the ReYun app key and channel id from manifest metadata, taking the ad SDK's channel id
 * instead when the channel is "jrtt", and derives from them the channel and device id pair used
 * for pay statistics; a null result means the metadata is missing or a call failed.
 */
package com.velvibex.thirdstats.tools;

import android.app.Activity;
import android.content.Context;

import com.velvibex.baselib.utils.AndroidU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.thirdstats.adsdk.AdSdkStrategyJRTT;
import com.velvibex.thirdstats.reyun.ReYunTracking;

import java.util.Objects;

public class ThirdStatCheckU {

    public static String[] getReYunTrackParams(Context ctx) {
        String appKey = AndroidU.getMeta(ctx, "mts_reyun_app_key");
        String channelId = AndroidU.getMeta(ctx, "mts_reyun_channel_id");
        // Null when either value is missing or empty, and isHadReYunTrackParams relies on exactly
        // this null.
        if (StringU.isNullOrEmpty(appKey) || StringU.isNullOrEmpty(channelId)) return null;
        channelId = adaptAdSdkChannelId(ctx, channelId);
        return new String[]{appKey, channelId};
    }

    public static boolean isHadReYunTrackParams(Context ctx) {
        return getReYunTrackParams(ctx) != null;
    }

    public static String[] getPayStatsParamArr(Activity act) {
        try {
            String[] params = ThirdStatCheckU.getReYunTrackParams(act);
            if (params == null) return null;
            String[] arr = new String[2];
            // Example: channel id "jrtt" with no ad SDK id gives "1-jrtt".
            arr[0] = "1-" + params[1];
            arr[1] = ReYunTracking.getDeviceId();
            return arr;
        } catch (Throwable ignore) {
        }
        // Reached when any Throwable is caught, so failures look the same to callers as missing
        // metadata.
        return null;
    }

    // For the "jrtt" channel, prefer the channel id reported by the ad SDK when it has one
    private static String adaptAdSdkChannelId(Context ctx, String channelId) {
        if (Objects.equals(channelId, "jrtt")) {
            String adsdkChannelId = AdSdkStrategyJRTT.getInstance().getAdChannelId(ctx);
            LogU.d("AdSdkStrategyJRTT#getAdChannelId(...) = " + adsdkChannelId);
            if (StringU.isNullOrEmpty(adsdkChannelId)) return channelId;
            return adsdkChannelId;
        }
        return channelId;
    }
}
