// Stand-in for the in-house Douyin module's com.velvibex.thirddy.DouYinSDK (absent from this tree).
// The Douyin SDK is not available here: init, login and pay answer failure.
package com.velvibex.thirddy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.velvibex.thirddy.callback.IDouYinInitCallback;
import com.velvibex.thirddy.callback.IDouYinLoginCallback;
import com.velvibex.thirddy.callback.IDouYinPayCallback;

public class DouYinSDK {
    private static final String TAG = "DouYinSDK";
    private static final String MSG_NOT_AVAILABLE = "Douyin SDK not available";
    private static final DouYinSDK INSTANCE = new DouYinSDK();

    public static DouYinSDK getInstance() {
        return INSTANCE;
    }

    public void onApplicationCreate(Context context) {
        Log.i(TAG, "onApplicationCreate: " + MSG_NOT_AVAILABLE);
    }

    public void init(Activity activity, JsonObject params, IDouYinInitCallback callback) {
        callback.onFailed(-1, MSG_NOT_AVAILABLE);
    }

    public void login(Activity activity, String url, String userId, String token, IDouYinLoginCallback callback) {
        callback.onFailed();
    }

    public void logout() {
        Log.i(TAG, "logout: " + MSG_NOT_AVAILABLE);
    }

    public void pay(Activity activity, String url, String token, String userId, String productId, int amount,
                    String subject, String adId, String adDevice, IDouYinPayCallback callback) {
        callback.onFailed("");
    }
}
