/*
 * Singleton behind the IBaseMicaSDK entry points. Each game call checks the game activity and, for
 * most calls, a shared one-second repeat-click throttle and init completion, then hands work to
 * helpers or opens a FoundationActivity page, and results return to the game through
 * CallbackGameManager. Init runs param validation, then the config request, then the privacy
 * check, whose activity result comes back through onActivityResult. Login picks the announce page,
 * stored-token auto login or SIM/switch-account, and onAntiPassWhenLogin finishes it by calling
 * back and starting the heartbeat poll that onStart and onStop restart and pause. Shared state is
 * a weak game-activity reference, the throttle timestamp, kick-out listeners, per-activity
 * disposables and one lazily built permission requester.
 */
package com.velvibex.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.text.Spanned;
import android.util.ArrayMap;

import com.velvibex.baselib.base.app.CrashHandler;
import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.sdk.IBaseMicaSDK;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.PxDpU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.config.enums.PayParamsKey;
import com.velvibex.micasdk.config.ActTransParamKey;
import com.velvibex.micasdk.custom.notify.NonageEnterGameNoticeDialog;
import com.velvibex.micasdk.custom.views.TipsOnWindowViewHelper;
import com.velvibex.micasdk.repository.bean.SdkInitConfigBean;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.antiAddiction.AntiAddictionHeartReportClient;
import com.velvibex.micasdk.sdk.antiAddiction.AntiAddictionHeartReportPoll;
import com.velvibex.micasdk.sdk.antiAddiction.OnAntiAddictionHeartCallback;
import com.velvibex.micasdk.sdk.init.InitHelper;
import com.velvibex.micasdk.sdk.init.OnInitCallback;
import com.velvibex.micasdk.sdk.thirdpart.DouYinEmbedSdkU;
import com.velvibex.micasdk.sdk.thirdpart.ThirdStatsU;
import com.velvibex.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.micasdk.ui.FoundationActivity;
import com.velvibex.micasdk.ui.FragPageEnum;
import com.velvibex.micasdk.ui.loginalisim.LoginAliSimHelper;
import com.velvibex.micasdk.ui.loginauto.LoginAutoTokenHelper;
import com.velvibex.micasdk.ui.privacy.ProtocolType;
import com.velvibex.micasdk.ui.privacy.ProtocolU;
import com.velvibex.micasdk.ui.privacy.UserPrivacyProtocolAct;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reached only through getInstance, because the constructor is private, so every field below is
 * process-wide state shared by all callers.
 */
public class InterfaceImpl implements IBaseMicaSDK {

    //游戏activity
    private WeakReference<Activity> wrActivity;

    /**
     * Set true by checkUserPrivacy when the protocol is not yet agreed, and read by
     * onNewIntentCheckPrivacyProtocol to reopen the privacy page; nothing in this class sets it
     * back to false.
     */
    private boolean isPrivacyUIStillNeedShow = false;

    //游戏传入的初始化参数
    private ArrayMap<MTSInitParamKey, String> mInitParams;

    private InterfaceImpl() {
    }

    /**
     * Holder idiom: INSTANCE is built when SingleHolder is first loaded, i.e. on the first
     * getInstance call, and JVM class initialisation makes that creation happen once even with
     * concurrent callers.
     */
    private static class SingleHolder {
        private static final InterfaceImpl INSTANCE = new InterfaceImpl();
    }

    public static InterfaceImpl getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Returns null when no activity was set yet or ActivityU reports it invalid. Entry points test
     * isGameActNotValid first and then call this again, so within one call both checks see the
     * same reference.
     */
    public Activity getGameActivity() {
        if (!ActivityU.isActivityValid(wrActivity)) {
            return null;
        }
        return wrActivity.get();
    }

    /**
     * Overwritten by both init and onCreate, so the most recently passed activity wins; the weak
     * reference keeps the singleton from holding a finished activity in memory.
     */
    private void setGameActivity(Activity activity) {
        wrActivity = new WeakReference<>(activity);
    }

    public boolean isGameActNotValid() {
        return !ActivityU.isActivityValid(wrActivity);
    }

    /**
     * Never null: before init it returns a fresh empty map, so anything a caller puts into it is
     * not kept.
     */
    public ArrayMap<MTSInitParamKey, String> getmInitParams() {
        return mInitParams == null ? new ArrayMap<MTSInitParamKey, String>() : mInitParams;
    }

    public ArrayMap<MTSInitParamKey, String> getInitParams() {
        return getmInitParams();
    }

    /**
     * SDK 内部回调，事件经 CallbackGameManager 处理后再回调给游戏
     */
    public MTSCallback getSdkCallback() {
        return CallbackGameManager.getSdkCallback();
    }

    /**
     * The activity, params and game callback are stored before validation, so they stay set even
     * when isInitParamsFail stops the flow; only params that pass are handed to InitHelper and the
     * config request started.
     */
    @Override
    public void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        setGameActivity(activity);
        mInitParams = initParams;
        //设置回调监听
        CallbackGameManager.setGameCallback(mtsCallback);

