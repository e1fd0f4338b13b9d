/*
 * Implements IAdSdkStrategy by passing the channel id and version lookups straight to HumeSDK, and
 * exposes one shared instance that the holder class creates on the first getInstance call.
 */
package com.velvibex.thirdstats.adsdk;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

public class AdSdkStrategyJRTT implements IAdSdkStrategy {
  @Override
  public String getAdChannelId(Context ctx) {
    return HumeSDK.getChannel(ctx);
  }

  @Override
  public String getAdSDKVersion() {
    return HumeSDK.getVersion();
  }

  /**
   *根据静态内部类的特性，得到单例
   */
  public static AdSdkStrategyJRTT getInstance(){
    return SingleHolder.INSTANCE;
  }

  private static class SingleHolder{
    private static final AdSdkStrategyJRTT INSTANCE=new AdSdkStrategyJRTT();
  }

  /**
   * Private, so getInstance is the only way to get an instance.
   */
  private AdSdkStrategyJRTT(){

  }
}
