package com.velvibex.micasdk.config;

import com.velvibex.micasdk.R;

/**
 * 用于配置SDK的相关参数：比如语言，国别电话号，语言等
 */
public class SDKConfig {

    public static final String LANGUAGE = "cn";//国别简写 cn us...
    public static final String PHONE_AREA = "+86";//国别电话区号 ，如中国:+86  美国:+1...

    /**
     * ISO 4217 currency code.
     */
    public static final String MONETARY_UNIT = "CNY";//币种

    /**
     * Fragments are swapped into this view, so the activity layout must contain this id.
     */
    public static final int CONTAINER_ID = R.id.fl_mts_container;//fragment 替换的ID，要和activity里的保持一致

    public static final String AGREEMENT_PROTOCOL_PATH = "agreement/user";//协议网页的路径
    public static final String PRIVACY_PROTOCOL_PATH = "agreement/privacy";//隐私协议网页的路径

    public static final int OS = 1;//操作系统类型
    /**
     * Fractional, hence float rather than int.
     */
    public final static float ITEM_LINE_DECORATION = 0.5f;//列表分割线高度

}
