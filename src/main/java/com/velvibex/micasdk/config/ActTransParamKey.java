/*
 * Constants shared between screens: intent extra keys for a web page address and a title, request
 * codes for navigations that return a result, and the key under which payment parameters come back
 * in that result.
 */
package com.velvibex.micasdk.config;

/**
 * 页面之间传数据的Key
 */
public class ActTransParamKey {

    //key
    public static final String KEY_WEBVIEW_URL = "key_webview_url"; //打开Activity传的webview对应的网址
    public static final String KEY_TITLE_NAME = "key_title_name"; //打开Activity传的title对应的名字

    /**
     * Fragment跳转时For Result 传参都的CODE
     */
    public static final int FOR_RESULT_CODE_WITH_USER_AGREEMENT_ACT = 101;//用户协议网页页面

    public static final int FOR_RESULT_CODE_WITH_NONAGE_PAY_NOTICE_FRAG = 102;//点击充值按钮未成年提示点击确定跳转到充页面回传传过去的参数

    /**
     * For Result 参数Key
     */
    public static final String FOR_RESULT_DATA_KEY_WITH_NONAGE_PAY_NOTICE_FRAG = "pay_params";
}
