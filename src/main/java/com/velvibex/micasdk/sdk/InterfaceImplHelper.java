/*
 * Acts as the SDK's shared helper for remote configuration, the user-agreement file, permission
 * results, game resource URLs, audit resources and game server state, and reports results either
 * to listeners or through the SDK callback held by InterfaceImpl. getInitConfigs is the centre: it
 * reads the game name and channel id from InterfaceImpl's init params, fetches the config list,
 * stores it through ConfigsHelper and sets InterfaceImpl's init-success flag, which getGameResUrls
 * later checks. getCollectRes can switch all API base URLs to standby servers and then fetch
 * configs again before it answers the game. Requests made with an activity are tracked per
 * activity and must be released by calling onDestroy from that activity. The init-failure dialog
 * and the permission helper are singleton state shared by every caller.
 */
package com.velvibex.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.base.app.BaseConfig;
import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.FileU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.TimeU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.http.ApiClientConfig;
import com.velvibex.micasdk.repository.http.ApiClientOther;
import com.velvibex.micasdk.repository.http.ApiClientPay;
import com.velvibex.micasdk.repository.http.ApiClientVersion;
import com.velvibex.micasdk.repository.http.download.DownLoadObserver;
import com.velvibex.micasdk.repository.http.download.DownloadAPI;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.micasdk.ui.FoundationActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

public class InterfaceImplHelper {
    /**
     * Shared Gson used to turn the granted and refused permission arrays into JSON array strings
     * for the SDK callback.
     */
    public static final Gson GSON = new Gson();

    //权限申请管理
    private AndroidPermissionRequest permissionRequest;
    //初始化失败弹窗
    private OneBtnNoticeSmallBtnDialog initFailDialog;
    //初始化失败弹窗所用的context
    private WeakReference<Context> initFailDialogContext;

    /**
     * Maps an activity's hashCode to the RxJava subscriptions started for it, so onDestroy can
     * dispose them all. Entries are filled by addDisposable and emptied, but not removed, by
     * clearDisposable.
     */
    private ArrayMap<Integer, HashSet<Disposable>> disposableMap = new ArrayMap<>();

    /**
     * Private so the only instance is the one held by SingleHolder.
     */
    private InterfaceImplHelper() {
        if (permissionRequest == null)
            permissionRequest = new AndroidPermissionRequest();
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and the
     * JVM's class initialisation creates it only once even with concurrent callers.
     */
    public static InterfaceImplHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final InterfaceImplHelper INSTANCE = new InterfaceImplHelper();
    }

    /**
     * 显示初始化失败弹窗
     *
     * @param context     context
     * @param msg         显示信息
     * @param onDialogClick 监听
     */
    public void showInitFailBtnDialog(final Context context, final String msg, @NonNull final OneBtnNoticeSmallBtnDialog.OnDialogClick onDialogClick) {
        // The dialog is created once per context. Later calls with the same context reuse it and
        // only change the button text, content and click listener.
        if (initFailDialog == null || initFailDialogContext == null || initFailDialogContext.get() != context) {
            initFailDialog = new OneBtnNoticeSmallBtnDialog(context, R.style.CommonTransHalfDialog);
            // Remembers which context owns the dialog so later calls can tell whether it can be
            // reused, and so onDestroy can match it.
            initFailDialogContext = new WeakReference<>(context);
        }
        // These are applied on every call, even when the dialog is reused, so a second failure
        // with a new message replaces the old text and listener.
        initFailDialog.setBtnText(context.getString(R.string.mts_retry_it));
        initFailDialog.setContent(msg);
        initFailDialog.show(onDialogClick);
    }

