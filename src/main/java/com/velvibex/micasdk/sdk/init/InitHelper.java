/*
 * Runs the SDK's startup handshake: it checks and stores the game's init parameters in SdkStatics,
 * asks the server for the remote config, validates it and spreads it into shared state.
 * requestConfig and requestGameControl both feed the same observer from getConfigResponseObserver.
 * That observer shows a delayed loading dialog, checks each config section in turn, then calls
 * setSdkOriginConfig and setSdkUrls before reporting onSuccess. The parsed bean stays in
 * SdkStatics.sdkInitConfigBean, where the public getters later read it to build result maps for
 * the game. Both requests read game_channel_id and game_version, which setInitParams stores.
 */
package com.velvibex.micasdk.sdk.init;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.repository.bean.SdkInitConfigBean;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.http.ApiClientInit;
import com.velvibex.micasdk.repository.http.ApiClientPay;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.SdkStatics;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Singleton whose only instance state is the two cached dialogs and the context each was built
 * for; the config itself lives in SdkStatics.
 */
public class InitHelper {

    private LoadingDialog loadingDialog;
    /**
     * The activity the cached loadingDialog was built with; showLoading compares it by reference
     * to decide whether to rebuild.
     */
    private Activity loadingDialogAct;
    private OneBtnNoticeSmallBtnDialog initFailDialog;
    /**
     * The context the cached initFailDialog was built with, compared by reference in
     * showInitFailBtnDialog.
     */
    private Context initFailDialogAct;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that construction happen once even across threads.
     */
    private static class SingleHolder {
        private final static InitHelper INSTANCE = new InitHelper();
    }

    public static InitHelper getInstance() {
        return InitHelper.SingleHolder.INSTANCE;
    }

    private InitHelper() {
    }

    /**
     * 请求初始化配置数据和游戏运行控制数据
     *
     * @param act            context环境
     * @param onInitCallback 初始化结果接口
     */
    public void requestConfig(Activity act, OnInitCallback onInitCallback) {
        // With no network the callback fires at once, and neither a request nor a loading dialog
        // is started.
        if (!NetU.isNetOK(act)) {
            onInitCallback.onErrorNetConnect();
            return;
        }

        // The response goes through the same observer as requestGameControl, so it must carry the
        // full config shape with all four sections.
        ApiClientInit.getInstance()
                .initConfig(SdkStatics.game_channel_id, SdkStatics.game_version)
                .subscribe(getConfigResponseObserver(act, onInitCallback));
    }

    /**
     * 获取游戏运行控制数据
     *
     * @param act            context环境
     * @param onInitCallback 初始化结果接口
     */
    public void requestGameControl(Activity act, OnInitCallback onInitCallback) {
        if (!NetU.isNetOK(act)) {
            onInitCallback.onErrorNetConnect();
            return;
        }
        ApiClientInit.getInstance()
                .getGameControl(act, SdkStatics.game_channel_id, SdkStatics.game_version)
                .subscribe(getConfigResponseObserver(act, onInitCallback));
    }

    /**
     * The flag is a one-element array so the delayed lambdas and the anonymous observer can share
     * and change it; any result event sets it false, which stops a pending show from opening the
     * dialog.
     */
    private Observer<Response<JsonObject>> getConfigResponseObserver(Activity act, OnInitCallback onInitCallback) {
        boolean[] isLoadingStillNeed = {true};
        return new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
                InterfaceImpl.getInstance().addDisposable(d, act);

                //等一秒，如果没结束再显示Loading
                new Handler(Looper.getMainLooper())
                        .postDelayed(() -> {
                            // The flag is read again here, after the first second, so a fast
                            // response skips building the dialog entirely.
                            if (isLoadingStillNeed[0]) {
                                // showLoading adds its own 1000 ms delay, so the dialog appears
                                // about 2 seconds after subscribe, and only if no result has
                                // arrived by then.
                                showLoading(act, 1000, isLoadingStillNeed);
                            }
                        }, 1000);
            }

