/*
 * Defines what a game calls on the SDK: setup with init parameters and a callback, then account,
 * payment and tracking actions. It also forwards the host application's and activity's lifecycle
 * events and offers a few utility requests. Every method returns void, and the MTSCallback given
 * to init is the only callback parameter in the interface.
 */
package com.velvibex.baselib.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;

/**
 * SDK 对游戏提供的接口
 */
public interface IBaseMicaSDK {

    void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback);

    void userAgreement();

    void login();

    void realNameAuth();

    void logout();

    void userCenter();

    void accountSwitch();

    void exitGame();

    void pay(ArrayMap<MTSPayParamKey, String> payParams);

    void track(String event, ArrayMap<String, String> eventData);

    /*———————————————————————————————————————————— 生命周期 ————————————————————————————————————————————*/

    void appAttachBaseContext(Context context);

    /**
     * The application-level hooks take a Context rather than an Activity, because they run before
     * any activity exists.
     */
    void appOnCreate(Context context);

    /**
     * Only onCreate receives the activity; the later lifecycle methods take none, so an
     * implementation has to keep the activity passed here.
     */
    void onCreate(Activity activity);

    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus, boolean hideStatusNavigation);

    /*———————————————————————————————————————————— 其他 ————————————————————————————————————————————*/

    void openLogcat();

    void requestPermissions(String[] permissions, boolean isNecessary);

    void getGameResUrls(String gameVersion);

    void getCollectRes(String gameVersion);
}
