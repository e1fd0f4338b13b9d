/*
 * Log tag, plus the error codes and user-facing messages that MTSocialWeibo passes to onFailed
 * when initialization, image loading or the client check fails.
 */
package com.velvibex.social.weibo;

public class WeiboConstant {
    public static final String LOG_TAG = "social_weibo";
    public static final int CODE_WEIBO_API_ERROR = -9101;
    public static final int CODE_WEIBO_IMG_ERROR = -9102;
    public static final int CODE_WEIBO_NOT_INSTALL_ERROR = -9103;

    public static final String MSG_WEIBO_API_ERROR = "微博分享初始化异常，请联系客服反馈";
    public static final String MSG_WEIBO_IMG_ERROR = "待分享图片异常，请联系客服反馈";
    public static final String MSG_WEIBO_NOT_INSTALL_ERROR = "未安装微博客户端，暂时无法使用分享功能";
}
