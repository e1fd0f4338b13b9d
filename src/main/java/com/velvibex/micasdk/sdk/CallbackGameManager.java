/*
 * Routes the SDK's internal events to the callback the game registered. Every public on* method
 * turns its input into an event type plus a field map and sends it through the single
 * innerCallback, which hands it to onReceiveCallBack. That method runs extra steps for init, login
 * and logout or kick-out events, then calls callbackToGame or, in some cases, stops there. The
 * game's callback sits in one static field set by setGameCallback, and events that arrive while it
 * is null are logged and dropped.
 */
package com.velvibex.micasdk.sdk;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.antiAddiction.OnAntiAddictionHeartCallback;
import com.velvibex.micasdk.sdk.log.SdkLogUp;
import com.velvibex.micasdk.sdk.thirdpart.DouYinEmbedSdkU;
import com.velvibex.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.micasdk.ui.loginalisim.LoginAliSimHelper;

/**
 * 用于SDK内部给游戏回调的 Manager
 */
public class CallbackGameManager {
    /**
     * The game's callback, shared by all static methods; null until setGameCallback runs.
     */
    private static MTSCallback mGameCallback;

    /**
     * 设置游戏的回调接口
     * @param mtsCallback
     */
    public static void setGameCallback(MTSCallback mtsCallback) {
        mGameCallback = mtsCallback;
    }

