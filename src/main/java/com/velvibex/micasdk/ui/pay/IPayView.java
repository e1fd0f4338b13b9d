/*
 * Callback contract through which the payment presenter reports to the pay screen. It covers
 * sandbox flags for each channel and order creation results per channel, carrying the order
 * payload and its id. It also covers the specific refusal reasons (guest account, under-8 age,
 * single-payment cap, monthly cap with its three amounts) and a generic error notice.
 */
package com.velvibex.micasdk.ui.pay;

import com.velvibex.micasdk.base.IBaseView;

/**
 * 描述  支付UI回调
 */
public interface IPayView extends IBaseView {

    /**
     * 是否为支付宝sandbox测试环境
     *
     * @param isAliPaySandBox 是否为沙箱环境
     */
    void isAliPaySanBox(boolean isAliPaySandBox);

    /**
     * 是否为微信支付sandbox测试环境
     *
     * @param isWXPaySandBox 是否为沙箱环境
     */
    void isWXPaySanBox(boolean isWXPaySandBox);

    /**
     * 阿里支付订单获取成功
     *
     * @param response 订单信息
     */
    void onAliOrderSuccess(String response, String order_id);

    void onAliOrderError();

    /**
     * 微信支付订单获取成功
     *
     * @param response 订单信息
     */
    void onWXOrderSuccess(String response, String order_id);

    void onWXOrderError();

    /**
     * 游客订单失败
     */
    void onOrderFailByIsGuest();

    /**
     * 小于 8岁 订单失败
     */
    void onOrderFailByIsNonageBelow8();

    /**
     * 订单单笔超限
     */
    void onOrderFailByOverSinglePayLimit(String amount);

    /**
     * 单月累计超限
     *
     * @param monthPayLimitAmount 单月消费上限
     * @param monthAlreadyPayed   本月已充值
     * @param residueAmount       本月剩余金额
     */
    void onOrderFailByOverMonthPayLimit(String monthPayLimitAmount, String monthAlreadyPayed, String residueAmount);

    /**
     * 显示错误弹框
     */
    void onErrorNeedShowNotify();
}
