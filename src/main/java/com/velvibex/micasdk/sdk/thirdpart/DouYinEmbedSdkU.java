/*
 * Wraps the DouYinSDK singleton so the game can initialise it, log in, log out and pay, but only
 * in packages whose bundle-channel meta value is exactly "dou_yin". Every public entry first
 * checks isNotDouYinBundle and, apart from onApplicationCreate, checks that the game Activity is
 * still valid. init, login and pay then report through their own callback interfaces, and map a
 * non-matching bundle or any Exception from the SDK call to onNoEmbedDouYinSDK. login and pay read
 * the stored User to build the identity handed to DouYinSDK. Callbacks may be null, and each is
 * checked before use.
 */
package com.velvibex.micasdk.sdk.thirdpart;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.AndroidU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.thirddy.DouYinSDK;
import com.velvibex.thirddy.callback.IDouYinInitCallback;
import com.velvibex.thirddy.callback.IDouYinLoginCallback;
import com.velvibex.thirddy.callback.IDouYinPayCallback;

/**
 * 抖音SDK 接入封装，仅在抖音渠道包中生效
 */
public class DouYinEmbedSdkU {

    /**
     * Meta key whose value decides the channel; isNotDouYinBundle compares it against "dou_yin".
     */
    private static final String KEY_SDK_APP_BUNDLE_CHANNEL = "mt_sdk_app_bundle_channel";

    //application create
    public static void onApplicationCreate(Context applicationCtx) {
        // Runs before any Activity exists, so only the bundle check guards it; a non-matching
        // package skips DouYinSDK entirely.
        if (isNotDouYinBundle(applicationCtx)) {
            LogCatU.i("DouYinSdkU.onApplicationCreate isDouYinBundle return false -- 未接入抖音SDK包资源");
            return;
        }

        try {
            LogCatU.i("DouYinSdkU.onApplicationCreate -- 抖音SDK");
            DouYinSDK.getInstance().onApplicationCreate(applicationCtx);
        } catch (Exception e) {
            LogCatU.i("DouYinSdkU.onApplicationCreate Exception-- 未接入抖音SDK包资源");
        }
    }

