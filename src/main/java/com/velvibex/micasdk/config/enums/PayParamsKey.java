/*
 * Keys for parameters passed into the recharge screen from outside; each constant carries the
 * string key returned by getKey, for example pay_amount for PAY_AMOUNT.
 */
package com.velvibex.micasdk.config.enums;

import java.io.Serializable;

/**
 * 充值页面外部传参时的Key值枚举
 **/

public enum PayParamsKey implements Serializable {

    WX_APP_ID("wx_app_id"),
    WX_PARTNER_ID("wx_partner_id"),

    PAY_AMOUNT("pay_amount"),//默认的充值金额
    PAY_PRODUCT_ID("pay_product_id"),
    PAY_SUBJECT("pay_subject"),
    PAY_AD_CHANNEL_ID("pay_ad_channel_id"),
    PAY_AD_DEVICE("pay_ad_device"),
    PAY_WAY("pay_way");//默认的充值方式

    private String key;

    PayParamsKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
