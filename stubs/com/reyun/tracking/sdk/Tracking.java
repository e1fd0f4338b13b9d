// Stand-in for ReYun's tracking SDK com.reyun.tracking.sdk.Tracking (not served by any registry here).
// Reports nothing; answers as a device that gives no IMEI ("unknown").
package com.reyun.tracking.sdk;

import android.app.Application;

public class Tracking {
    public static void initWithKeyAndChannelId(Application app, String appKey, String channelId) {
    }

    public static void setRegisterWithAccountID(String accountId) {
    }

    public static void setLoginSuccessBusiness(String accountId) {
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
    }

    public static void exitSdk() {
    }

    public static String getDeviceId() {
        return "unknown";
    }

    public static String getImei2() {
        return "unknown";
    }

    public static void setDebugMode(boolean debug) {
    }
}