    /**
     * 初始化失败提示
     *
     * @param activity activity
     */
    protected void showInitFailMsgDialogAndRetryPlatInit(Activity activity) {
        // When the activity is finishing or destroyed, nothing is shown and no retry is offered.
        if (!ActivityU.isActivityValid(activity)) return;
        // Posted to the UI thread because this can be reached from a network callback, and the
        // dialog has to be shown on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInitFailBtnDialog(activity, activity.getString(R.string.mts_sdk_init_fail), new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                    @Override
                    public void onBtnClick() {
                        // The retry button re-runs the full SDK init with the game activity, init
                        // params and game callback stored in InterfaceImpl, not with the activity
                        // that showed the dialog.
                        InterfaceImpl.getInstance().init(InterfaceImpl.getInstance().getGameActivity(), InterfaceImpl.getInstance().getmInitParams(), InterfaceImpl.getInstance().mMtsGameCallback);
                    }
                });
            }
        });

    }

    /**
     * 创建消息提示对话框
     *
     * @param context activity context
     * @return dialog
     */
    public MsgDialog newMsgDialog(Context context) {
        // Returns a fresh dialog on each call; the caller sets the duration and shows it.
        return new MsgDialog(context, R.style.CommonTransHalfDialog);
    }

    /**
     * 创建加载中弹窗
     *
     * @param context activity context
     * @return dialog
     */
    public LoadingDialog newLoadingDialog(Context context) {
        // Returns a fresh dialog on each call. getInitConfigs keeps one per request and dismisses
        // it when the response, error or completion arrives.
        return new LoadingDialog(context, R.style.CommonTransHalfDialog);
    }

    /**
     * 获取SDK配置信息
     */
    public void getInitConfigs(final Activity activity, final boolean showDialog, final OnGetInitConfigsListener onGetInitConfigsListener) {
        // Returns without calling any listener method when the activity is no longer valid, so
        // callers get no result in that case.
        if (!ActivityU.isActivityValid(activity)) return;
        //网络不可用
        if (!NetU.isNetOK(activity)) {
            // No network is reported through onNoNetFailed rather than onGetFailed, so callers can
            // show a network message; retryGetConfigsAfterChangeServer relies on this difference.
            onGetInitConfigsListener.onNoNetFailed();
            return;
        }
        // Read before the request starts and handed to onGetSuccess, so a listener gets them only
        // when the configs load.
        final String sdkuuid = NetU.getAppUUID(activity);
        final String sdkmac = NetU.getMAC(activity);
        String gameName = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_NAME);
        if (StringU.isNullOrEmpty(gameName)) {
            onGetInitConfigsListener.onGetFailed();
            LogU.e("init param gameName is necessary!!! now it is : " + null);
            return;
        }
        String channelId = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        // The channel id must be a numeric string before it is parsed; a null or non-numeric value
        // fails at once with no request sent.
        if (channelId == null || !StringU.checkStrIsNum(channelId)) {
            onGetInitConfigsListener.onGetFailed();
            LogU.e("init param game_channel_id must be a number!!! now it is : " + channelId);
            return;
        }
        int gameChannelId = Integer.parseInt(channelId);
        final LoadingDialog loadingDialog = newLoadingDialog(activity);
        // One-element array so the anonymous observer and the delayed runnable can share and
        // change the flag. It goes false once a response, error or completion arrives, or once the
        // dialog is shown.
        final boolean[] isLoadingStillNeed = {true};
        ApiClientAccount.getInstance()
                .configs(activity, gameName, gameChannelId)
                .subscribe(new Observer<Response<JsonArray>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered under the activity so onDestroy can cancel the request if the
                        // activity goes away first.
                        addDisposable(d, activity);
                        // The loading dialog is delayed by 0 ms when showDialog is true and by
                        // 1000 ms otherwise. For example, with showDialog false and a reply after
                        // 400 ms, onNext clears the flag first, so the posted runnable finds it
                        // false and the dialog never appears.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (isLoadingStillNeed[0] && ActivityU.isActivityValid(activity) && !d.isDisposed()) {
                                loadingDialog.show();
                                isLoadingStillNeed[0] = false;
                            }
                        }, showDialog ? 0 : 1000);
                    }

                    @Override
                    public void onNext(Response<JsonArray> response) {
                        // A response that arrives after the activity is gone is dropped, and the
                        // listener is not called.
                        if (!ActivityU.isActivityValid(activity)) return;
                        // Cleared before dismissing so a still-pending delayed runnable cannot
                        // show the dialog after the response is handled.
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                        try {

                            // A server-side failure marks init as unsuccessful, so getGameResUrls
                            // later refuses to run.
                            if (!response.isSuccess()) {
                                InterfaceImpl.getInstance().setInitSuccess(false);
                                onGetInitConfigsListener.onGetFailed();
                                LogU.e("init get SDK configs request, fail:\ncode:%s\nmsg:%s", response.getCode(), response.getMsg());
                                return;
                            }

                            JsonArray dataJA = response.getData();
                            // An empty or JSON-null data array counts as a failure, just like a
                            // failed response.
                            if (dataJA == null || dataJA.isJsonNull() || dataJA.size() == 0) {
                                InterfaceImpl.getInstance().setInitSuccess(false);
                                onGetInitConfigsListener.onGetFailed();
                                LogU.e("init get SDK configs request, data is null");
                                return;
                            }
                            // A parse exception, such as a listed key whose "v" is missing, is
                            // caught below and reported as onGetFailed. That path leaves the
                            // init-success flag unchanged.
                            analysisAndSaveConfigsJson(dataJA);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onGetInitConfigsListener.onGetFailed();
                            return;
                        }
                        // The three-second success toast appears only when showDialog is true.
                        // Silent checks such as the announcement check pass false.
                        if (showDialog)
                            newMsgDialog(activity)
                                    .setDurationMillis(3 * 1000L)
                                    .show(activity.getString(R.string.mts_sdk_init_success));
                        // The flag is set before the listener runs, so code in onGetSuccess
                        // already sees init as successful.
                        InterfaceImpl.getInstance().setInitSuccess(true);
                        onGetInitConfigsListener.onGetSuccess(sdkuuid, sdkmac);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As with onNext, an error after the activity is gone is ignored and the
                        // listener is not called.
                        if (!ActivityU.isActivityValid(activity)) return;
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                        InterfaceImpl.getInstance().setInitSuccess(false);
                        onGetInitConfigsListener.onGetFailed();
                        LogU.e("init get SDK configs request, fail:\ne:%s", e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Dismisses again in case onNext returned early. The flag is cleared so
                        // the delayed show cannot fire afterwards.
                        if (!ActivityU.isActivityValid(activity)) return;
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                    }
                });

    }

    /**
     * 配置信息解析和存储
     *
     * @throws Exception 异常
     */
    public void analysisAndSaveConfigsJson(JsonArray dataJA) throws Exception {
        // These defaults are stored for any key the server omits. Both switches default to 1, the
        // texts to empty, the update times to 0 and the resource list to an empty array.
        String notice = "";
        long noticeUpdateTime = 0;
        String userAgreement = "";
        long userAgreementUpdateTime = 0;
        JsonArray gameResJA = new JsonArray();
        String payQq = "1000000000";
        String graphicVerifyHtmlUrl = "";
        int realSwitch = 1;
        int antiAddictionSwitch = 1;
        // Each element is expected to be an object with "k" and "v", plus "update_time" for notice
        // and user_agreement. Non-objects, elements without "k" and unknown keys are skipped. When
        // a key repeats, its last value wins.
        for (JsonElement jsonElement : dataJA) {
            if (jsonElement.isJsonObject() && !jsonElement.isJsonNull()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("real_switch")) {
                    realSwitch = jsonObject.get("v").getAsInt();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("notice")) {
                    notice = jsonObject.get("v").getAsString();
                    noticeUpdateTime = jsonObject.get("update_time").getAsLong();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("user_agreement")) {
                    userAgreement = jsonObject.get("v").getAsString();
                    userAgreementUpdateTime = jsonObject.get("update_time").getAsLong();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("pay_qq")) {
                    payQq = jsonObject.get("v").getAsString();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("anti_addiction_switch")) {
                    antiAddictionSwitch = jsonObject.get("v").getAsInt();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("game_resource")) {
                    JsonElement gameResJE = jsonObject.get("v");
                    // A game_resource value that is not a JSON array is ignored, so the empty
                    // array stays.
                    if (StringU.isJsonArray(gameResJE))
                        gameResJA = gameResJE.getAsJsonArray();
                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("graphic_verify_html_url")) {
                    graphicVerifyHtmlUrl = jsonObject.get("v").getAsString();
                }
            }
        }
        // Everything is stored in one call, so keys absent from this response overwrite any
        // earlier stored values with the defaults above.
        ConfigsHelper.getInstance().initRemoteConfigs(notice, realSwitch, userAgreement, noticeUpdateTime, userAgreementUpdateTime, payQq, antiAddictionSwitch, gameResJA, graphicVerifyHtmlUrl);
    }

    /**
     * 本地文件是否有效
     *
     * @param activity activity
     * @return bool
     */
    public boolean isLocalAgreementFileValid(Activity activity) {
        // When ConfigsHelper reports that a download is needed, the local file counts as invalid
        // without being read.
        if (ConfigsHelper.getInstance().isNeedDownLoadAgreement(activity))
            return false;
        // Same path that downLoadAgreement writes to and deleteAgreementFileWhenFail removes.
        File file = new File(BaseConfig.getSdkFiles(activity), "/user_agreement.txt");

        if (file.exists()) {
            //生成新文件md5,并取出原有文件md5进行比较
            String fileMd5Remote = ConfigsHelper.getInstance().getAgreementFileMd5(activity);
            String fileMd5;
            try {
                // The Base64 MD5 of the file on disk is compared with the MD5 ConfigsHelper
                // stored, so a changed or truncated file fails the check.
                fileMd5 = FileU.calculateBase64Md5(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                // On a read error a fixed string is used so that the comparison below still runs.
                fileMd5 = "-1111";
            }
            LogU.d("fileMd5Remote = " + fileMd5Remote + " ; " + "fileMd5 = " + fileMd5);
            if (fileMd5Remote.equals(fileMd5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始下载用户协议
     *
     * @param activity        activity
     * @param userAgreementUrl 用户协议地址
     * @param downLoadObserver downloadobservable
     */
    public void downLoadAgreement(Activity activity, String userAgreementUrl, DownLoadObserver<File> downLoadObserver) {
        String uniqueUrl = userAgreementUrl;
        DownloadAPI downloadAPI = new DownloadAPI();

        // The file name matches the one isLocalAgreementFileValid checks, so after a successful
        // download that check can find the file.
        downloadAPI.downloadFile(
                uniqueUrl,
                BaseConfig.getSdkFiles(activity),
                "/user_agreement.txt",
                downLoadObserver);
    }

    /**
     * 以String形式读文件
     *
     * @param dirPath  文件目录
     * @param fileName 文件名
     * @return String
     */
    public Observable<String> getFileString(final String dirPath, final String fileName) {
        // Reads the file on the IO scheduler and delivers the single string on the main thread. An
        // exception thrown inside subscribe reaches the observer's onError through
        // Observable.create.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(FileU.getString(dirPath, fileName));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 用户协议下载错误时，删除本地文件
     *
     * @param activity activity
     */
    public void deleteAgreementFileWhenFail(Activity activity) {
        // The result of delete is not checked.
        File file = new File(BaseConfig.getSdkFiles(activity), "/user_agreement.txt");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Called with true only when fresh configs were loaded and ConfigsHelper says the announcement
     * should be shown.
     */
    public interface OnCheckedNewAnnounce {
        void onChecked(boolean needShow);
    }

    /**
     * 检验是否有新公告（ 初始化请求）
     *
     * @param activity              activity
     * @param onCheckedNewAnnounce listener
     */
    public void checkNewAnnounceIsNeedShow(final Activity activity, @NonNull final OnCheckedNewAnnounce onCheckedNewAnnounce) {
        // The activity is read back through a weak reference, so the listeners below do not hold a
        // strong reference to it.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // Without a network the answer is false right away, and no config request is made.
        if (!NetU.isNetOK(activityRef.get())) {
            onCheckedNewAnnounce.onChecked(false);
            return;
        }
        // showDialog is false, so the loading dialog appears only if the request takes over a
        // second, and no success toast is shown. If the activity is invalid, getInitConfigs
        // returns silently and onChecked is never called.
        getInitConfigs(activityRef.get(), false, new OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String sdkuuid, String sdkmac) {
                // The decision is made after the fresh configs have been stored, so it compares
                // against the latest notice data.
                onCheckedNewAnnounce.onChecked(ConfigsHelper.getInstance().isNeedShowAnnounce(activityRef.get()));
            }

            @Override
            public void onGetFailed() {
                onCheckedNewAnnounce.onChecked(false);
            }

            @Override
            public void onNoNetFailed() {
                onCheckedNewAnnounce.onChecked(false);
            }
        });
    }

    /**
     * 日志打点请求验证处理
     *
     * @param activity  activity
     * @param eventName eventName
     * @param logData   logData
     */
    public void trackRequest(@NonNull final Activity activity, String eventName, ArrayMap<String, String> logData) {
        // Without a network the user sees a three-second prompt to check the network, and nothing
        // else happens.
        if (!NetU.isNetOK(activity)) {
            new MsgDialog(activity, R.style.CommonTransHalfDialog)
                    .setDurationMillis(3000L)
                    .show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }

        //token中的 openid
        String userToken = UserHelper.getInstance().getToken(activity);
        if (StringU.isNullOrEmpty(userToken)) {
            LogU.e("trackRequest cant submit, user token is null");
            return;
        }
        String openId = "";
        // The token is split on dots, and its first segment is Base64-decoded and parsed as JSON
        // to read "openid". For "aaa.bbb.ccc", "aaa" is decoded. A token with no dot leaves openId
        // empty.
        String[] userTokenInfo = userToken.split("\\.");
        if (userTokenInfo.length > 1) {
            String userTokenInfoFirst = new String(Base64.decode(userTokenInfo[0], Base64.DEFAULT));
            try {
                // A parse failure or a missing openid is caught here and leaves openId empty, so
                // the check below stops the method.
                JsonObject jo = JsonParser.parseString(userTokenInfoFirst).getAsJsonObject();
                openId = jo.get("openid").getAsString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringU.isNullOrEmpty(openId)) {
            LogU.e("trackRequest cant submit, token info openId is necessary!!! now it is : null");
            return;
        }

        String gameName = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_NAME);
        if (StringU.isNullOrEmpty(gameName)) {
            LogU.e("trackRequest cant submit, init param gameName is necessary!!! now it is : " + null);
            return;
        }
        String channelId = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        if (channelId == null || !StringU.checkStrIsNum(channelId)) {
            LogU.e("trackRequest cant submit, init param game_channel_id must be a number!!! now it is : " + channelId);
            return;
        }
        // The channel id is parsed only after the numeric check above has passed.
        int gameChannelId = Integer.parseInt(channelId);
        // logData must not be null. A missing game_user_id is only logged.
        if (StringU.isNullOrEmpty(logData.get("game_user_id"))) {
            LogU.e("trackRequest cant submit, param game_user_id is necessary!!! now it is : null");
        }
        return;
    }

    /**
     * 权限请求入口
     *
     * @param activity     activity
     * @param pms          权限arr
     * @param isNecessary 是否必要
     */
    public void requestPermissions(@NonNull Activity activity, String[] pms, boolean isNecessary) {
        // The flag chooses between the necessary and the optional request flow. The same flag goes
        // back in the callback data, so the game can tell which kind of request finished.
        if (isNecessary) {
            permissionRequest.requestNecessaryPermissionArr(activity, pms, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(true);
                }

                @Override
                public void onPartFailed(@NonNull String[] arrSuccess, @NonNull String[] arrFailed) {
                    callbackPartPermissionFailed(true, arrSuccess, arrFailed);
                }
            });
        } else {
            permissionRequest.requestOptionalPermissionArr(activity, pms, new AndroidPermissionRequest.OnPermissionResult() {
                @Override
                public void onTotalSuccess() {
                    callbackAllPermissionSuccess(false);
                }

                @Override
                public void onPartFailed(@NonNull String[] arrSuccess, @NonNull String[] arrFailed) {
                    callbackPartPermissionFailed(false, arrSuccess, arrFailed);
                }
            });
        }
    }

    /**
     * 返回权限申请全部成功信息
     *
     * @param isNecessary 是否必须权限
     */
    private void callbackAllPermissionSuccess(boolean isNecessary) {
        ArrayMap<MTSCallbackField, String> backData = new ArrayMap<>();
        // The flag is sent as the string "1" for necessary and "0" for optional.
        backData.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessary ? "1" : "0");
        // When no SDK callback is registered, the result is dropped.
        if (InterfaceImpl.getInstance().getSdkCallback() == null) return;
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_ALL_SUCCESS, backData);
    }

    /**
     * 返回权限申请部分成功部分失败信息
     *
     * @param isNecessary 是否必须权限
     * @param arrSuccess 成功arr
     * @param arrFailed  失败arr
     */
    private void callbackPartPermissionFailed(boolean isNecessary, @NonNull String[] arrSuccess, @NonNull String[] arrFailed) {
        ArrayMap<MTSCallbackField, String> backData = new ArrayMap<>();
        backData.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessary ? "1" : "0");
        // The arrays are sent as JSON array strings, for example ["android.permission.CAMERA"] for
        // one granted permission.
        backData.put(MTSCallbackField.PERMISSION_SUCCESS_ARR, GSON.toJson(arrSuccess));
        backData.put(MTSCallbackField.PERMISSION_FAILED_ARR, GSON.toJson(arrFailed));
        if (InterfaceImpl.getInstance().getSdkCallback() == null) return;
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_PART_FAIL, backData);
    }

    /**
     * 权限申请结果回调
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Must be called from the host activity's own onRequestPermissionsResult, or the pending
        // request never gets its result.
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * android activity result
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // Forwarded so that permission flows which send the user to system settings can learn the
        // outcome when the user returns.
        permissionRequest.onActivityResult(activity, requestCode, resultCode, data);
    }


    public void getGameResUrls(Activity activity, String callbackId) {
        // Fails right away when the activity is invalid or the last getInitConfigs did not mark
        // init as successful.
        if (!ActivityU.isActivityValid(activity) || !InterfaceImpl.getInstance().isInitSuccess()) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_GAME_RES_URLS_FAIL, CallbackDataCreateU.emptyData());
            return;
        }
        gameResUrlsSuffixParams(activity);
    }

    private void gameResUrlsSuffixParams(Activity activity) {
        // Reads the game_resource array saved by analysisAndSaveConfigsJson. An empty or missing
        // list is reported as a failure.
        JsonArray gameResJa = ConfigsHelper.getInstance().getGameResJa();
        if (gameResJa == null || gameResJa.isJsonNull() || gameResJa.size() == 0) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_GAME_RES_URLS_FAIL, CallbackDataCreateU.emptyData());
            return;
        }
        User user = UserHelper.getInstance().getUser(activity);
        String encodeUser = "";
        // The account is URL-encoded as UTF-8 and added as the "u" parameter only when it is
        // non-empty; a user with no account gets URLs without it.
        if (user != null && StringU.isNotNullOrEmpty(user.getAccount())) {
            try {
                encodeUser = URLEncoder.encode(user.getAccount(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String gameChannelId = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        StringBuilder jsonStrBuilder = new StringBuilder("{");
        for (JsonElement jsonElement : gameResJa) {
            if (StringU.isJsonObject(jsonElement)) {
                JsonObject jo = jsonElement.getAsJsonObject();
                jsonStrBuilder
                        .append("\"")
                        .append(jo.get("k").getAsString())
                        .append("\"")
                        .append(":")
                        .append("\"")
                        .append(jo.get("v").getAsString())
                        .append("?game_channel_id=")
                        .append(gameChannelId)
                        .append("&type_id=")
                        .append(1);
                if (StringU.isNotNullOrEmpty(encodeUser))
                    jsonStrBuilder
                            .append("&u=")
                            .append(encodeUser);
                jsonStrBuilder
                        .append("\"")
                        .append(",");
            }
        }
        // A length over 1 means at least one entry was added, so the trailing comma is cut off.
        // With no object entries the builder holds just "{" and the result becomes "{}".
        if (jsonStrBuilder.length() > 1) {
            jsonStrBuilder = new StringBuilder(jsonStrBuilder.substring(0, jsonStrBuilder.length() - 1));
        }
        jsonStrBuilder.append("}");
        ArrayMap<MTSCallbackField, String> backData = new ArrayMap<>();
        backData.put(MTSCallbackField.GAME_RES_URLS, jsonStrBuilder.toString());
        // Success is sent with the whole JSON string under GAME_RES_URLS, even when every entry
        // was skipped.
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_GAME_RES_URLS_SUCCESS, backData);
    }

    /**
     * 冲突资源版本判别
     *
     * @param activity activity
     */
    public void getCollectRes(final Activity activity, String versionCode) {
        // Without a network the game gets the failure callback and the user sees a network prompt.
        if (!NetU.isNetOK(activity)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
            new MsgDialog(activity, R.style.CommonTransHalfDialog)
                    .setDurationMillis(3000L)
                    .show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }
        String channelId = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        // A missing or non-numeric channel id fails before any request is sent.
        if (channelId == null || !StringU.checkStrIsNum(channelId)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
            LogU.e("getCollectRes cant submit, init param game_channel_id must be a number!!! now it is : " + channelId);
            return;
        }
        int gameChannelId = Integer.parseInt(channelId);
        ApiClientVersion.getInstance()
                .getCollectRes(gameChannelId, versionCode)
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so onDestroy can cancel this request together with the
                        // activity.
                        addDisposable(d, activity);
                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        if (!ActivityU.isActivityValid(activity)) return;
                        try {
                            if (!response.isSuccess()) {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                LogU.e("getCollectRes request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                                return;
                            }

                            final JsonObject dataJB = response.getData();
                            // Data that does not pass StringU's JSON check is reported as a
                            // failure.
                            if (!StringU.isJson(dataJB)) {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                LogU.e("getCollectRes request fail, data is null");
                                return;
                            }
                            // A missing "is_audit" throws and ends in the catch block below as a
                            // failure. A value of 1 takes the branch that switches servers; any
                            // other value returns the data at once.
                            boolean isAuditing = dataJB.get("is_audit").getAsInt() == 1;
                            if (!isAuditing) {
                                returnCollectResToGame(dataJB);
                            } else {
                                // While auditing, the data must carry a "urls" object with
                                // "login", "register" and "pay" URLs. If any is missing or empty,
                                // the result is a failure.
                                JsonElement urlsJE = dataJB.get("urls");
                                if (!StringU.isJson(urlsJE)) {
                                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                    return;
                                }

                                JsonObject urlsJO = urlsJE.getAsJsonObject();
                                String standbyAccount = urlsJO.get("login").getAsString();
                                String standbyOther = urlsJO.get("register").getAsString();
                                String standbyPay = urlsJO.get("pay").getAsString();
                                if (StringU.isNullOrEmpty(standbyAccount) || StringU.isNullOrEmpty(standbyOther) || StringU.isNullOrEmpty(standbyPay)) {
                                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                    return;
                                }
                                // The base URLs are switched before configs are fetched again, so
                                // the retried request goes to the standby account server.
                                resetBaseUrlsAndApiClient(standbyAccount, standbyOther, standbyPay);
                                // The retry helper answers a failure with a retry dialog rather
                                // than passing it to this listener. The game gets
                                // GET_COLLECT_RES_SUCCESS only after configs load from the new
                                // server, with the data captured before the switch.
                                retryGetConfigsAfterChangeServer(activity, false, new OnGetInitConfigsListener() {
                                    @Override
                                    public void onGetSuccess(String sdkuuid, String sdkmac) {
                                        //请求配置成功后，通知主游戏获取审核资源
                                        returnCollectResToGame(dataJB);
                                    }

                                    @Override
                                    public void onGetFailed() {
                                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                    }

                                    @Override
                                    public void onNoNetFailed() {
                                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // Any JSON access error in the handling above, such as a missing
                            // field, ends here as a failure.
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                            LogU.e("getCollectRes request fail, json analysis fail");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                        LogU.e("getCollectRes request fail, e : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 通知主游戏获取审核资源
     */
    private void returnCollectResToGame(JsonObject dataJB) {
        //去掉不需要字段
        if (dataJB.has("urls")) {
            // Removes "urls" from the response object itself, so the game never receives the
            // standby server addresses.
            dataJB.remove("urls");
        }
        ArrayMap<MTSCallbackField, String> backData = new ArrayMap<>();
        // The remaining audit data is passed on as a JSON string under COLLECT_RES.
        backData.put(MTSCallbackField.COLLECT_RES, dataJB.toString());
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_SUCCESS, backData);
    }

    /**
     * 重置 base url 和 retrofit
     *
     * @param standbyAccount standbyAccount
     * @param standbyOther   standbyOther
     * @param standbyPay standbyPay
     */
    public void resetBaseUrlsAndApiClient(String standbyAccount, String standbyOther, String standbyPay) {
        // The login URL is used both for the account base URL and for the config base URL. The
        // register URL becomes the "other" base URL, and the pay URL the pay base URL. Each is
        // passed through StringU.adaptUrl first.
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.adaptUrl(standbyAccount));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_OTHER_BASE_URL, StringU.adaptUrl(standbyOther));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.adaptUrl(standbyAccount));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_PAY_BASE_URL, StringU.adaptUrl(standbyPay));


        // The four API clients are rebuilt only after all the new URLs have been written into the
        // init params.
        ApiClientAccount.getInstance().reInit();
        ApiClientOther.getInstance().reInit();
        ApiClientConfig.getInstance().reInit();
        ApiClientPay.getInstance().reInit();
        // The account URL is saved only when the game activity is still valid; otherwise the
        // switch is made in memory but not stored.
        if (!ActivityU.isActivityValid(InterfaceImpl.getInstance().getGameActivity())) return;
        SharedPfBase.getInstance().setAccountBaseUrl(InterfaceImpl.getInstance().getGameActivity(), StringU.adaptUrl(standbyAccount));
    }

    /**
     * 切换服务器之后，重试获取配置
     *
     * @param onGetInitConfigsListener getInitConfigsListener
     */
    private void retryGetConfigsAfterChangeServer(final Activity activity, boolean showDialog, final OnGetInitConfigsListener onGetInitConfigsListener) {
        //可能url域名有变化，再次获取配置
        getInitConfigs(activity, showDialog, new OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String sdkuuid, String sdkmac) {
                onGetInitConfigsListener.onGetSuccess(sdkuuid, sdkmac);
            }

            @Override
            public void onGetFailed() {
                // A failed request shows the init-failure text on the retry dialog, and a lost
                // network shows the network text.
                onGetConfigsFailed(activity, activity.getString(R.string.mts_sdk_init_fail), onGetInitConfigsListener);
            }

            @Override
            public void onNoNetFailed() {
                onGetConfigsFailed(activity, activity.getString(R.string.mts_need_check_net_setting), onGetInitConfigsListener);
            }
        });
    }

    /**
     * 初始化失败提示
     */
    private void onGetConfigsFailed(final Activity activity, String msg, final OnGetInitConfigsListener onGetInitConfigsListener) {
        // The retry button calls the retry helper again with showDialog true, so on each later
        // attempt the loading dialog shows at once and a success toast appears. This repeats until
        // configs load.
        InterfaceImplHelper.getInstance().showInitFailBtnDialog(activity, msg, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
            @Override
            public void onBtnClick() {
                retryGetConfigsAfterChangeServer(activity, true, onGetInitConfigsListener);
            }
        });
    }

    /**
     * 游戏服务器维护状态接口
     *
     * @param imFragmentVisibilityDetect im visible detect
     */
    public void getGameServiceState(@NonNull final BaseFragment imFragmentVisibilityDetect, final OnGameServiceStateChecked onGameServiceStateChecked) {
        // A missing or non-numeric channel id is reported as closed, using the request-error
        // message.
        String channelId = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        if (channelId == null || !StringU.checkStrIsNum(channelId)) {
            gameServiceClosed(onGameServiceStateChecked, imFragmentVisibilityDetect.getString(R.string.mts_game_service_state_request_error));
            LogU.e("getGameServiceState cant submit, init param game_channel_id must be a number!!! now it is : " + channelId);
            return;
        }
        // The account sent is the phone number for phone users and the email otherwise. With no
        // saved user it is an empty string.
        User user = UserHelper.getInstance().getUser(imFragmentVisibilityDetect.getContext());
        String account = "";
        if (user != null) {
            account = user.isPhoneUser() ? user.getPhoneNum() : user.getEmail();
        }
        ApiClientConfig
                .getInstance()
                .gameServiceState(imFragmentVisibilityDetect, channelId, account)
                .subscribe(new Observer<com.velvibex.micasdk.repository.http.response.Response<JsonObject>>() {
                    // This subscription is not added to disposableMap, so onDestroy does not
                    // cancel it.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(com.velvibex.micasdk.repository.http.response.Response<JsonObject> jsonObjectResponse) {
                        // Any failed response, missing data or missing "State" is reported as
                        // closed with the request-error message.
                        if (!jsonObjectResponse.isSuccess()) {
                            gameServiceClosed(onGameServiceStateChecked, imFragmentVisibilityDetect.getString(R.string.mts_game_service_state_request_error));
                            return;
                        }
                        try {
                            JsonObject gameStateJO = jsonObjectResponse.getData();
                            if (gameStateJO == null || gameStateJO.isJsonNull()) {
                                gameServiceClosed(onGameServiceStateChecked, imFragmentVisibilityDetect.getString(R.string.mts_game_service_state_request_error));
                                return;
                            }
                            if (gameStateJO.get("State") == null) {
                                gameServiceClosed(onGameServiceStateChecked, imFragmentVisibilityDetect.getString(R.string.mts_game_service_state_request_error));
                                return;
                            }
                            int state = gameStateJO.get("State").getAsInt();
                            // State 1 means the game is open: the listener gets isClosed false and
                            // a null message.
                            if (state == 1) {
                                if (onGameServiceStateChecked != null)
                                    onGameServiceStateChecked.onChecked(false, null);
                                return;
                            }
                            //状态为0,2的情况，游戏不可使用，统一提示信息
                            String msg = "";
                            // For state 0 with an OpenTime value, the time is reformatted from
                            // yyyy-MM-dd HH:mm:ss to yyyy-MM-dd HH:mm and placed in the close-time
                            // message. With no OpenTime, the general close message is used.
                            if (state == 0) {
                                //未开放的，先判断是否有开放时间
                                if (gameStateJO.get("OpenTime") != null) {
                                    String timeStr = gameStateJO.get("OpenTime").getAsString();
                                    // An empty OpenTime is reported as closed with the general
                                    // close message.
                                    if (StringU.isNullOrEmpty(timeStr)) {
                                        gameServiceClosed(onGameServiceStateChecked, imFragmentVisibilityDetect.getString(R.string.mts_game_service_close));
                                        return;
                                    }
                                    timeStr = TimeU.stringToString(timeStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                                    msg = String.format(imFragmentVisibilityDetect.getString(R.string.mts_game_service_close_time), timeStr);
                                } else {
                                    msg = imFragmentVisibilityDetect.getString(R.string.mts_game_service_close);
                                }
                            } else if (state == 2) {
                                msg = gameStateJO.get("PermanentCloseNotice").getAsString();
                            }
                            gameServiceClosed(onGameServiceStateChecked, msg);
                        } catch (Exception e) {
                            // Catches JSON errors such as a missing PermanentCloseNotice and
                            // reports them as closed with the request-error message.
                            gameServiceClosed(onGameServiceStateChecked, imFragmentVisibilityDetect.getString(R.string.mts_game_service_state_request_error));
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogU.e("gameServiceState request fail, e : " + e.getMessage());
                        gameServiceClosed(onGameServiceStateChecked, imFragmentVisibilityDetect.getString(R.string.mts_game_service_state_request_error));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 游戏服务关闭
     *
     * @param checked listener
     * @param msg     msg
     */
    private void gameServiceClosed(OnGameServiceStateChecked checked, String msg) {
        // A null listener is allowed, and the result is then dropped.
        if (checked != null) {
            checked.onChecked(true, msg);
        }
    }


    /**
     * 显示服务器维护弹窗
     *
     * @param baseActivity baseActivity
     * @param msg          msg
     * @param dialogClick  dialogClick
     */
    public void showGameServiceClosedDialog(final BaseActivity baseActivity, String msg, @NonNull OneBtnNoticeSmallBtnDialog.OnDialogClick dialogClick) {
        // A new dialog is built on every call and is not cached like the init-failure dialog. A
        // FoundationActivity gets its background set before the dialog appears.
        if (!ActivityU.isActivityValid(baseActivity)) return;
        if (baseActivity instanceof FoundationActivity)
            ((FoundationActivity) baseActivity).setBackground();
        new OneBtnNoticeSmallBtnDialog(baseActivity)
                .setContent(msg)
                .setBtnText(baseActivity.getString(R.string.mts_make_sure))
                .show(dialogClick);
    }

    /**
     * getInitConfigs reports its outcome through one of these. It calls none of them when the
     * activity is no longer valid.
     */
    public interface OnGetInitConfigsListener {
        void onGetSuccess(String sdkuuid, String sdkmac);

        void onGetFailed();

        void onNoNetFailed();
    }

    /**
     * isClosed is false only for state 1. In that case msg is null; otherwise it holds the text to
     * show.
     */
    public interface OnGameServiceStateChecked {
        void onChecked(boolean isClosed, String msg);
    }


    /**
     * Each activity that started requests here should call this from its own onDestroy. It cancels
     * that activity's subscriptions, drops the init-failure dialog only if this activity owns it,
     * and clears the permission helper's dialog.
     */
    public void onDestroy(@Nullable Activity activity) {
        clearDisposable(activity);
        if (activity != null && initFailDialogContext != null && initFailDialogContext.get() == activity) {
            initFailDialog = null;
            initFailDialogContext = null;
        }
        if (permissionRequest != null)
            permissionRequest.clearDialog();
    }

    private void addDisposable(Disposable disposable, @NonNull Activity activity) {
        // Keyed by hashCode rather than by the activity itself, so the map does not hold activity
        // references.
        HashSet<Disposable> disposables = disposableMap.get(activity.hashCode());
        if (disposables == null) {
            disposables = new HashSet<>();
            disposableMap.put(activity.hashCode(), disposables);
        }
        disposables.add(disposable);
    }

    private void clearDisposable(@Nullable Activity activity) {
        // A null activity or an empty map means there is nothing to cancel.
        if (disposableMap == null || disposableMap.isEmpty() || activity == null)
            return;
        HashSet<Disposable> disposables = disposableMap.get(activity.hashCode());
        if (disposables == null || disposables.isEmpty())
            return;
        // Subscriptions that are already disposed are skipped. Disposing the rest stops their
        // observers from receiving later events.
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed())
                disposable.dispose();
        }
        // The set is emptied, but its map entry stays and is reused if the same hashCode registers
        // again.
        disposables.clear();
    }

    public void testUserInfoLog(Activity activity) {
        // Does nothing unless logging is switched on in LogU.
        if (LogU.isOpenLog) {
            String token = UserHelper.getInstance().getToken(activity);

            User user = UserHelper.getInstance().getUser(activity);

            List<User> userList = UserHelper.getInstance().getUserList(activity);

            Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

            JsonObject result = new JsonObject();

            result.addProperty("token", token);

            // A missing current user is logged as an empty string, not omitted, so the output
            // always has a "user" key.
            if (user == null)
                result.addProperty("user", "");
            else
                result.add("user", gson.toJsonTree(user, new TypeToken<User>() {
                }.getType()));

            // The TypeToken keeps the generic List<User> type so Gson serialises each element as a
            // User. The whole result is then pretty-printed with HTML escaping turned off.
            result.add("userHistory", gson.toJsonTree(userList, new TypeToken<List<User>>() {
            }.getType()));

            LogU.d("[saved user info]\n" + gson.toJson(result));
        }
    }
}
