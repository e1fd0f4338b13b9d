/*
 * Endpoint paths, one per tracked event. ApiClient appends them to StatsConfigs.base_url, and
 * baseTrack compares against them to decide which fields to remove.
 */
package com.velvibex.thirdstats.common.repository.http;

public class ApiMethod {

  /**
   * active event 记录：活跃用户打点
   */
  public static final String TACK_SDK_ACTIVE = "tracking/sdk_active";

  /**
   * register event 记录：用户游戏创建
   */
  public static final String TACK_SDK_REGISTER = "tracking/sdk_register";

  /**
   * login event 记录：用户登录
   */
  public static final String TACK_SDK_LOGIN = "tracking/sdk_login";

  /**
   * payment event 记录：用户游戏内付费打点
   */
  public static final String TACK_SDK_PAY = "tracking/sdk_pay";

}
