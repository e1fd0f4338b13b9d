/*
 * Acts as the game-facing singleton for the SDK and sends every call on to InterfaceImpl. Action
 * calls such as init, login, pay, track, permission requests and resource URL fetches are posted
 * to the main-looper handler in SdkStatics. They return at once and later run on the UI thread in
 * the order they were posted, so their results come back through callbacks rather than as return
 * values. Lifecycle hooks and openLogcat are passed on right away on the caller's thread.
 * getUserToken and getChannelId also run right away and return their values directly.
 */
package com.velvibex.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.IBaseMicaSDK;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.thirdpart.ThirdStatsU;

public class MicaSDK implements IBaseMicaSDK {

    /**
     * The holder pattern builds the instance the first time getInstance runs; JVM class
     * initialization makes that creation thread-safe.
     */
    public static MicaSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private MicaSDK() {

    }

    @Override
    public void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        // The lambda holds references to the activity, map and callback, so InterfaceImpl reads
        // the map's contents when the posted task runs, not at this call.
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().init(activity, initParams,  mtsCallback));
    }

    @Override
    public void userAgreement() {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().userAgreement());
    }


    @Override
    public void login() {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().login());
    }

    @Override
    public void realNameAuth() {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().realNameAuth());
    }

    @Override
    public void logout() {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().logout());
    }

    @Override
    public void userCenter() {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().userCenter());
    }

    @Override
    public void accountSwitch() {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().accountSwitch());
    }

    @Override
    public void exitGame() {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().exitGame());
    }

    @Override
    public void pay(ArrayMap<MTSPayParamKey, String> payParams) {
        // As with init, payParams is read when the posted task runs on the main thread.
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().pay(payParams));
    }


    @Override
    public void track(String event, ArrayMap<String, String> eventData) {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().track(event, eventData));
    }



    /**
     * Not posted; the token is read right away on the calling thread.
     */
    public String getUserToken(Context context) {
        return UserHelper.getInstance().getToken(context);
    }

    @Override
    public void appAttachBaseContext(Context context) {
        // Unlike the action calls, this runs at once on the caller's thread.
        InterfaceImpl.getInstance().appAttachBaseContext(context);
    }

    @Override
    public void appOnCreate(Context context) {
        InterfaceImpl.getInstance().appOnCreate(context);
    }

    @Override
    public void onCreate(Activity activity) {
        // Lifecycle calls are passed on in step with the activity's own callbacks, with no
        // posting.
        InterfaceImpl.getInstance().onCreate(activity);
    }

    @Override
    public void onStart() {
        InterfaceImpl.getInstance().onStart();
    }

    @Override
    public void onResume() {
        InterfaceImpl.getInstance().onResume();
    }

    @Override
    public void onRestart() {
        InterfaceImpl.getInstance().onRestart();
    }

    @Override
    public void onPause() {
        InterfaceImpl.getInstance().onPause();
    }

    @Override
    public void onStop() {
        InterfaceImpl.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        InterfaceImpl.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InterfaceImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        InterfaceImpl.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InterfaceImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        InterfaceImpl.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean hideStatusNavigation) {
        InterfaceImpl.getInstance().onWindowFocusChanged(hasFocus, hideStatusNavigation);
    }

    @Override
    public void openLogcat() {
        InterfaceImpl.getInstance().openLogcat();
    }


    @Override
    public void requestPermissions(String[] permissions, boolean isNecessary) {
        // Posted like the other actions; the result is not returned from this call.
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().requestPermissions(permissions, isNecessary));
    }


    @Override
    public void getGameResUrls(String urlVersion) {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().getGameResUrls(urlVersion));
    }

    @Override
    public void getCollectRes(String urlVersion) {
        SdkStatics.mainHandler.post(() -> InterfaceImpl.getInstance().getCollectRes(urlVersion));
    }

    /**
     * 获取 渠道ID
     *
     * @param activity
     * @return
     */
    public String getChannelId(Activity activity) {
        LogCatU.i("getChannelId start");
        // Any exception from ThirdStatsU is logged and turned into an empty string; a null from it
        // is returned as is.
        try {
            String channelId = ThirdStatsU.getChannelId(activity);
            LogCatU.i("getChannelId, channelId : " + channelId);
            return channelId;
        } catch (Exception e) {
            LogCatU.e("getChannelId error!!, e: " + e);
        }
        return "";
    }

    /**
     * Holds the single instance; it is loaded only when getInstance first touches it.
     */
    private static class SingleHolder {
        private static final MicaSDK INSTANCE = new MicaSDK();
    }
}