            @Override
            public void onNext(Response<JsonObject> response) {
                // When the activity is no longer valid the response is dropped: no callback method
                // runs and the dialog is not dismissed here. The delayed show still rechecks
                // activity validity, so no dialog opens.
                if (!ActivityU.isActivityValid(act)) {
                    return;
                }

                // The flag is cleared before dismissing, so a show still scheduled for later
                // cannot reopen the dialog.
                isLoadingStillNeed[0] = false;
                dismissLoading();
                try {
                    // Checks run in order: response status, data is JSON, bean parses, then the
                    // four sections. The first failure calls onFailed and returns, so each
                    // response reports onFailed at most once.
                    if (!response.isSuccess()) {
                        onInitCallback.onFailed();
                        LogU.e("initConfig request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                        return;
                    }

                    JsonObject object = response.getData();
                    if (!StringU.isJson(object)) {
                        onInitCallback.onFailed();
                        LogU.e("initConfig request fail, data is null");
                        return;
                    }

                    //如果有追踪id，保存下来
                    if (object.has("trace_id")) {
                        SdkStatics.traceId = object.get("trace_id").getAsString();
                    }

                    // The bean is assigned to the shared field before validation, so a response
                    // that fails a later check still replaces the previous bean; the getters check
                    // the sections again themselves.
                    SdkStatics.sdkInitConfigBean = SdkStatics.GSON.fromJson(object, new TypeToken<SdkInitConfigBean>() {
                    }.getType());
                    if (SdkStatics.sdkInitConfigBean == null) {
                        onInitCallback.onFailed();
                        LogU.e("initConfig instance analysis fail");
                        return;
                    }

                    if (!StringU.isJson(SdkStatics.sdkInitConfigBean.getGameControlJO())) {
                        onInitCallback.onFailed();
                        LogU.e("initConfig GameControl null");
                        return;
                    }

                    if (!StringU.isJson(SdkStatics.sdkInitConfigBean.getGameResourceJO())) {
                        onInitCallback.onFailed();
                        LogU.e("initConfig GameResource null");
                        return;
                    }

                    if (!StringU.isJson(SdkStatics.sdkInitConfigBean.getSdkOriginConfigJA())) {
                        onInitCallback.onFailed();
                        LogU.e("initConfig SdkOriginConfig null");
                        return;
                    }

                    if (!StringU.isJson(SdkStatics.sdkInitConfigBean.getSdkServerUrlJO())) {
                        onInitCallback.onFailed();
                        LogU.e("initConfig SdkServerUrl null");
                        return;
                    }

                    // Origin config is saved before the URLs. Any exception from either call, such
                    // as a missing URL key, lands in the catch below and reports onFailed instead
                    // of onSuccess.
                    setSdkOriginConfig(SdkStatics.sdkInitConfigBean);
                    setSdkUrls(act, SdkStatics.sdkInitConfigBean);

                    onInitCallback.onSuccess(SdkStatics.sdkInitConfigBean);
                } catch (Exception e) {
                    onInitCallback.onFailed();
                    e.printStackTrace();
                    LogU.e("init get SDK configs request, analysis fail:\ne:%s", e.getMessage());
                }
            }

            // Transport or HTTP errors map to onErrorRequest, which is kept apart from onFailed:
            // onFailed means the server answered but the result was unusable.
            @Override
            public void onError(Throwable e) {
                if (!ActivityU.isActivityValid(act)) {
                    return;
                }

                isLoadingStillNeed[0] = false;
                dismissLoading();
                onInitCallback.onErrorRequest();
                LogU.e("init get SDK configs request, fail:\ne:%s", e.getMessage());
            }

            // onNext has already reported the result, so completion only clears the flag and the
            // dialog.
            @Override
            public void onComplete() {
                if (!ActivityU.isActivityValid(act)) {
                    return;
                }
                isLoadingStillNeed[0] = false;
                dismissLoading();
            }
        };
    }

    /**
     * Every one of the eight keys is required. JsonObject.get returns null for a missing key, so
     * getAsString throws, and the exception propagates to the observer's catch. Fields assigned
     * before the throw keep their new values.
     */
    private void setSdkUrls(Activity activity, SdkInitConfigBean sdkInitConfigBean) {
        if (sdkInitConfigBean == null || sdkInitConfigBean.getSdkServerUrlJO() == null) {
            return;
        }
        JsonObject sdkServerUrlJO = sdkInitConfigBean.getSdkServerUrlJO();
        LogU.d("setSdkUrls, sdkServerUrlBean = " + sdkServerUrlJO.toString());

        //登录
        SdkStatics.login_url = StringU.adaptUrl(sdkServerUrlJO.get("login_url").getAsString());
        //支付
        SdkStatics.pay_url = StringU.adaptUrl(sdkServerUrlJO.get("pay_url").getAsString());
        //注册
        SdkStatics.register_url = StringU.adaptUrl(sdkServerUrlJO.get("register_url").getAsString());
        //客服
        SdkStatics.customer_service_url = StringU.adaptUrl(sdkServerUrlJO.get("customer_service_url").getAsString());
        //资源文件获取
        SdkStatics.oss_url = StringU.adaptUrl(sdkServerUrlJO.get("oss_url").getAsString());
        //防沉迷相关
        SdkStatics.fcm_url = StringU.adaptUrl(sdkServerUrlJO.get("fcm_url").getAsString());
        //广告上报
        SdkStatics.advertisement_report_url = StringU.adaptUrl(sdkServerUrlJO.get("advertisement_report_url").getAsString());
        //游戏名
        SdkStatics.game_name = sdkServerUrlJO.get("game_name").getAsString();
        //更新新的域名地址
        SharedPfBase.getInstance().setAccountBaseUrl(activity, SdkStatics.login_url);
        ApiClientAccount.getInstance().reInit();
        ApiClientRegister.getInstance().reInit();
        ApiClientPay.getInstance().reInit();
    }

    /**
     * 保存从服务器获取的配置信息
     *
     * @param sdkInitConfigBean sdkInitConfigBean
     */
    private void setSdkOriginConfig(SdkInitConfigBean sdkInitConfigBean) {
        // The local defaults below are what initRemoteConfigs receives for any key the array
        // lacks.
        if (sdkInitConfigBean == null || sdkInitConfigBean.getSdkOriginConfigJA() == null) {
            return;
        }

        LogU.d("setOriginConfig, originConfig = " + sdkInitConfigBean.getSdkOriginConfigJA().toString());

        //真实姓名认证
        int realNameAuthenticateSwitch = 1;
        //公告
        String notice = "";
        long notice_update_time = 0;
        //充值qq号
        String payQq = "1000000000";
        //防沉迷
        int afcSwitch = 1;
        //游戏资源链接
        JsonArray gameResourceHtmlUrlJA = new JsonArray();

        //图形验证页面url、协议版本、注销协议、注销公告
        String graphicVerifyHtmlUrl = "";
        String agreementVersion = "";
        String deleteProtocol = "";
        String deleteNotice = "";

        try {
            // The array holds entries of the form {"k": name, "v": value}. Non-object items and
            // unknown names are skipped, and a repeated name overwrites the earlier one. Example:
            // [{"k":"real_switch","v":0},{"k":"other"}] gives realNameAuthenticateSwitch 0 and
            // leaves every other value at its default.
            for (JsonElement itemJE : sdkInitConfigBean.getSdkOriginConfigJA()) {
                if (!itemJE.isJsonObject() || itemJE.isJsonNull()) {
                    continue;
                }
                JsonObject itemJo = itemJE.getAsJsonObject();
                if (itemJo.has("k") && itemJo.get("k").getAsString().equals("real_switch")) {
                    realNameAuthenticateSwitch = itemJo.get("v").getAsInt();
                } else if (itemJo.has("k") && itemJo.get("k").getAsString().equals("notice")) {
                    notice = itemJo.get("v").getAsString();
                    // A notice entry must also carry update_time; without it the call throws, and
                    // the catch skips the save below.
                    notice_update_time = itemJo.get("update_time").getAsLong();
                } else if (itemJo.has("k") && itemJo.get("k").getAsString().equals("pay_qq")) {
                    payQq = itemJo.get("v").getAsString();
                } else if (itemJo.has("k") && itemJo.get("k").getAsString().equals("anti_addiction_switch")) {
                    afcSwitch = itemJo.get("v").getAsInt();
                } else if (itemJo.has("k") && itemJo.get("k").getAsString().equals("game_resource")) {
                    JsonElement jsonElement = itemJo.get("v");
                    // A game_resource value that is not an array leaves the empty default array in
                    // place.
                    if (StringU.isJsonArray(jsonElement)) {
                        gameResourceHtmlUrlJA = jsonElement.getAsJsonArray();
                    }
                } else if (itemJo.has("k") && itemJo.get("k").getAsString().equals("graphic_verify_html_url")) {
                    graphicVerifyHtmlUrl = itemJo.get("v").getAsString();
                } else if (itemJo.has("k") && itemJo.get("k").getAsString().equals("agreement_version")) {
                    agreementVersion = itemJo.get("v").getAsString();
                } else if (itemJo.has("k") && itemJo.get("k").getAsString().equals("delete_protocol")) {
                    deleteProtocol = itemJo.get("v").getAsString();
                } else if (itemJo.has("k") && itemJo.get("k").getAsString().equals("delete_notice")) {
                    deleteNotice = itemJo.get("v").getAsString();
                }
            }
            // Values are saved only after the whole loop succeeds. Any exception in the loop means
            // nothing is passed to ConfigsHelper from this response.
            ConfigsHelper.getInstance().initRemoteConfigs(
                    notice, realNameAuthenticateSwitch, notice_update_time,
                    payQq, afcSwitch, gameResourceHtmlUrlJA,
                    graphicVerifyHtmlUrl, agreementVersion, deleteProtocol, deleteNotice
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取游戏控制数据
     *
     * @return ArrayMap<MTSCallbackField, String>
     */
    public ArrayMap<MTSCallbackField, String> getGameControlData() {
        // Returns null, not an empty map, when no game-control data is available.
        String gameControlJOStr = getGameControlJOStr();
        if (StringU.isNullOrEmpty(gameControlJOStr)) {
            return null;
        }

        ArrayMap<MTSCallbackField, String> resMap = new ArrayMap<>();
        // The value is the raw JSON text of the game-control object.
        resMap.put(MTSCallbackField.COLLECT_RES, gameControlJOStr);
        return resMap;
    }

    /**
     * 获取游戏控制数据
     *
     * @return String
     */
    private String getGameControlJOStr() {
        // An empty string stands for "no data" and makes getGameControlData return null.
        if (SdkStatics.sdkInitConfigBean == null || !StringU.isJson(SdkStatics.sdkInitConfigBean.getGameControlJO())) {
            return "";
        }
        String gameControlJsonStr = SdkStatics.sdkInitConfigBean.getGameControlJO().toString();
        LogU.d("gameControlJsonStr = " + gameControlJsonStr);
        return gameControlJsonStr;
    }

    /**
     * 获取游戏资源数据
     *
     * @return ArrayMap<MTSCallbackField, String>
     */
    public ArrayMap<MTSCallbackField, String> getGameResourceData(Activity act) {
        // Returns null, not an empty map, when no resource data is available.
        String gameResourceJOStr = getGameResourceJOStr(act);
        if (StringU.isNullOrEmpty(gameResourceJOStr)) {
            return null;
        }

        ArrayMap<MTSCallbackField, String> resMap = new ArrayMap<>();
        resMap.put(MTSCallbackField.GAME_RES_URLS, gameResourceJOStr);
        return resMap;
    }

    /**
     * 获取游戏资源数据，非空链接会拼上渠道id和用户账号
     *
     * @return String
     */
    private String getGameResourceJOStr(Activity act) {
        // An empty string here makes getGameResourceData return null.
        if (SdkStatics.sdkInitConfigBean == null || !StringU.isJson(SdkStatics.sdkInitConfigBean.getGameResourceJO())) {
            return "";
        }

        JsonObject resourceJO = new JsonObject();

        // A fresh object is built, so the stored bean is never modified and query suffixes do not
        // pile up across calls. Each value must be a JSON primitive; getAsString throws on an
        // object or array, and nothing here catches it.
        for (String key : SdkStatics.sdkInitConfigBean.getGameResourceJO().keySet()) {
            String url = SdkStatics.sdkInitConfigBean.getGameResourceJO().get(key).getAsString();
            // Empty links are copied unchanged without a query string.
            if (StringU.isNullOrEmpty(url)) {
                resourceJO.addProperty(key, url);
            } else {
                url = SdkStatics.sdkInitConfigBean.getGameResourceJO().get(key).getAsString()
                        + "?game_channel_id=" + SdkStatics.game_channel_id
                        + "&type_id=1";

                // The user is read again for every non-empty link.
                User user = UserHelper.getInstance().getUser(act);
                String account = "";
                if (user == null || !StringU.isNotNullOrEmpty(user.getAccount())) {
                    account = "";
                } else {
                    try {
                        account = URLEncoder.encode(user.getAccount(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (StringU.isNotNullOrEmpty(account)) {
                    url += "&u=" + account;
                }
                resourceJO.addProperty(key, url);
            }

        }

        String gameResourceJsonStr = resourceJO.toString();
        LogU.d("gameResourceJOStr = " + gameResourceJsonStr);
        return gameResourceJsonStr;
    }

    /**
     * 获取初始化信息（UUID、MAC）
     *
     * @return ArrayMap<MTSCallbackField, String>
     */
    public ArrayMap<MTSCallbackField, String> getInitConfigJO(Activity act) {
        // Both keys are always present; they hold empty strings when ConfigsHelper does not allow
        // reading privacy info.
        ArrayMap<MTSCallbackField, String> resMap = new ArrayMap<>();

        String uuid = "";
        String mac = "";

        if (ConfigsHelper.getInstance().isCanGetUserPrivacyInfo(act)) {
            uuid = NetU.getAppUUID(act);
            mac = NetU.getMAC(act);
        }

        resMap.put(MTSCallbackField.UUID, uuid);
        resMap.put(MTSCallbackField.MAC, mac);

        return resMap;
    }

    /**
     * 设置需要在初始化前设定的参数
     */
    public void setInitParams(ArrayMap<MTSInitParamKey, String> initParams) {
        //初始化阶段域名
        SdkStatics.zone_url_only_for_init = StringU.adaptUrl(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL));

        int game_channel_id;
        String game_channel_id_str = initParams.get(MTSInitParamKey.GAME_CHANNEL_ID);
        // A non-numeric channel id is stored as -1 and only logged, not thrown. For example, "12a"
        // becomes -1. isInitParamsFail rejects the same input before this point, provided it runs
        // first.
        if (game_channel_id_str == null || !StringU.checkStrIsNum(game_channel_id_str)) {
            game_channel_id = -1;
            LogU.e("init param game_channel_id must be a number!!! now it is : " + game_channel_id_str);
        } else {
            game_channel_id = Integer.parseInt(game_channel_id_str);
        }
        SdkStatics.game_channel_id = game_channel_id;
        SdkStatics.game_version = initParams.get(MTSInitParamKey.GAME_VERSION);

        String wx_app_id = "";
        String wx_partner_id = "";
        String payInitParamsStr = initParams.get(MTSInitParamKey.PAY_INIT_PARAMS);
        // Both keys are read in order. If WX_APP_ID is missing, both WeChat values stay empty. If
        // only WX_PARTNER_ID is missing, the app id is kept and the partner id stays empty. In
        // either case the exception is caught here.
        if (StringU.isJson(payInitParamsStr)) {
            try {
                JsonElement je = SdkStatics.GSON.fromJson(payInitParamsStr, new TypeToken<JsonElement>() {
                }.getType());
                if (StringU.isJsonObject(je)) {
                    JsonObject jo = je.getAsJsonObject();
                    wx_app_id = jo.get("WX_APP_ID").getAsString();
                    wx_partner_id = jo.get("WX_PARTNER_ID").getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SdkStatics.wx_app_id = wx_app_id;
        SdkStatics.wx_partner_id = wx_partner_id;

        String ali_phone_secret = "";
        String extendParamsStr = initParams.get(MTSInitParamKey.EXTEND);
        // A missing ALI_PHONE_SECRET key throws inside the try and leaves the secret empty.
        if (StringU.isJson(extendParamsStr)) {
            try {
                JsonElement je = SdkStatics.GSON.fromJson(extendParamsStr, new TypeToken<JsonElement>() {
                }.getType());
                if (StringU.isJsonObject(je)) {
                    JsonObject jo = je.getAsJsonObject();
                    ali_phone_secret = jo.get("ALI_PHONE_SECRET").getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SdkStatics.ali_phone_secret = ali_phone_secret;
    }

    /**
     * Returns true at the first failing check, in order: callback, activity, map, channel id, base
     * URL, version. A null callback returns without CallbackGameManager.onInitFail; every later
     * failure calls it before returning.
     */
    public boolean isInitParamsFail(Activity act, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        if (mtsCallback == null) {
            LogU.e("init(...) params are error, mtsCallback instance is null!!!");
            return true;
        }

        if (!ActivityU.isActivityValid(act)) {
            CallbackGameManager.onInitFail();
            LogU.e("init(...) params are error, GameActivity instance is null!!!");
            return true;
        }

        if (initParams == null || initParams.isEmpty()) {
            CallbackGameManager.onInitFail();
            LogU.e("init(...) params are error, initParams is null!!!");
            return true;
        }

        String channelIdStr = initParams.get(MTSInitParamKey.GAME_CHANNEL_ID);
        // This uses the same numeric check as setInitParams, so input that passes here never
        // becomes -1 there.
        if (StringU.isNullOrEmpty(channelIdStr) || !StringU.checkStrIsNum(channelIdStr)) {
            CallbackGameManager.onInitFail();
            LogU.e("init param game_channel_id must be a number!!! now it is : " + channelIdStr);
            return true;
        }

        if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL))) {
            CallbackGameManager.onInitFail();
            LogU.e("init param sdkAccountBaseUrl is necessary!!! now it is : null");
            return true;
        }
        if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.GAME_VERSION))) {
            CallbackGameManager.onInitFail();
            LogU.e("init param gameVersion is necessary!!! now it is : null");
            return true;
        }

        return false;
    }

    public boolean isNotInited() {
        // The isInited flag is only read here, never set.
        return !SdkStatics.isInited;
    }

    /**
     * 显示Loading转圈圈
     *
     * @param act     context环境
     * @param delayMS loading弹框延迟显示展示的时间
     */
    private void showLoading(Activity act, long delayMS, boolean[] isStillNeed) {
        // The dialog is reused while calls come from the same activity and rebuilt for a new one.
        if (loadingDialog == null || loadingDialogAct != act) {
            loadingDialog = new LoadingDialog(act, R.style.CommonTransHalfDialog, act.getString(R.string.mts_need_check_net_setting));
            loadingDialogAct = act;
        }

        // The flag and the activity are checked again when the runnable fires, because the request
        // may finish or the activity may end during the delay.
        SdkStatics.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStillNeed[0] && ActivityU.isActivityValid(act)) {
                    loadingDialog.show();
                }
            }
        }, delayMS);
    }

    /**
     * Called after every response, whether or not the dialog ever appeared.
     */
    private void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }

        loadingDialog.dismiss();
    }

    public void showInitFailBtnDialog(Context act, String msg, OneBtnNoticeSmallBtnDialog.OnDialogClick onDialogClick) {
        // Reused while calls come from the same context and rebuilt for a new one; button text and
        // content are reset on every call, so the latest message shows.
        if (initFailDialog == null || initFailDialogAct != act) {
            initFailDialog = new OneBtnNoticeSmallBtnDialog(act, R.style.CommonTransHalfDialog);
            initFailDialogAct = act;
        }
        // The retry text and message are set before show, so a reused dialog never shows stale
        // content.
        initFailDialog.setBtnText(act.getString(R.string.mts_retry_it));
        initFailDialog.setContent(msg);
        initFailDialog.show(onDialogClick);
    }

}
