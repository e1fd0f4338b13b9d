/*
 * Contract for reading an ad channel id and an ad SDK version.
 */
package com.velvibex.thirdstats.adsdk;

import android.content.Context;

/**
 * 统一接入不同广告sdk的策略接口：常为获取渠道，和sdk版本
 */
public interface IAdSdkStrategy {

  String getAdChannelId(Context ctx);

  String getAdSDKVersion();
}
