/*
 * Payment methods, Alipay or WeChat, each either in the phone app or through a QR code; getValue
 * returns the string form, for example wx_qr_code.
 */
package com.velvibex.micasdk.config.enums;

/**
 * 充值方式
 */
public enum PayWayType {

    ALI_PHONE("ali_phone"), //支付宝在手机上
    ALI_QR_CODE("ali_qr_code"),  //支付宝二维码
    WX_PHONE("wx_phone"), //微信在手机上
    WX_QR_CODE("wx_qr_code");  //微信二维码


    private String value;

    PayWayType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