    /**
     * SDK 内部收到各个 native 的回调
     * @param type
     * @param data
     */
    private static void onReceiveCallBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> data) {
        LogU.d("SDK 内部的sdkCallback ：type = %s, data = %s", type, data.toString());
        if (type == MTSCallBackEventType.INIT_SUCCESS) {
            // This is the only place in the shown code that sets the shared initialized flag, and
            // it is set before logging and the sim-login helper are set up.
            SdkStatics.isInited = true;
            SdkLogUp.initLog(InterfaceImpl.getInstance().getGameActivity());
            LoginAliSimHelper.getInstance().init(InterfaceImpl.getInstance().getGameActivity());
            // For a non-DouYin bundle the game hears of init success at once; otherwise the data
            // goes to douYinInit and the game is not called from here.
            if(DouYinEmbedSdkU.isNotDouYinBundle(InterfaceImpl.getInstance().getGameActivity())) {
                callbackToGame(type, data);
            } else {
                InterfaceImpl.getInstance().douYinInit(data);
            }

        } else if (type == MTSCallBackEventType.INIT_FAIL) {
            callbackToGame(type, data);
        } else if (type == MTSCallBackEventType.LOGIN_SUCCESS) {
            // 登录成功后会回调，SDK上报防沉迷心跳计时
            InterfaceImpl.getInstance().loginAntiAddictionHeartReport(InterfaceImpl.getInstance().getGameActivity(), new OnAntiAddictionHeartCallback() {
                @Override
                public void onKickOut(int type, String msg) {
                    // This int type is the method's own parameter and shadows the outer event
                    // type.
                    InterfaceImpl.getInstance().antiAddictionKickOut(type, msg, InterfaceImpl.getInstance().getGameActivity());
                }

                @Override
                public void onPass() {
                    LogU.d("loginAntiAddictionHeartReport onPass");
                    // onPass has no parameter of its own named type, so type here is the outer
                    // LOGIN_SUCCESS event, handed on with the user data.
                    InterfaceImpl.getInstance().onAntiPassWhenLogin(type, data);
                }
            });
        } else if (type == MTSCallBackEventType.LOGOUT_SUCCESS ||
                type == MTSCallBackEventType.ANTI_ADDICTION_OUT) {
            // 退出登录或者踢出登录，都需要停止一下心跳轮询
            UserHelper.getInstance().setIsOnLoginState(false);
            InterfaceImpl.getInstance().stopAntiAddictionHeartReportPoll(InterfaceImpl.getInstance().getGameActivity());
            InterfaceImpl.getInstance().douYinLogout();
            callbackToGame(type, data);
        } else {
            // All other events reach the game unchanged, including pay, permission, resource,
            // exit, account refresh and LOGIN_FAIL.
            callbackToGame(type, data);
        }

    }

    /**
     * SDK 内部回调的callback
     */
    private static final MTSCallback innerCallback = new MTSCallback() {
        // Every event from the helpers below, and from any code holding getSdkCallback, passes
        // through onReceiveCallBack.
        @Override
        public void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> data) {
            onReceiveCallBack(type, data);
        }
    };

    /**
     * Lets other SDK code send events through the same routing as the on* helpers.
     */
    public static MTSCallback getSdkCallback() {
        return innerCallback;
    }

    /**
     * 初始化成功的回调
     * @param data
     */
    public static void onInitSuccess(ArrayMap<MTSCallbackField, String> data){
        innerCallback.onBack(MTSCallBackEventType.INIT_SUCCESS, data);
    }

    /**
     * 初始化失败的回调
     */
    public static void onInitFail(){
        // The failure carries the map that initData builds from two empty strings.
        innerCallback.onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
    }

    /**
     * 采集数据的配置回调
     * @param data
     */
    public static void onGetGameControlData(ArrayMap<MTSCallbackField, String> data) {
        // A null map means the fetch failed, so the event becomes GET_COLLECT_RES_FAIL with an
        // empty map.
        if (data != null) {
            innerCallback.onBack(MTSCallBackEventType.GET_COLLECT_RES_SUCCESS, data);
        } else {
            innerCallback.onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
        }
    }

    /**
     * 登录成功后的回调
     * @param user
     */
    public static void onLogin(User user) {
        // A null user gives LOGIN_FAIL with an empty map, which skips the anti-addiction check.
        if (user != null) {
            innerCallback.onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        } else {
            innerCallback.onBack(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
        }
    }

    /**
     * 需要刷新账号信息的回调
     * @param user
     */
    public static void onAccountInfoRefresh(User user) {
        // There is no null check here, unlike onLogin; the user goes straight to userData.
        innerCallback.onBack(MTSCallBackEventType.ACCOUNT_INFO_REFRESH, CallbackDataCreateU.userData(user));
    }

    /**
     * 获取游戏资源成功的回调
     * @param data
     */
    public static void onGetGameResourceData(ArrayMap<MTSCallbackField, String> data) {
        if (data != null) {
            innerCallback.onBack(MTSCallBackEventType.GET_GAME_RES_URLS_SUCCESS, data);
        } else {
            innerCallback.onBack(MTSCallBackEventType.GET_GAME_RES_URLS_FAIL, CallbackDataCreateU.emptyData());
        }
    }

    /**
     * 退出游戏时触发的回调，让游戏去展示如何退出的弹窗
     */
    public static void onExitGame() {
        // The SDK shows no dialog itself here; it asks the game to show one.
        innerCallback.onBack(MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG, CallbackDataCreateU.emptyData());
    }

    /**
     * SDK 内部登出的回调
     */
    public static void onLogout() {
        innerCallback.onBack(MTSCallBackEventType.LOGOUT_SUCCESS, CallbackDataCreateU.emptyData());
    }

    /**
     * SDK 内部踢出登录的回调
     */
    public static void onKickOut() {
        innerCallback.onBack(MTSCallBackEventType.ANTI_ADDICTION_OUT, CallbackDataCreateU.emptyData());
    }

    /**
     * SDK 内部支付成功的回调
     */
    public static void onPaySuccess(String orderId) {
        // Both success and failure carry only the order id.
        innerCallback.onBack(MTSCallBackEventType.PAY_SUCCESS, CallbackDataCreateU.payOrderIdData(orderId));
    }

    /**
     * SDK 内部支付失败的回调
     */
    public static void onPayFail(String orderId) {
        innerCallback.onBack(MTSCallBackEventType.PAY_FAIL, CallbackDataCreateU.payOrderIdData(orderId));
    }

    /**
     * SDK 内部申请全部权限成功的回调
     */
    public static void onPermissionAllSuccess(ArrayMap<MTSCallbackField, String> data) {
        // The map is sent as given, with no null check.
        innerCallback.onBack(MTSCallBackEventType.PERMISSION_ALL_SUCCESS, data);
    }


    /**
     * SDK 内部申请部分权限失败的回调
     */
    public static void onPermissionPartFail(ArrayMap<MTSCallbackField, String> data) {
        innerCallback.onBack(MTSCallBackEventType.PERMISSION_PART_FAIL, data);
    }

    // SDK 回调给游戏方的回调
    public static void callbackToGame(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> data) {
        // The static field is read once, so the null check and the call use the same reference.
        MTSCallback gameCallback = mGameCallback;
        if (gameCallback == null) {
            LogU.e("init(...) params are error, mtsCallback is null!!!");
            return;
        }
        gameCallback.onBack(type, data);
    }

}
