/*
 * Immutable holder of a WeChat Pay error code, exposed through getErrCode.
 */
package com.velvibex.micasdk.ui.pay.model;

/**
 * 微信支付返回结果: errCode 0 成功, -1 失败, -2 取消
 */
public class WXPayResult {
    private final int errCode;

    public WXPayResult(int errCode, String errStr) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
