/*
 * Holds the log tag and the error codes and messages that MTSocialWX and WXSocialActivity pass to
 * OnMTSocialWXCallback.onFailed.
 */
package com.velvibex.social.weixin;

public class WXConstant {
  // LOG
  public static final String LOG_TAG = "social_weixin";

  // CODE
  public static final int CODE_WX_API_ERROR = -9001;
  public static final int CODE_WX_IMG_ERROR = -9002;
  public static final int CODE_WX_NOT_INSTALL_ERROR = -9003;

  // MESSAGE
  public static final String MSG_WX_API_ERROR = "微信分享初始化异常，请联系客服反馈";
  public static final String MSG_WX_IMG_ERROR = "待分享图片异常，请联系客服反馈";
  public static final String MSG_WX_NOT_INSTALL_ERROR = "未安装微信客户端，暂时无法使用分享功能";
}