    public static void init(Activity gameActivity, IDouYinEmbedInitCallback iDouYinEmbedInitCallback) {
        // A released Activity returns silently: the callback is never invoked, so a caller waiting
        // on it gets no result.
        if (!ActivityU.isActivityValid(gameActivity)) {
            LogU.e("init() gameActivity isActivityValid : false, 游戏主Activity已被释放");
            return;
        }

        if (isNotDouYinBundle(gameActivity)) {
            LogCatU.i("DouYinSdkU.init isDouYinBundle return false -- 未接入抖音SDK包资源");
            if (iDouYinEmbedInitCallback != null) {
                iDouYinEmbedInitCallback.onNoEmbedDouYinSDK();
            }
            return;
        }

        try {
            LogCatU.i("DouYinSdkU.init 调用 -- 抖音SDK");

            // The init request carries the common API parameters that ApiClientAccount adds into
            // this empty object, built against the current Activity.
            JsonObject reqParam = new JsonObject();
            ApiClientAccount.getInstance().getApiCommon().addCommonParams(gameActivity, reqParam);
            // Success and failure from DouYinSDK are logged and then forwarded, with the error
            // code and message unchanged.
            DouYinSDK.getInstance().init(gameActivity, reqParam, new IDouYinInitCallback() {
                @Override
                public void onSuccess() {
                    LogCatU.i("DouYinSdkU.init success -- 抖音SDK");
                    if (iDouYinEmbedInitCallback != null) {
                        iDouYinEmbedInitCallback.onSuccess();
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    LogU.w("DouYinSdkU.init -- onFailed:errorCode = "+errorCode+" ; errorMsg = "+errorMsg);
                    if (iDouYinEmbedInitCallback != null) {
                        iDouYinEmbedInitCallback.onFailed(errorCode,errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // Any Exception while building the params or calling DouYinSDK.init is treated as the
            // SDK not being packaged, so the caller sees onNoEmbedDouYinSDK rather than onFailed.
            LogCatU.i("DouYinSdkU.init Exception -- 未接入抖音SDK包资源");
            if (iDouYinEmbedInitCallback != null) {
                iDouYinEmbedInitCallback.onNoEmbedDouYinSDK();
            }
        }
    }

    /**
     * onNoEmbedDouYinSDK covers both a non-matching bundle and an Exception during the call, while
     * onSuccess and onFailed come only from DouYinSDK's own result.
     */
    public interface IDouYinEmbedInitCallback {
        // 初始化成功
        void onSuccess();
        //初始化失败
        void onFailed(int errorCode, String errorMsg);
        //包资源未接抖音
        void onNoEmbedDouYinSDK();
    }


    public static void login(Activity gameActivity, IDouYinEmbedLoginCallback iDouYinEmbedLoginCallback) {
        if (!ActivityU.isActivityValid(gameActivity)) {
            LogU.e("login() gameActivity isActivityValid : false, 游戏主Activity已被释放");
            return;
        }

        if (isNotDouYinBundle(gameActivity)) {
            LogCatU.i("DouYinSdkU.login isDouYinBundle return false -- 未接入抖音SDK包资源");
            if (iDouYinEmbedLoginCallback != null) {
                iDouYinEmbedLoginCallback.onNoEmbedDouYinSDK();
            }
            return;
        }

        try {
            LogCatU.i("DouYinSdkU.login 调用 -- 抖音SDK");

            // The login URL comes from shared static state and is passed through StringU.adaptUrl
            // before use.
            String minUrl = SdkStatics.login_url;

            minUrl = StringU.adaptUrl(minUrl);

            // Without a stored user, both identity fields stay empty strings and login is still
            // attempted.
            String userId = "";
            String token = "";
            User loginUser = UserHelper.getInstance().getUser(gameActivity);
            if (loginUser != null) {
                // The identity is gameUserId and openId joined by an underscore; e.g. 1001 and
                // "abc" give "1001_abc".
                userId = loginUser.getGameUserId()+"_"+loginUser.getOpenId();
                token = loginUser.getToken();
            }
            DouYinSDK.getInstance().login(gameActivity, minUrl, userId, token, new IDouYinLoginCallback() {
                @Override
                public void onSuccess() {
                    LogCatU.i("DouYinSdkU.login success -- 抖音SDK");
                    if (iDouYinEmbedLoginCallback != null) {
                        iDouYinEmbedLoginCallback.onSuccess();
                    }
                }

                // DouYinSDK's login failure carries no detail, so the wrapper's onFailed has none
                // either.
                @Override
                public void onFailed() {
                    LogCatU.i("DouYinSdkU.login onFailed -- 抖音SDK");
                    if (iDouYinEmbedLoginCallback != null) {
                        iDouYinEmbedLoginCallback.onFailed();
                    }
                }
            });
        } catch (Exception e) {
            LogCatU.i("DouYinSdkU.login Exception-- 未接入抖音SDK包资源");
            if (iDouYinEmbedLoginCallback != null) {
                iDouYinEmbedLoginCallback.onNoEmbedDouYinSDK();
            }
        }
    }

    public interface IDouYinEmbedLoginCallback {
        // 成功
        void onSuccess();
        //失败
        void onFailed();
        //包资源未接抖音
        void onNoEmbedDouYinSDK();
    }

    /**
     * Has no callback: a released Activity, a non-matching bundle and an Exception from
     * DouYinSDK.logout all end with at most a log line.
     */
    public static void logout(Activity gameActivity) {
        if (!ActivityU.isActivityValid(gameActivity)) {
            LogU.e("logout() gameActivity isActivityValid : false, 游戏主Activity已被释放");
            return;
        }


        if (isNotDouYinBundle(gameActivity)) {
            LogCatU.i("DouYinSdkU.logout isDouYinBundle return false -- 未接入抖音SDK包资源");
            return;
        }

        try {
            LogCatU.i("DouYinSdkU.logout 调用 -- 抖音SDK");
            DouYinSDK.getInstance().logout();
        } catch (Exception e) {
            LogCatU.i("DouYinSdkU.logout Exception-- 未接入抖音SDK包资源");
        }
    }

    /**
     * amount, productId, subject, adId and adDevice are handed to DouYinSDK as given, with no
     * checks here.
     */
    public static void pay(Activity gameActivity, String productId, int amount, String subject,
                           String adId, String adDevice,
                           IDouYinEmbedPayCallback iDouYinEmbedPayCallback) {
        if (!ActivityU.isActivityValid(gameActivity)) {
            LogU.e("DouYinSdkU.pay() gameActivity isActivityValid : false, 游戏主Activity已被释放");
            return;
        }

        if (isNotDouYinBundle(gameActivity)) {
            LogCatU.i("DouYinSdkU.pay isDouYinBundle return false -- 未接入抖音SDK包资源");
            if (iDouYinEmbedPayCallback != null) {
                iDouYinEmbedPayCallback.onNoEmbedDouYinSDK();
            }
            return;
        }

        try {
            LogCatU.i("DouYinSdkU.pay 调用 -- 抖音SDK");

            String minUrl = SdkStatics.pay_url;

            minUrl = StringU.adaptUrl(minUrl);

            // Built the same way as in login: empty strings when no user is stored, else
            // gameUserId_openId plus the stored token.
            String userId = "";
            String token = "";
            User loginUser = UserHelper.getInstance().getUser(gameActivity);
            if (loginUser != null) {
                userId = loginUser.getGameUserId()+"_"+loginUser.getOpenId();
                token = loginUser.getToken();
            }

            DouYinSDK.getInstance().pay(gameActivity, minUrl, token, userId, productId, amount,
                    subject, adId, adDevice, new IDouYinPayCallback() {
                        // The string from DouYinSDK is forwarded unchanged to the caller, on
                        // success and on failure alike.
                        @Override
                        public void onSuccess(String s) {
                            LogCatU.i("DouYinSdkU.pay client success -- 抖音SDK");
                            if (iDouYinEmbedPayCallback != null) {
                                iDouYinEmbedPayCallback.onSuccess(s);
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            LogCatU.i("DouYinSdkU.pay client onFailed -- 抖音SDK");
                            if (iDouYinEmbedPayCallback != null) {
                                iDouYinEmbedPayCallback.onFailed(s);
                            }
                        }
                    });
        } catch (Exception e) {
            LogCatU.i("DouYinSdkU.pay Exception-- 未接入抖音SDK包资源");
            if (iDouYinEmbedPayCallback != null) {
                iDouYinEmbedPayCallback.onNoEmbedDouYinSDK();
            }
        }
    }

    public interface IDouYinEmbedPayCallback {
        // 成功
        void onSuccess(String s);
        //失败
        void onFailed(String s);

        //包资源未接抖音
        void onNoEmbedDouYinSDK();
    }

    /**
     * Returns true when the meta value is missing or empty, and false only for an exact,
     * case-sensitive match with "dou_yin"; e.g. "Dou_Yin" still counts as not matching.
     */
    public static boolean isNotDouYinBundle(Context ctx) {
        String channel = AndroidU.getMeta(ctx, KEY_SDK_APP_BUNDLE_CHANNEL);

        if (StringU.isNullOrEmpty(channel)) {
            return true;
        }

        return !channel.equals("dou_yin");
    }
}
