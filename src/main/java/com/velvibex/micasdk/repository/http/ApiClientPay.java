/*
 * Sends payment requests through one shared ApiCommon that reInit rebuilds from
 * SdkStatics.pay_url: reading pay configs, creating Alipay and WeChat orders (direct or as QR
 * codes), confirming an order and checking a QR order's state. The order-creation, confirmation
 * and QR-state calls go through the ApiCommon variants whose names include the token in headers.
 * The config read is a plain GET with no body. The four create-order methods build identical
 * bodies and differ only in path.
 */
package com.velvibex.micasdk.repository.http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.Observable;

public class ApiClientPay {

    private ApiCommon apiCommon;

    public static ApiClientPay getInstance() {
        return ApiClientPay.SingleTon.INSTANCE;
    }

    private ApiClientPay() {
        reInit();
    }

    /**
     * Falls back to the fixed address when pay_url is null or empty. Calling it again swaps
     * apiCommon, so only requests issued afterwards use the new URL.
     */
    public void reInit() {
        String pay_url = SdkStatics.pay_url;
        if (StringU.isNullOrEmpty(pay_url)) {
            pay_url = "https://xxxxxxxxxxxxx/";
        }
        ApiService apiService = new ApiServiceCreator().getApiService(ApiService.class, pay_url, LogU.isOpenLog);
        apiCommon = new ApiCommon(apiService);
    }


    public Observable<Response<JsonObject>> payConfigs(RxFragment rx) {
        // A GET with no body; the path is resolved against the pay base URL.
        return apiCommon.get(rx, "configs");
    }

    public Observable<Response<JsonObject>> alipayCreateOrder(
            RxFragment rx, long amount, String product_id, String subject, String request_id, String channel_openid, String ad_id, String ad_device) {
        JsonObject json1 = new JsonObject();
        // The currency is always CNY, and amount is sent as the raw long the caller passes, with
        // no conversion here.
        json1.addProperty("monetary_unit", "CNY");
        json1.addProperty("amount", amount);
        json1.addProperty("product_id", product_id);
        json1.addProperty("subject", subject);
        json1.addProperty("request_id", request_id);
        json1.addProperty("channel_openid", channel_openid);
        json1.addProperty("ad_id", ad_id);
        json1.addProperty("ad_device", ad_device);
        return apiCommon.postHeadersIncludeToken(rx, "alipay/create_order", json1);
    }

    public Observable<Response<JsonObject>> wxCreateOrder(
            RxFragment rx, long amount, String product_id, String subject, String request_id, String channel_openid, String ad_id, String ad_device) {
        // Same body as alipayCreateOrder with only the path changed, so a new field must be added
        // to all four create-order methods to stay consistent.
        JsonObject json1 = new JsonObject();
        json1.addProperty("monetary_unit", "CNY");
        json1.addProperty("amount", amount);
        json1.addProperty("product_id", product_id);
        json1.addProperty("subject", subject);
        json1.addProperty("request_id", request_id);
        json1.addProperty("channel_openid", channel_openid);
        json1.addProperty("ad_id", ad_id);
        json1.addProperty("ad_device", ad_device);
        return apiCommon.postHeadersIncludeToken(rx, "weixin/create_order", json1);
    }

    /**
     * The endpoint path comes from the caller rather than a fixed string, and the response is
     * parsed as a String.
     */
    public Observable<Response<String>> orderConfirm(Context context, String url, String order_id, boolean success) {
        JsonObject json = new JsonObject();
        json.addProperty("order_id", order_id);
        // Maps the outcome to a status code: success true sends 1 and false sends 2, so no other
        // value can be sent.
        json.addProperty("order_status", success ? 1 : 2);
        return apiCommon.postHeadersIncludeTokenThenResponseStr(context, url, json);
    }

    /**
     * 生成二维码接口
     * {@link ApiClientPay#wxCreateOrderByQR(RxFragment, long, String, String, String, String, String, String)}
     */
    public Observable<Response<JsonObject>> alipayCreateOrderByQR(
            RxFragment rx, long amount, String product_id, String subject, String request_id, String channel_openid, String ad_id, String ad_device) {
        // QR variant: the same fields as the direct Alipay order, posted to create_order_qr.
        JsonObject json1 = new JsonObject();
        json1.addProperty("monetary_unit", "CNY");
        json1.addProperty("amount", amount);
        json1.addProperty("product_id", product_id);
        json1.addProperty("subject", subject);
        json1.addProperty("request_id", request_id);
        json1.addProperty("channel_openid", channel_openid);
        json1.addProperty("ad_id", ad_id);
        json1.addProperty("ad_device", ad_device);
        return apiCommon.postHeadersIncludeToken(rx, "alipay/create_order_qr", json1);
    }

    /**
     * 生成二维码接口
     * {@link ApiClientPay#alipayCreateOrderByQR(RxFragment, long, String, String, String, String, String, String)}
     */
    public Observable<Response<JsonObject>> wxCreateOrderByQR(
            RxFragment rx, long amount, String product_id, String subject, String request_id, String channel_openid, String ad_id, String ad_device) {
        // QR variant of the WeChat order, with the same fields posted to weixin/create_order_qr.
        JsonObject json1 = new JsonObject();
        json1.addProperty("monetary_unit", "CNY");
        json1.addProperty("amount", amount);
        json1.addProperty("product_id", product_id);
        json1.addProperty("subject", subject);
        json1.addProperty("request_id", request_id);
        json1.addProperty("channel_openid", channel_openid);
        json1.addProperty("ad_id", ad_id);
        json1.addProperty("ad_device", ad_device);
        return apiCommon.postHeadersIncludeToken(rx, "weixin/create_order_qr", json1);
    }

    /**
     * 获取二维码订单状态
     * {@link ApiClientPay#alipayCreateOrderByQR(RxFragment, long, String, String, String, String, String, String)}
     */
    public Observable<Response<Integer>> requestQROrderState(RxFragment rx, String order_id) {
        // Only the order id is sent, and the answer is parsed as an Integer, not a JsonObject like
        // the creation calls.
        JsonObject json = new JsonObject();
        json.addProperty("order_id", order_id);
        return apiCommon.postHeadersIncludeTokenThenResponseInteger(rx, "order/qr_confirm", json);
    }


    /**
     * Holder class that creates the singleton on the first getInstance call, which runs reInit
     * once from the constructor.
     */
    private static class SingleTon{
        private static final ApiClientPay INSTANCE = new ApiClientPay();
    }
}
