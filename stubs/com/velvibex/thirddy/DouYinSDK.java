// Stand-in for the in-house Douyin module's com.velvibex.thirddy.DouYinSDK (absent from this tree).
// The Douyin SDK is not available here; as a plain stand-in it answers against the URLs it is given (the
// stand-in server): init succeeds; login checks the token (POST <url>account/auto_login); pay creates a
// "douyin" order (POST <url>douyin/create_order) and, as a cashier waiting for the payment notice, asks for
// its state 3 s later on the main looper (POST <url>order/qr_confirm): paid → onSuccess, else onFailed.
package com.velvibex.thirddy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.thirddy.callback.IDouYinInitCallback;
import com.velvibex.thirddy.callback.IDouYinLoginCallback;
import com.velvibex.thirddy.callback.IDouYinPayCallback;

import java.util.Collections;
import java.util.function.Consumer;

public class DouYinSDK {
    private static final String TAG = "DouYinSDK";
    private static final long CASHIER_WAIT_MS = 3000;
    private static final DouYinSDK INSTANCE = new DouYinSDK();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static DouYinSDK getInstance() {
        return INSTANCE;
    }

    public void onApplicationCreate(Context context) {
        Log.i(TAG, "onApplicationCreate");
    }

    public void init(Activity activity, JsonObject params, IDouYinInitCallback callback) {
        System.out.println("DouYinSDK init " + params);
        main.post(callback::onSuccess);
    }

    public void login(Activity activity, String url, String userId, String token, IDouYinLoginCallback callback) {
        System.out.println("DouYinSDK login " + userId);
        post(url + "account/auto_login", token, new JsonObject(), answer -> {
            if (answer != null && answer.get("code").getAsInt() == 0) callback.onSuccess();
            else callback.onFailed();
        });
    }

    public void logout() {
        System.out.println("DouYinSDK logout");
    }

    public void pay(Activity activity, String url, String token, String userId, String productId, int amount,
                    String subject, String adId, String adDevice, IDouYinPayCallback callback) {
        System.out.println("DouYinSDK pay " + userId + " " + productId + " " + amount);
        JsonObject order = new JsonObject();
        order.addProperty("amount", amount);
        order.addProperty("product_id", productId);
        order.addProperty("subject", subject);
        order.addProperty("monetary_unit", "CNY");
        order.addProperty("ad_id", adId);
        order.addProperty("ad_device", adDevice);
        post(url + "douyin/create_order", token, order, created -> {
            if (created == null || created.get("code").getAsInt() != 0 || !created.get("data").getAsJsonObject().has("order_id")) {
                callback.onFailed("");
                return;
            }
            String orderId = created.getAsJsonObject("data").get("order_id").getAsString();
            JsonObject query = new JsonObject();
            query.addProperty("order_id", orderId);
            main.postDelayed(() -> post(url + "order/qr_confirm", token, query, state -> {
                if (state != null && state.get("code").getAsInt() == 0 && state.get("data").getAsInt() == 1) callback.onSuccess(orderId);
                else callback.onFailed(orderId);
            }), CASHIER_WAIT_MS);
        });
    }

    /** POSTs the JSON through baselib's HttpUrlConnectionU and hands the answer (null on any error) to the main looper. */
    private void post(String url, String token, JsonObject body, Consumer<JsonObject> then) {
        HttpUrlConnectionU.postJson(url, body.toString(), Collections.singletonMap("Authorization", token), new OnResponse<String>() {
            @Override
            public void onFailure(int code, String errMsg) {
                Log.w(TAG, "request failed: " + url + " " + code + " " + errMsg);
                then.accept(null);
            }

            @Override
            public void onResponse(String res) {
                JsonObject answer = null;
                try {
                    answer = JsonParser.parseString(res).getAsJsonObject();
                } catch (RuntimeException e) {
                    Log.w(TAG, "request failed: " + url, e);
                }
                then.accept(answer);
            }
        });
    }
}
