/*
 * Holds the log tag plus the error codes and user-facing Chinese messages that MTSocialQQ passes
 * to onFailed.
 */
package com.velvibex.social.qq;

public class QQConstant {

    public final static String LOG_TAG = "social_qq";

    public final static int CODE_QQ_IMG_TOO_BIG = -9201;

    public final static int CODE_QQ_IMG_ERROR = -9202;
    public final static String MSG_QQ_IMG_ERROR = "待分享图片地址异常，请联系客服反馈";

    /**
     * Used with CODE_QQ_IMG_ERROR when compression fails, so both image messages share one code.
     */
    public final static String MSG_QQ_IMG_COMPRESS_ERROR = "待分享图片压缩出现异常，请联系客服反馈";

    public final static int CODE_QQ_NOT_INSTALL_ERROR = -9203;
    public final static String MSG_QQ_NOT_INSTALL_ERROR = "未安装手机QQ客户端，暂时无法使用分享功能";

    public final static int CODE_QQ_INIT_ERROR = -9204;
    public final static String MSG_QQ_INIT_ERROR = "QQ分享初始化异常，请联系客服反馈";


}