        //check init params
        if (InitHelper.getInstance().isInitParamsFail(getGameActivity(), initParams, mtsCallback)) {
            return;
        }
        InitHelper.getInstance().setInitParams(initParams);
        initRequest(getGameActivity());
    }

    /**
     * Success goes on to the privacy check; each of the three failure kinds shows the retry dialog
     * with its own message, and its button calls this method again with the same act, so init
     * keeps retrying until the request succeeds.
     */
    private void initRequest(final Activity act) {
        //init request
        InitHelper.getInstance().requestConfig(getGameActivity(), new OnInitCallback() {
            @Override
            public void onSuccess(SdkInitConfigBean sdkInitConfigBean) {
                checkUserPrivacy();
            }

            @Override
            public void onFailed() {
                showRetryInitDialog(act, act.getString(R.string.mts_sdk_init_fail));
            }

            @Override
            public void onErrorRequest() {
                showRetryInitDialog(act, act.getString(R.string.mts_service_error));
            }

            @Override
            public void onErrorNetConnect() {
                showRetryInitDialog(act, act.getString(R.string.mts_need_check_net_setting));
            }
        });
    }

    /**
     * The version is stored in SdkStatics before the request. On success the game gets
     * InitHelper's stored control data; every failure path hands the game null, so the game side
     * must accept a null result.
     */
    @Override
    public void getCollectRes(final String gameVersion) {
        LogU.d("getCollectRes() version = " + gameVersion);
        if (isGameActNotValid()) {
            return;
        }
        SdkStatics.game_version = gameVersion;
        InitHelper.getInstance().requestGameControl(getGameActivity(), new OnInitCallback() {
            @Override
            public void onSuccess(SdkInitConfigBean sdkInitConfigBean) {
                CallbackGameManager.onGetGameControlData(InitHelper.getInstance().getGameControlData());
            }

            @Override
            public void onFailed() {
                CallbackGameManager.onGetGameControlData(null);
            }

            @Override
            public void onErrorRequest() {
                CallbackGameManager.onGetGameControlData(null);
            }

            @Override
            public void onErrorNetConnect() {
                CallbackGameManager.onGetGameControlData(null);
            }
        });
    }

    /**
     * Gates run in this order: activity valid, not within a second of the last gated call, init
     * done. A rejected call returns without any callback to the game.
     */
    @Override
    public void login() {
        LogCatU.i(" login()");
        //check if activity had destroyed
        if (isGameActNotValid()) {
            return;
        }
        //check time limit
        if (checkIsRepeatClick()) {
            return;
        }
        //check init
        if (InitHelper.getInstance().isNotInited()) {
            return;
        }
        loginOrShowAnnounce();
    }

    /**
     * Also the target of accountSwitch's delayed runnable, which is why it repeats the validity
     * check and skips the throttle and init checks the public login already made.
     */
    public void loginOrShowAnnounce() {
        if (isGameActNotValid()) {
            return;
        }
        if (ConfigsHelper.getInstance().isNeedShowAnnounce(getGameActivity())) {
            FoundationActivity.startShow(getGameActivity(), FragPageEnum.ANNOUNCE);
        } else {
            loginOrAutoToken(getGameActivity());
        }
    }

    /**
     * The branch runs on the UI thread: a stored user with a non-empty token goes to token auto
     * login, and anything else (no user, empty token) falls to SIM login or the switch-account
     * page.
     */
    public void loginOrAutoToken(final Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User user = UserHelper.getInstance().getUser(activity);
                if (user != null && StringU.isNotNullOrEmpty(user.getToken())) {
                    loginAutoToken(activity, user);
                } else {
                    loginSimOrSwitchAccount(activity);
                }
            }
        });
    }


    /**
     * 发起自动token登录
     */
    private void loginAutoToken(final Activity activity, User userNow) {
        // On success the user reaches the game only if already real-name verified or real name is
        // not mandatory; otherwise the REAL_NAME page opens instead. A failed token login falls
        // back to loginSimOrSwitchAccount rather than reporting a failure.
        LoginAutoTokenHelper.getInstance().login(activity, userNow, true, new LoginAutoTokenHelper.OnCallback() {
            @Override
            public void onSuccess(User user) {
                if (user.isReal() || !ConfigsHelper.getInstance().isMustRealName()) {
                    CallbackGameManager.onLogin(user);
                } else {
                    FoundationActivity.startShow(activity, FragPageEnum.REAL_NAME);
                }
            }

            @Override
            public void onFail() {
                loginSimOrSwitchAccount(activity);
            }
        });
    }

    //本机去登录，或者显示切换账号页面
    private void loginSimOrSwitchAccount(Activity activity) {
        // An empty stored-user list means no account to switch to, so SIM login starts; with any
        // stored account the switch-account page opens on the game activity, not on the activity
        // passed in.
        if (UserHelper.getInstance().getUserList(activity).isEmpty()) {
            loginAliSim(activity);
        } else {
            //显示切换账号页面
            FoundationActivity.startShow(getGameActivity(), FragPageEnum.SWITCH_ACCOUNT);
        }
    }

    /**
     * The success path checks real name first, then whether a password must be set, opening
     * SET_PSW only while the game activity is valid; otherwise onLogin fires. Choosing another
     * login type opens the phone SMS page with true, both failure kinds open it with false.
     */
    public void loginAliSim(final Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        LoginAliSimHelper.getInstance().login(activity, new LoginAliSimHelper.OnCallback() {
            @Override
            public void onSuccess(User user) {
                LogCatU.i("LoginAliSimHelper onSuccess");
                if (user.isReal() || !ConfigsHelper.getInstance().isMustRealName()) {
                    //需要设置密码时先显示设置密码页面，否则回调给游戏
                    if (UserHelper.getInstance().isNeedShowSetPswUI(getInstance().getGameActivity(), user) && ActivityU.isActivityValid(getInstance().getGameActivity())) {
                        FoundationActivity.startShow(getInstance().getGameActivity(), FragPageEnum.SET_PSW);
                    } else {
                        CallbackGameManager.onLogin(user);
                    }
                } else {
                    // 需要实名，但是没实名，此处求用户完成实名
                    FoundationActivity.startShow(activity, FragPageEnum.REAL_NAME);
                }
            }

            @Override
            public void onClickOtherLoginType() {
                LogCatU.i("LoginAliSimHelper onClickOtherLoginType");
                FoundationActivity.startShowLoginPhoneSms(activity, true);
            }

            @Override
            public void onAliOnekeyUIShow() {
                LogCatU.i("LoginAliSimHelper onAliOnekeyUIShow");
            }

            @Override
            public void onFail() {
                LogCatU.i("LoginAliSimHelper onFail");
                // Posted to the main handler so the page starts on the main thread, and validity
                // is checked again inside the runnable because the activity can be gone by the
                // time it runs.
                SdkStatics.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        FoundationActivity.startShowLoginPhoneSms(activity, false);
                    }
                });
            }

            @Override
            public void onFailNoNeedAlert() {
                LogCatU.i("LoginAliSimHelper onFailNoNeedAlert");
                SdkStatics.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        FoundationActivity.startShowLoginPhoneSms(activity, false);
                    }
                });
            }
        });
    }

    /**
     * Answers at once from InitHelper's stored resource data with no request; gameVersion is only
     * logged here, unlike getCollectRes, which stores it.
     */
    @Override
    public void getGameResUrls(String gameVersion) {
        LogU.d("getGameResUrls() version = " + gameVersion);
        if (isGameActNotValid()) {
            return;
        }
        CallbackGameManager.onGetGameResourceData(InitHelper.getInstance().getGameResourceData(getGameActivity()));
    }

    @Override
    public void logout() {
        LogCatU.i(" logout()");
        //check if activity had destroyed
        if (isGameActNotValid()) {
            return;
        }
        //check time limit
        if (checkIsRepeatClick()) {
            return;
        }
        //check init
        if (InitHelper.getInstance().isNotInited()) {
            return;
        }
        logoutNormal(getGameActivity());
    }

    /**
     * Order: the game is told of the logout, the stored user is cleared, then the activity is
     * finished only if it is an SDK BaseActivity; any other activity passed in stays open.
     */
    public void logoutNormal(Activity activity) {
        CallbackGameManager.onLogout();
        UserHelper.getInstance().clearUser(activity);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).finishActNormal();
        }
    }

    @Override
    public void userCenter() {
        startShowForStoredUser(FragPageEnum.USER_CENTER);
    }

    @Override
    public void realNameAuth() {
        startShowForStoredUser(FragPageEnum.REAL_NAME);
    }

    /**
     * Shared by userCenter and realNameAuth. When the token check fails, a dialog is shown and the
     * logout happens only after it is dismissed, so the page never opens in that case.
     */
    private void startShowForStoredUser(FragPageEnum fragPageEnum) {
        if (isGameCallRejected()) {
            return;
        }
        // userCenter and realNameAuth require a stored user with a token.
        if (checkLocalUserIfNoneThenLogout(UserHelper.getInstance().getUser(getGameActivity()), getGameActivity())) {
            return;
        }
        FoundationActivity.startShow(getGameActivity(), fragPageEnum);
    }

    /**
     * A logout runs only when a user is stored, but the login flow is scheduled either way, so
     * calling this with nobody logged in just starts login 500 ms later.
     */
    @Override
    public void accountSwitch() {
        LogCatU.i(" accountSwitch（）");
        //check if activity had destroyed
        if (isGameActNotValid()) {
            return;
        }
        //check time limit
        if (checkIsRepeatClick()) {
            return;
        }
        //check init
        if (InitHelper.getInstance().isNotInited()) {
            return;
        }

        //执行注销，然后执行登录
        if (UserHelper.getInstance().getUser(getGameActivity()) != null) {
            logoutNormal(getGameActivity());
        }
        //延时500毫秒 跳登录界面
        SdkStatics.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //切换账号
                loginOrShowAnnounce();
            }
        }, 500);

    }

    /**
     * Only the validity gate applies, so exit can be reported even before init completes or within
     * the throttle window.
     */
    @Override
    public void exitGame() {
        LogCatU.i("exitGame（）");
        if (isGameActNotValid()) {
            return;
        }
        CallbackGameManager.onExitGame();
    }

    /**
     * Uses the combined gate, so a repeat tap within a second or a call before init does nothing.
     */
    @Override
    public void userAgreement() {
        if (isGameCallRejected()) {
            return;
        }
        ProtocolU.showToSystemBrowser(ProtocolType.AGREEMENT_PROTOCOL, getGameActivity());
    }

    /**
     * Every rejection below returns silently with no pay callback to the game. Users below 8 are
     * stopped before the params are even read.
     */
    @Override
    public void pay(ArrayMap<MTSPayParamKey, String> payParams) {
        LogCatU.i(" pay（）");
        LogU.d("pay（） payParams = " + (payParams != null ? payParams.toString() : "null"));
        //check if activity had destroyed
        if (isGameActNotValid()) {
            return;
        }
        //check time limit
        if (checkIsRepeatClick()) {
            return;
        }
        //check init
        if (InitHelper.getInstance().isNotInited()) {
            return;
        }

        //check if user had logined in
        User user = UserHelper.getInstance().getUser(getGameActivity());
        if (checkLocalUserIfNoneThenLogout(user, getGameActivity())) {
            return;
        }
        // 8岁以下玩家，不支持充值
        if (user.isNonageBelow8()) {
            FoundationActivity.startShow(getGameActivity(), FragPageEnum.NONAGE_CANT_CHARGE);
            return;
        }
        /*
         * check game params
         */
        if (payParams == null || payParams.isEmpty()) {
            LogU.e("some necessary order parameters are missing!!!");
            return;
        }
        /*
         * for us to record these params
         */
        String gameAmount = payParams.get(MTSPayParamKey.AMOUNT);
        String gameProductId = payParams.get(MTSPayParamKey.PRODUCT_ID);
        String gameVirtualQuantity = payParams.get(MTSPayParamKey.VIRTUAL_QUANTITY);
        String gameProductName = payParams.get(MTSPayParamKey.PRODUCT_NAME);
        // AD_DEVICE is optional: absent, null or empty all become "" before ThirdStatsU adapts it.
        String gameAdDevice = payParams.containsKey(MTSPayParamKey.AD_DEVICE) ? payParams.get(MTSPayParamKey.AD_DEVICE) : "";
        if (StringU.isNullOrEmpty(gameAdDevice)) {
            gameAdDevice = "";
        }
        /*
         * adapt pay amount
         */
        long finalPayAmountInt = -1;
        if (StringU.isNotNullOrEmpty(gameAmount) && StringU.checkStrIsNum(gameAmount)) {
            finalPayAmountInt = Long.parseLong(gameAmount);
        }
        if (finalPayAmountInt < 0 || StringU.isNullOrEmpty(gameProductId) || StringU.isNullOrEmpty(gameProductName)) {
            LogU.e("some necessary pay order parameters are missing!!!");
            return;
        }

        // The amount goes in as the game's original string, not the parsed number; douYinPay
        // parses it again from here.
        HashMap<PayParamsKey, String> realPayParams = new HashMap<>();
        realPayParams.put(PayParamsKey.PAY_AMOUNT, gameAmount);
        realPayParams.put(PayParamsKey.PAY_PRODUCT_ID, gameProductId);
        realPayParams.put(PayParamsKey.PAY_SUBJECT, gameProductName);
        realPayParams.put(PayParamsKey.PAY_AD_CHANNEL_ID, ThirdStatsU.getChannelIdForPay(getGameActivity()));
        realPayParams.put(PayParamsKey.PAY_AD_DEVICE, ThirdStatsU.adaptAdDeviceID(gameAdDevice));
        // Users aged 8 to 18 whose notice is due today see the nonage pay page first; its result
        // returns through onActivityResult with a "pay_params" extra, which resumes at
        // choiceChannelToPay.
        if (user.isNonageOver8Below18() && ConfigsHelper.getInstance().isNonageOver8PayNoticeHadOverTodayNeedShow(getGameActivity(), user.getAccount())) {
            FoundationActivity.startShowNonagePayForResult(getGameActivity(), realPayParams);
        } else {
            choiceChannelToPay(realPayParams);
        }
    }

    /**
     * Validity is checked again because this is also reached from onActivityResult after the
     * nonage notice page, some time after pay was called.
     */
    private void choiceChannelToPay(HashMap<PayParamsKey, String> realPayParamsMap) {
        if (isGameActNotValid()) {
            return;
        }
        // Only a DouYin bundle pays through douYinPay; every other bundle uses pelneraPay.
        if (DouYinEmbedSdkU.isNotDouYinBundle(getGameActivity())) {
            pelneraPay(realPayParamsMap);
        } else {
            douYinPay(realPayParamsMap);
        }
    }

    /**
     * Both wx ids come from SdkStatics; if either is missing the order is logged and dropped with
     * no callback. The ids are written into the caller's map before it is passed to the pay page.
     */
    private void pelneraPay(HashMap<PayParamsKey, String> realPayParamsMap) {
        /*
         * check wx pay params (not null needed)
         */
        if (StringU.isNullOrEmpty(SdkStatics.wx_app_id) || StringU.isNullOrEmpty(SdkStatics.wx_partner_id)) {
            LogU.e("wx pay init parameters are missing!!!");
            return;
        }
        /*
         * open pay ui
         */
        realPayParamsMap.put(PayParamsKey.WX_APP_ID, SdkStatics.wx_app_id);
        realPayParamsMap.put(PayParamsKey.WX_PARTNER_ID, SdkStatics.wx_partner_id);
        FoundationActivity.startShowPay(getGameActivity(), realPayParamsMap);
    }

    /**
     * Only logs the event and params; nothing is forwarded.
     */
    @Override
    public void track(String eventIdentity, ArrayMap<String, String> params) {
        LogCatU.i(" track（）  event = " + eventIdentity);
        LogU.d("track()  event = " + eventIdentity + "; params = " + (params != null ? params.toString() : "null"));
    }

    @Override
    public void appAttachBaseContext(Context appContext) {
        LogCatU.i(" appAttachBaseContext");
    }

    /**
     * The crash handler is installed first so that failures during the later setup steps reach it;
     * LogU is initialised before the bundle-specific app setup runs.
     */
    @Override
    public void appOnCreate(Context appContext) {
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(appContext));
        // init LogU
        LogU.init("mica_team_sdk");
        douYinOnAppCreate(appContext);
        LogCatU.i(" appOnCreate");
    }

    /**
     * Replaces the weak game-activity reference and registers the activity in SDKActivityCache.
     */
    @Override
    public void onCreate(Activity activity) {
        LogCatU.i(" onCreate");
        setGameActivity(activity);
        SDKActivityCache.getInstance().addActivity(activity);
    }

    /**
     * Paired with onStop: the heartbeat poll restarts each time the game activity becomes visible,
     * and startAntiAddictionHeartReportPoll returns without starting when the activity is invalid.
     */
    @Override
    public void onStart() {
        LogCatU.i(" onStart");
        LogCatU.i(" onStart 启动或重启心跳");
        startAntiAddictionHeartReportPoll(getGameActivity());
    }

    @Override
    public void onResume() {
        LogCatU.i(" onResume");
    }

    @Override
    public void onRestart() {
        LogCatU.i(" onRestart");
    }

    @Override
    public void onPause() {
        LogCatU.i(" onPause");
    }

    /**
     * Stops the heartbeat first, then lets LoginAliSimHelper react to the stop.
     */
    @Override
    public void onStop() {
        LogCatU.i(" onStop");
        LogCatU.i(" onStop 关闭或暂停心跳");
        stopAntiAddictionHeartReportPoll(getGameActivity());

        LoginAliSimHelper.getInstance().onStop();

    }

    /**
     * Uses wrActivity.get() rather than getGameActivity, so a finishing activity that ActivityU
     * already treats as invalid still has its disposables released.
     */
    @Override
    public void onDestroy() {
        LogCatU.i(" onDestroy");
        if (wrActivity == null) {
            return;
        }
        onDestroyRelease(wrActivity.get());
    }

    /**
     * Disposes the subscriptions registered for this activity through addDisposable and clears any
     * permission dialog the shared requester holds.
     */
    public void onDestroyRelease(Activity activity) {
        clearDisposable(activity);
        if (permissionRequest != null) {
            permissionRequest.clearDialog();
        }
    }

    /**
     * The permission requester sees every result first. Both later branches compare resultCode,
     * not requestCode, with the ActTransParamKey constants; a privacy result re-runs the privacy
     * check, looping until the protocol is agreed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogCatU.i(" onActivityResult");
        if (isGameActNotValid()) {
            return;
        }
        LogU.d("onActivityResult() requestCode = " + requestCode + "; resultCode = " + resultCode + "; data = " + (data != null ? data.toString() : "null"));
        onActivityResult(getGameActivity(), requestCode, resultCode, data);
        //check user privacy
        if (resultCode == ActTransParamKey.FOR_RESULT_CODE_WITH_USER_AGREEMENT_ACT) {
            checkUserPrivacy();
        }
        // 返回支付参数时继续支付
        if (resultCode == ActTransParamKey.FOR_RESULT_CODE_WITH_NONAGE_PAY_NOTICE_FRAG) {
            // The extra is cast unchecked to the pay map; a value of another type throws
            // ClassCastException, which is caught and printed, and the payment does not continue.
            if (data != null && data.getExtras() != null && data.getExtras().get("pay_params") != null) {
                try {
                    choiceChannelToPay((HashMap<PayParamsKey, String>) data.getExtras().get("pay_params"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs the current game activity's class name, then reopens the privacy page if init is still
     * waiting for agreement.
     */
    @Override
    public void onNewIntent(Intent intent) {
        LogCatU.i("onNewIntent");
        LogU.d("onNewIntent getGameActivity() = " + getGameActivity().getLocalClassName());
        onNewIntentCheckPrivacyProtocol();
    }

    /**
     * Only the logging depends on the validity gate; the result itself is passed to the overload
     * that forwards it to the permission requester.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogCatU.i(" onRequestPermissionsResult");
        if (isGameActNotValid()) {
            return;
        }
        LogU.d("onRequestPermissionsResult() requestCode = " + requestCode + "; permissions = " + (permissions != null ? Arrays.toString(permissions) : "null") + "; grantResults = " + (grantResults != null ? Arrays.toString(grantResults) : "null"));
        onRequestPermissionsResult(getGameActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogCatU.i(" onConfigurationChanged");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean isHideNavigationBar) {
        LogU.d("onWindowFocusChanged");
    }

    /**
     * The request is posted to the UI thread and then handled by the Activity overload, using
     * whatever game activity is current when the runnable runs.
     */
    @Override
    public void requestPermissions(final String[] permissionArr, final boolean isNecessary) {
        if (isGameActNotValid()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("requestPermissions() permissionArr = " + (permissionArr != null ? Arrays.toString(permissionArr) : "null") + " ; isNecessary" + isNecessary);
                requestPermissions(getGameActivity(), permissionArr, isNecessary);
            }
        });
    }

    /**
     * Turns both log switches on; nothing in this class turns them off again.
     */
    @Override
    public void openLogcat() {
        LogU.d("openLogcat() set is open now");
        LogU.isOpenLog = true;
        LogCatU.isOpenLog = true;
    }

    /**
     * Reopens the privacy page only if checkUserPrivacy flagged it during init and the protocol is
     * still not agreed, so a new intent before init or after agreement does nothing.
     */
    private void onNewIntentCheckPrivacyProtocol() {
        if (isGameActNotValid()) {
            return;
        }
        //check user privacy, if protocol not agreed, then show user privacy UI
        if (isPrivacyUIStillNeedShow && !ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {
            showUserPrivacyAct(getGameActivity());
        }
    }

    /**
     * On agreement init success is reported with the config JSON from InitHelper; otherwise the
     * flag is set and the privacy activity opens, its result returning through onActivityResult to
     * call this again.
     */
    private void checkUserPrivacy() {
        if (!ActivityU.isActivityValid(getGameActivity())) {
            return;
        }
        //check user privacy
        if (ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {
            CallbackGameManager.onInitSuccess(InitHelper.getInstance().getInitConfigJO(getGameActivity()));
        } else {
            //show UI
            isPrivacyUIStillNeedShow = true;
            showUserPrivacyAct(getGameActivity());
        }
    }

    /**
     * Started for result with the privacy constant so the answer comes back to the game activity's
     * onActivityResult, with a fade instead of the default transition.
     */
    private void showUserPrivacyAct(Activity gameAct) {
        //show UI
        Intent intent = new Intent(gameAct, UserPrivacyProtocolAct.class);
        gameAct.startActivityForResult(intent, ActTransParamKey.FOR_RESULT_CODE_WITH_USER_AGREEMENT_ACT);
        gameAct.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The dialog's only button re-runs initRequest, so there is no path out of a failed init other
     * than retrying.
     */
    private void showRetryInitDialog(final Activity act, String dialogMsg) {
        InitHelper.getInstance().showInitFailBtnDialog(act, dialogMsg, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
            @Override
            public void onBtnClick() {
                initRequest(act);
            }
        });
    }

    /**
     * Three cases pass at once without a request: the master switch is off, no user is stored, or
     * the user is adult but has no pi. Only the remaining cases make one report call. An invalid
     * activity returns without calling the callback at all.
     */
    public void loginAntiAddictionHeartReport(Activity activity, OnAntiAddictionHeartCallback onAntiAddictionHeartCallback) {
        LogU.d("loginAntiAddictionHeartReport（）登录时防沉迷检查，仅调用一次接口");
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        //游戏管控，防沉迷总开关未打开的情况
        if (!ConfigsHelper.getInstance().isMustAntiAddiction()) {
            LogU.e("loginAntiAddictionHeartReport（）登录时防沉迷检查，防沉迷开关为关闭 onPass()");
            onAntiAddictionHeartCallback.onPass();
            return;
        }

        User user = UserHelper.getInstance().getUser(activity);
        if (user == null) {
            LogU.e("loginAntiAddictionHeartReport（）登录时防沉迷检查，user == null onPass()");
            onAntiAddictionHeartCallback.onPass();
            return;
        }

        if (user.isAdult() && StringU.isNullOrEmpty(user.getPi())) {
            LogU.d("loginAntiAddictionHeartReport（）登录时防沉迷检查，不是游客（账号登录的用户） ，且已成年，但是没有pi，不执行，直接pass onPass()");
            onAntiAddictionHeartCallback.onPass();
            return;
        }

        LogCatU.i(" loginAntiAddictionHeartReport（） start");
        AntiAddictionHeartReportClient.report(activity, 60, onAntiAddictionHeartCallback);
    }

    /**
     * The poll's pass result needs no action; only a kick-out is acted on, using the activity
     * captured when the poll started.
     */
    private void startAntiAddictionHeartReportPoll(final Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        LogU.d("startAntiAddictionHeartReportPoll 启动心跳");
        AntiAddictionHeartReportPoll.getInstance().start(activity, new OnAntiAddictionHeartCallback() {
            @Override
            public void onPass() {
            }

            @Override
            public void onKickOut(final int ageType, final String errorMsgStr) {
                antiAddictionKickOut(ageType, errorMsgStr, activity);
            }
        });
    }

    /**
     * The gate checks the game activity, not the parameter, and the stop runs on the passed
     * activity's UI thread; any exception from posting is caught and printed.
     */
    public void stopAntiAddictionHeartReportPoll(final Activity activity) {
        if (isGameActNotValid()) {
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AntiAddictionHeartReportPoll.getInstance().stop(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data must not be null. IS_ADULT marks a minor only when it is numeric and equals 0: "0"
     * shows the notice dialog and login continues after its button; "1", "", null or "abc"
     * continue straight on.
     */
    public void onAntiPassWhenLogin(final MTSCallBackEventType type, final ArrayMap<MTSCallbackField, String> data) {
        if (!ActivityU.isActivityValid(getGameActivity())) {
            return;
        }
        String isAdultStr = data.get(MTSCallbackField.IS_ADULT);
        boolean isNonage = StringU.isNotNullOrEmpty(isAdultStr) && StringU.checkStrIsNum(isAdultStr) && Integer.parseInt(isAdultStr) == 0;
        if (isNonage) {
            //弹框
            NonageEnterGameNoticeDialog antiAddictionDialog = new NonageEnterGameNoticeDialog(getGameActivity(), R.style.CommonTransHalfDialog);
            antiAddictionDialog.show(new NonageEnterGameNoticeDialog.OnDialogClick() {
                @Override
                public void onBtnClick() {
                    checkDouYinLogin(type, data);
                }
            });
        } else {
            //成年走这里
            checkDouYinLogin(type, data);
        }
    }

    /**
     * Outside the bundle the login completes directly; inside it, douYinLogin must succeed (or
     * report its SDK absent) before the same completion runs.
     */
    private void checkDouYinLogin(final MTSCallBackEventType type, final ArrayMap<MTSCallbackField, String> data) {
        if (!ActivityU.isActivityValid(getGameActivity())) {
            return;
        }
        if (DouYinEmbedSdkU.isNotDouYinBundle(getGameActivity())) {
            loginSuccCallbackToGameAndStartAntiPoll(type, data);
        } else {
            douYinLogin(type, data);
        }
    }

    /**
     * The login state is set before the game is called back, then the success tip is shown and the
     * heartbeat started, so the poll only runs after the game has been told of the login.
     */
    private void loginSuccCallbackToGameAndStartAntiPoll(final MTSCallBackEventType type, final ArrayMap<MTSCallbackField, String> data) {
        UserHelper.getInstance().setIsOnLoginState(true);
        LogCatU.i(" loginSuccCallbackToGameAndStartAntiPoll() start");
        LogCatU.d(" loginSuccCallbackToGameAndStartAntiPoll() type = " + type + "; data = " + (data != null ? data.toString() : "null"));
        //防沉迷检查pass，回调给游戏登录成功
        CallbackGameManager.callbackToGame(type, data);
        LogCatU.i("loginSuccCallbackToGameAndStartAntiPoll() had done");
        // 显示登录成功提示
        showLoginSuccessTipsOnWindowTop(data);
        //登录成功后 启动心跳
        LogU.d("loginAntiAddictionHeartReport onPass 启动心跳");
        startAntiAddictionHeartReportPoll(getGameActivity());
    }

    /**
     * The poll is stopped and all kick-out listeners are notified and removed before any dialog
     * shows. A code other than 1 shows msg as plain text for 6000 ms; code 1 builds a highlighted
     * text shown for 8000 ms. In both, dismissing the dialog performs the kick-out.
     */
    public void antiAddictionKickOut(final int code, final String msg, final Activity activity) {
        if (!ActivityU.isActivityValid(getGameActivity())) {
            return;
        }
        stopAntiAddictionHeartReportPoll(getGameActivity());
        LogU.d("AntiAddictionHeartReportPoll onKickOut code = %d ; msg = %s", code, msg);

        //心跳踢下线时，通知所有踢下线监听
        notifyAllKickOutExecutedListenerInMap();

        if (code != 1) {
            MsgDialog loginToastDialog = new MsgDialog(activity, R.style.CommonTransHalfDialog);
            loginToastDialog.setDurationMillis(6000).show(msg).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    kickOut(activity);
                }
            });
            return;
        }

        String finalMsg = msg;

        // An empty or null message falls back to the stock cannot-play notice, so the highlight
        // step below always has text.
        if (StringU.isNullOrEmpty(finalMsg)) {
            finalMsg = activity.getString(R.string.mts_nonage_notice_cant_play_game);
        }

        String specialStr = activity.getString(R.string.mts_nonage_notice_replace_color);
        // Each occurrence of the highlight string is wrapped in a coloured span; a message that
        // lacks it is shown unstyled.
        String highLightStrColorSetSourceStr = "<span style=\"color:#DE3326\">" + specialStr + "</span>";
        if (finalMsg.contains(specialStr)) {
            finalMsg = finalMsg.replace(specialStr, highLightStrColorSetSourceStr);
        }
        // Two ideographic spaces indent the first line before the HTML is parsed into styled text.
        Spanned spannedMsg = Html.fromHtml("　　" + finalMsg);
        MsgDialog loginToastDialog = new MsgDialog(activity, R.style.CommonTransHalfDialog);
        loginToastDialog.setDurationMillis(8000).show(spannedMsg).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                kickOut(activity);
            }
        });
    }

    /**
     * 防沉迷时长限制页面点击退出：踢下线并关闭SDK页面
     */
    public void antiAddictionOut(BaseActivity activity) {
        stopAntiAddictionHeartReportPoll(getGameActivity());
        kickOut(activity);
        activity.finishActNormal();
    }

    /**
     * Notifies the game, then clears the stored user; unlike logoutNormal it never finishes an
     * activity.
     */
    private void kickOut(Activity activity) {
        CallbackGameManager.onKickOut();
        UserHelper.getInstance().clearUser(activity);
    }


    /**
     * 注册踢下线执行时的监听
     */
    public void addKickOutExecutedListener(String registerId, KickOutExecutedListener kickOutExecutedListener) {
        LogCatU.i("addKickOutExecutedListener:registerId = " + registerId);
        if (kickOutExecutedListener == null) {
            return;
        }
        if (mKickOutExecutedListenerMap == null) {
            mKickOutExecutedListenerMap = new HashMap<>();
        }
        mKickOutExecutedListenerMap.put(registerId, kickOutExecutedListener);
        LogCatU.i("listener had added!! registerId = " + registerId);
    }

    public void removeKickOutExecutedListener(String registerId) {
        LogCatU.i("removeKickOutExecutedListener:registerId = " + registerId);
        if (mKickOutExecutedListenerMap == null || mKickOutExecutedListenerMap.isEmpty()) {
            return;
        }
        mKickOutExecutedListenerMap.remove(registerId);
        LogCatU.i("listener had removed!! registerId = " + registerId);
    }

    /**
     * Every non-null listener is told once and the map is then emptied, so a listener that must
     * hear a later kick-out has to register again.
     */
    private void notifyAllKickOutExecutedListenerInMap() {
        if (mKickOutExecutedListenerMap == null || mKickOutExecutedListenerMap.isEmpty()) {
            return;
        }
        for (KickOutExecutedListener callbackExecutedListener : mKickOutExecutedListenerMap.values()) {
            if (callbackExecutedListener != null) {
                callbackExecutedListener.onKickOuted();
            }
        }
        mKickOutExecutedListenerMap.clear();
    }

    public interface KickOutExecutedListener {
        void onKickOuted();
    }

    /**
     * Keyed by registerId; null until the first listener is added, which is why both readers check
     * for null.
     */
    private HashMap<String, KickOutExecutedListener> mKickOutExecutedListenerMap;

    /**
     * --------------------------------------------使用TipsOnWindowViewHelper显示操作提示--------------------------------------------
     */
    private void showLoginSuccessTipsOnWindowTop(ArrayMap<MTSCallbackField, String> data) {
        String account = data.get(MTSCallbackField.ACCOUNT);
        if (account != null && !account.contains("@")) {
            account = StringU.coverPhoneNum(account);
        }
        TipsOnWindowViewHelper.getInstance().init(getGameActivity(), -2, -2).setOnlyShowUI().showOnTopCenter(
                String.format(getGameActivity().getResources().getString(R.string.mts_login_succ_tips), account),
                getGameActivity().getWindow().getDecorView(), 0, PxDpU.dip2px(20.0F), TipsOnWindowViewHelper.Duration.DURATION_SO_SHORT);
    }

    /**
     * Returns false, letting the caller go on, only when a user with a non-empty token is stored.
     * Otherwise it shows the token-invalid notice for 4000 ms, logs out when it is dismissed, and
     * returns true so the caller stops.
     */
    public boolean checkLocalUserIfNoneThenLogout(User user, final Activity activity) {
        if (user != null && !StringU.isNullOrEmpty(user.getToken())) {
            return false;
        }

        MsgDialog loginToastDialog = new MsgDialog(activity, R.style.CommonTransHalfDialog);
        loginToastDialog.setDurationMillis(4000).show(activity.getString(R.string.mts_token_invalid))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogU.w("账户登录信息已失效，注销当前账户");
                        logoutNormal(activity);
                    }
                });
        return true;
    }


    /**
     * The checks that the game's calls take first, in this order: the game activity is valid, the
     * call is no repeat click, and init is done.
     */
    private boolean isGameCallRejected() {
        return isGameActNotValid() || checkIsRepeatClick() || InitHelper.getInstance().isNotInited();
    }

    /**
     * Shared by every gated entry point, so a login followed by pay within a second rejects the
     * pay as well.
     */
    private long lastMS = 0;
    private final static int LIMIT_TIME_MS = 1000;

    /**
     * Example: an accepted call at 10000 sets lastMS to 10000; a call at 10500 has a gap of 500
     * and is rejected without moving lastMS; a call at 11000 has a gap of 1000, not below the
     * limit, and is accepted. A gap of zero or less also counts as accepted.
     */
    private boolean checkIsRepeatClick() {
        long currentMS = System.currentTimeMillis();
        if ((currentMS - lastMS > 0) && (currentMS - lastMS < LIMIT_TIME_MS)) {
            return true;
        } else {
            lastMS = currentMS;
            return false;
        }
    }


    /**
     * Keyed by the activity's hashCode; a set is emptied on destroy but its entry stays in the map
     * for reuse.
     */
    private ArrayMap<Integer, HashSet<Disposable>> disposableMap = new ArrayMap<>();

    /**
     * activity must not be null, since its hashCode is the key; one set per activity is created on
     * first use.
     */
    public void addDisposable(Disposable d, Activity activity) {
        HashSet<Disposable> disposableSet = disposableMap.get(activity.hashCode());
        if (disposableSet == null) {
            disposableSet = new HashSet<>();
            disposableMap.put(activity.hashCode(), disposableSet);
        }
        disposableSet.add(d);
    }

    /**
     * Each not-yet-disposed subscription is disposed, then the set is emptied so later additions
     * start fresh.
     */
    private void clearDisposable(Activity activity) {
        if (disposableMap == null || disposableMap.isEmpty() || activity == null) {
            return;
        }
        HashSet<Disposable> disposableSet = disposableMap.get(activity.hashCode());
        if (disposableSet == null || disposableSet.isEmpty()) {
            return;
        }
        for (Disposable disposable : disposableSet) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposableSet.clear();
    }




    /**
     * Built on the first permission request; until then the result-forwarding overloads do
     * nothing.
     */
    private AndroidPermissionRequest permissionRequest;

    /**
     * isNecessary picks the requester method and is also echoed back in both callbacks so the game
     * can tell which request a result belongs to.
     */
    public void requestPermissions(Activity activity, String[] permissionArr, boolean isNecessary) {
        if (permissionRequest == null) {
            permissionRequest = new AndroidPermissionRequest();
        }
        if (isNecessary) {
            permissionRequest.requestNecessaryPermissionArr(activity, permissionArr, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(true);
                }

                @Override
                public void onPartFailed(String[] permissionSuccessArr, String[] permissionFailedArr) {
                    callbackPartPermissionFailed(true, permissionSuccessArr, permissionFailedArr);
                }
            });
        } else {
            permissionRequest.requestOptionalPermissionArr(activity, permissionArr, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(false);
                }

                @Override
                public void onPartFailed(String[] permissionSuccessArr, String[] permissionFailedArr) {
                    callbackPartPermissionFailed(false, permissionSuccessArr, permissionFailedArr);
                }
            });
        }
    }


    /**
     * The flag reaches the game as "1" for a necessary request and "0" for an optional one.
     */
    private void callbackAllPermissionSuccess(boolean isNecessary) {
        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();
        map.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessary ? "1" : "0");
        CallbackGameManager.onPermissionAllSuccess(map);
    }

    /**
     * Both permission arrays are sent as JSON strings via Gson, because the callback map only
     * carries strings.
     */
    private void callbackPartPermissionFailed(boolean isNecessary, String[] successPermissionArr, String[] failedPermissionArr) {
        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();
        map.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessary ? "1" : "0");
        map.put(MTSCallbackField.PERMISSION_SUCCESS_ARR, SdkStatics.GSON.toJson(successPermissionArr));
        map.put(MTSCallbackField.PERMISSION_FAILED_ARR, SdkStatics.GSON.toJson(failedPermissionArr));
        CallbackGameManager.onPermissionPartFail(map);
    }

    public void onRequestPermissionsResult(final Activity activity, final int requestCode, String[] permissionArr, int[] grantResults) {
        if (permissionRequest == null) {
            return;
        }
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissionArr, grantResults);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (permissionRequest == null) {
            return;
        }
        permissionRequest.onActivityResult(activity, requestCode, resultCode, data);
    }

    // -----------------------------抖音聚合SDK DouYinEmbedSDK 相关逻辑------------------------

    private void douYinOnAppCreate(Context appContext) {
        if (DouYinEmbedSdkU.isNotDouYinBundle(appContext)) {
            return;
        }
        DouYinEmbedSdkU.onApplicationCreate(appContext);
    }

    /**
     * Both a successful embedded init and an absent embedded SDK report INIT_SUCCESS with the
     * given data; a failure reports INIT_FAIL with initData("", ""), so the errorCode and errorMsg
     * are not passed on.
     */
    public void douYinInit(final ArrayMap<MTSCallbackField, String> data) {

        DouYinEmbedSdkU.init(getGameActivity(), new DouYinEmbedSdkU.IDouYinEmbedInitCallback() {
            @Override
            public void onSuccess() {
                CallbackGameManager.callbackToGame(MTSCallBackEventType.INIT_SUCCESS, data);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                CallbackGameManager.callbackToGame(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            }

            @Override
            public void onNoEmbedDouYinSDK() {
                CallbackGameManager.callbackToGame(MTSCallBackEventType.INIT_SUCCESS, data);
            }
        });
    }


    /**
     * Success and an absent embedded SDK both finish the login and start the heartbeat; a failure
     * reports LOGIN_FAIL with empty data and starts nothing.
     */
    private void douYinLogin(final MTSCallBackEventType type, final ArrayMap<MTSCallbackField, String> data) {
        DouYinEmbedSdkU.login(getGameActivity(), new DouYinEmbedSdkU.IDouYinEmbedLoginCallback() {
            @Override
            public void onSuccess() {
                loginSuccCallbackToGameAndStartAntiPoll(type, data);
            }

            @Override
            public void onFailed() {
                CallbackGameManager.callbackToGame(MTSCallBackEventType.LOGIN_FAIL, CallbackDataCreateU.emptyData());
            }

            @Override
            public void onNoEmbedDouYinSDK() {
                //防沉迷检查pass，回调给游戏登录成功
                loginSuccCallbackToGameAndStartAntiPoll(type, data);
            }
        });
    }

    // 抖音注销
    public void douYinLogout() {
        if (DouYinEmbedSdkU.isNotDouYinBundle(getGameActivity())) {
            return;
        }
        DouYinEmbedSdkU.logout(getGameActivity());
    }

    /**
     * PAY_AMOUNT was checked as a number of at least zero in pay, but it is read again here with
     * Integer.parseInt, so the amount must fit in an int; a larger value throws
     * NumberFormatException here.
     */
    private void douYinPay(final HashMap<PayParamsKey, String> realPayParamsMap) {
        String productId = realPayParamsMap.get(PayParamsKey.PAY_PRODUCT_ID);
        int payPriceInt = Integer.parseInt(realPayParamsMap.get(PayParamsKey.PAY_AMOUNT));
        String subjectName = realPayParamsMap.get(PayParamsKey.PAY_SUBJECT);
        String channelId = realPayParamsMap.get(PayParamsKey.PAY_AD_CHANNEL_ID);
        String adDevice = realPayParamsMap.get(PayParamsKey.PAY_AD_DEVICE);
        DouYinEmbedSdkU.pay(getGameActivity(), productId, payPriceInt, subjectName, channelId, adDevice, new DouYinEmbedSdkU.IDouYinEmbedPayCallback() {
            @Override
            public void onSuccess(String orderId) {
                CallbackGameManager.onPaySuccess(orderId);
            }

            @Override
            public void onFailed(String orderId) {
                CallbackGameManager.onPayFail(orderId);
            }

            // Falls back to pelneraPay with the same map, so the wx id checks in pelneraPay then
            // apply.
            @Override
            public void onNoEmbedDouYinSDK() {
                // Without the embedded SDK this falls back to pelneraPay with the same map.
                pelneraPay(realPayParamsMap);
            }
        });
    }
}
