/*
 * Callbacks a payment view implements to receive order creation results, pay parameters with order
 * ids, payment success, and anti-addiction refusals: guest, age, single-payment and monthly
 * limits.
 */
package com.velvibex.micasdk.ui.pay.qrcode;

import com.velvibex.micasdk.base.IBaseView;

public interface IPayQRCodeView extends IBaseView {
    void onAliOrderError();

    void onAliOrderSuccess(String alipayParamStr, String cpOrder);

    void onWXOrderError();

    void onWXOrderSuccess(String wxPayParamStr, String cpOrder);

    void onErrorNeedShowNotify();

    void orderPaySuccess();

    void onOrderFailByIsGuest();

    void onOrderFailByOverSinglePayLimit(String singleLimit);

    void onOrderFailByOverMonthPayLimit(String monthLimit, String paidAmount, String excessAmount);

    void onOrderFailByIsNonageBelow8();
}
