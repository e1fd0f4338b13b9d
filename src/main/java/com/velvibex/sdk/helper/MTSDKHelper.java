/*
 * Bridges a Unity game and the MicaSDK, customer-service and social-share libraries. Static
 * methods called from the game take JSON strings, turn them into maps or lists with
 * SdkStatics.GSON, and forward them to library singletons. Results come back asynchronously. SDK
 * events reach GameImplMTSCallback, which init registers, and share results reach per-call
 * callbacks. Both send them to a Unity GameObject through UnitySendMessage with a method name and
 * a string payload. init must run before the other SDK calls. CSLib is initialized when
 * INIT_SUCCESS arrives, and the customer-service methods do nothing until CSLib reports itself
 * initialized.
 */
package com.velvibex.sdk.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.ArrayMap;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.SaveToGalleryU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.tool.CompatThemeDialogHelper;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.sdk.OnCSCallback;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.MicaSDK;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.social.qq.MTSocialQQ;
import com.velvibex.social.qq.QQShareType;
import com.velvibex.social.weibo.MTSocialWeibo;
import com.velvibex.social.weixin.MTSocialWX;
import com.velvibex.social.weixin.WXShareType;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MTSDKHelper {

    /**
     * Name of the Unity GameObject that receives every UnitySendMessage from this class. The
     * method name strings used below, such as "OnInit" or "OnShareDone", must exist on that
     * object's scripts.
     */
    private static final String C_SHARP_CLASS_NAME = "MicaSDKListener";

    /**
     * 初始化 MicaSDK
     */
    public static void init(Activity gameActivity, String initParamsJB, String gameVersion) {
        LogU.d("gameActivity = %s, initParamsJB = %s, gameVersion = %s",
                gameActivity == null ? "null" : gameActivity.getLocalClassName(),
                initParamsJB, gameVersion);
        // Keys are typed as MTSInitParamKey. A JSON entry whose key is not the name of an enum
        // constant is dropped, not passed on.
        ArrayMap<MTSInitParamKey, String> _initParams = new ArrayMap<>();

        if (StringU.isNotNullOrEmpty(initParamsJB)) {
            // initParamsJB 是一个 json 格式, 需要进行转换
            ArrayMap<String, String> initParamsJBMap = SdkStatics.GSON.fromJson(initParamsJB, new TypeToken<ArrayMap<String, String>>() {
            }.getType());

            // 将 ArrayMap 的 key 转换为对应的 MTSInitParamKey
            for (Map.Entry<String, String> entry : initParamsJBMap.entrySet()) {
                String initParamKey = entry.getKey();
                MTSInitParamKey mtsInitParamKey = null;

                try {
                    // valueOf needs the exact, case-sensitive constant name. For example, the key
                    // "game_version" would not map to GAME_VERSION and would be skipped.
                    mtsInitParamKey = MTSInitParamKey.valueOf(initParamKey);
                } catch (IllegalArgumentException e) {
                    LogU.d("初始化参数 %s 未定义在MTSInitParamKey中", initParamKey);
                    continue;
                } catch (Throwable e) {
                    LogU.d("初始化参数 %s 未定义在MTSInitParamKey中", initParamKey);
                    throw e;
                }
                if (mtsInitParamKey != null) {
                    _initParams.put(mtsInitParamKey, entry.getValue());
                } else {
                    LogU.d("初始化参数 %s 未定义在MTSInitParamKey中", initParamKey);
                }
            }
        }

        // This runs after the loop, so the gameVersion argument always replaces a GAME_VERSION
        // value that came in the JSON.
        _initParams.put(MTSInitParamKey.GAME_VERSION, gameVersion);
        // This callback is the only listener shown that turns SDK events into Unity messages. It
        // keeps the activity only through a weak reference.
        MicaSDK.getInstance().init(gameActivity, _initParams, new GameImplMTSCallback(gameActivity));
    }

    /**
     * onBack sends GET_COLLECT_RES_SUCCESS with the COLLECT_RES field to Unity's OnGetCollectRes,
     * and the failure event with an empty string.
     */
    public static void getCollectRes(String version) {
        MicaSDK.getInstance().getCollectRes(version);
    }

    /**
     * onBack maps the GET_GAME_RES_URLS_* events to Unity's OnGetGameResUrls in the same way as
     * collect-res.
     */
    public static void getGameResUrls(String version) {
        MicaSDK.getInstance().getGameResUrls(version);
    }

    /**
     * onBack sends a LOGIN_SUCCESS event to Unity's OnLogin with the whole info map as JSON.
     */
    public static void login() {
        MicaSDK.getInstance().login();
    }

    /**
     * onBack sends both LOGOUT_SUCCESS and LOGOUT_FAIL to OnLogout with an empty string.
     */
    public static void logout() {
        MicaSDK.getInstance().logout();
    }

    public static void userCenter() {
        MicaSDK.getInstance().userCenter();
    }

    public static void accountSwitch() {
        MicaSDK.getInstance().accountSwitch();
    }

    public static void exitGame() {
        MicaSDK.getInstance().exitGame();
    }

    /**
     * The JSON object's keys are read by Gson as MTSPayParamKey constant names. If the input is
     * not JSON, or parsing throws, the empty map made first is kept, so MicaSDK.pay is still
     * called. onBack reports the outcome to OnPayFinish.
     */
    public static void pay(String payParamsJB) {
        LogCatU.d("MTSDKHelper -- pay：" + " payParamsJB = " + payParamsJB);
        ArrayMap<MTSPayParamKey, String> _payParams = new ArrayMap<>();
        if (StringU.isJson(payParamsJB)) {
            try {
                _payParams = SdkStatics.GSON.fromJson(payParamsJB, new TypeToken<ArrayMap<MTSPayParamKey, String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MicaSDK.getInstance().pay(_payParams);
    }

    /**
     * 创建角色
     *
     * @param eventDataJB 事件数据JB
     */
    public static void trackRoleCreate(String eventDataJB) {
        // Nothing is checked first. For a null or empty string Gson returns null, so track gets a
        // null map, and malformed JSON throws out of this method.
        ArrayMap<String, String> eventDataAM = SdkStatics.GSON.fromJson(eventDataJB, new TypeToken<ArrayMap<String, String>>() {
        }.getType());
        // The event name is fixed as "role_create". The other two role helpers differ only in the
        // name they pass.
        MicaSDK.getInstance().track("role_create", eventDataAM);
    }

    /**
     * 进入游戏
     *
     * @param eventDataJB 事件数据JB
     */
    public static void trackRoleEnterGame(String eventDataJB) {
        ArrayMap<String, String> eventDataAM = SdkStatics.GSON.fromJson(eventDataJB, new TypeToken<ArrayMap<String, String>>() {
        }.getType());
        MicaSDK.getInstance().track("role_enter_game", eventDataAM);
    }

    /**
     * 角色升级
     *
     * @param eventDataJB 事件数据JB
     */
    public static void trackRoleLevelUp(String eventDataJB) {
        ArrayMap<String, String> eventDataAM = SdkStatics.GSON.fromJson(eventDataJB, new TypeToken<ArrayMap<String, String>>() {
        }.getType());
        MicaSDK.getInstance().track("role_level_up", eventDataAM);
    }

    /**
     * This is the general form. Any event name passes through unchanged, and empty or null data
     * becomes a null map rather than an empty one.
     */
    public static void track(String eventType, String eventDataJB) {
        ArrayMap<String, String> eventDataAM = null;
        if (StringU.isNotNullOrEmpty(eventDataJB)) {
            eventDataAM = SdkStatics.GSON.fromJson(eventDataJB, new TypeToken<ArrayMap<String, String>>() {
            }.getType());
        }
        MicaSDK.getInstance().track(eventType, eventDataAM);
    }

    /**
     * 必要权限的申请
     *
     * @param permissionJAStr 所有需要申请的权限字符串，[ "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" ] 形式的字符串(json array)
     */
    public static void requestPermissionsNecessary(String permissionJAStr) {
        // The list starts empty, so input that is not an array, or that fails to parse, ends in
        // the error branch below.
        List<String> permissionAL = new ArrayList<>();
        if (StringU.isJsonArray(permissionJAStr)) {
            try {
                permissionAL = SdkStatics.GSON.fromJson(permissionJAStr, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty array "[]" ends here too. Then nothing is requested, and this method sends no
        // message to Unity.
        if (permissionAL == null || permissionAL.isEmpty()) {
            LogU.e("requestPermissionsNecessary --- permissionJAStr data structure error! [permissionJAStr] = " + permissionJAStr);
            return;
        }

        // The true flag marks the request as necessary. onBack forwards the PERMISSION_ALL_SUCCESS
        // and PERMISSION_PART_FAIL events to Unity.
        MicaSDK.getInstance().requestPermissions(permissionAL.toArray(new String[0]), true);
    }

    /**
     * 非必要权限的申请
     *
     * @param permissionJAStr 所有需要申请的权限字符串，[ "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" ] 形式的字符串(json array)
     */
    public static void requestPermissionsOptional(String permissionJAStr) {
        // Same parsing and empty-input handling as requestPermissionsNecessary. The only
        // difference is the false flag passed to requestPermissions.
        List<String> permissionAL = new ArrayList<>();
        if (StringU.isJsonArray(permissionJAStr)) {
            try {
                permissionAL = SdkStatics.GSON.fromJson(permissionJAStr, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (permissionAL == null || permissionAL.isEmpty()) {
            LogU.e("requestPermissionsNecessary --- permissionJAStr data structure error! [permissionJAStr] = " + permissionJAStr);
            return;
        }

        MicaSDK.getInstance().requestPermissions(permissionAL.toArray(new String[0]), false);
    }

    /**
     * 客服系统 -- 客服联系入口
     */
    public static void csEnter(Activity gameActivity) {
        // If CSLib is not initialized, the call is dropped without any message. The user token is
        // fetched on each call, so the current account's token is used.
        CSLib instance = CSLib.getInstance();
        if (instance.isInit()) {
            instance.enter(gameActivity, MicaSDK.getInstance().getUserToken(gameActivity));
        }
    }

    /**
     * 客服系统 -- 查询是否有未读消息
     */
    public static void csQueryUnreadMsg(Activity gameActivity) {
        // The OnCSCallback set up in initCustomService sends the unread state to Unity as
        // OnHaveNewMsg "1" or "0".
        CSLib instance = CSLib.getInstance();
        if (instance.isInit()) {
            instance.queryUnreadMsg(gameActivity, MicaSDK.getInstance().getUserToken(gameActivity));
        }
    }

    public static void shareImg(Activity gameActivity, int shareType, String preShareImgFilePath) {
        // Codes 1 to 6 choose the target. Any other value does nothing, and Unity never gets an
        // OnShareDone for it.
        switch (shareType) {
            case 1:
                shareImgToWXFriend(gameActivity, preShareImgFilePath);
                break;
            case 2:
                shareImgToWXTimeLine(gameActivity, preShareImgFilePath);
                break;
            case 3:
                shareImgToWeibo(gameActivity, preShareImgFilePath);
                break;
            case 4:
                shareImgToQQFriend(gameActivity, preShareImgFilePath);
                break;
            case 5:
                shareImgToQQZone(gameActivity, preShareImgFilePath);
                break;
            case 6:
                shareImgToSaveGallery(gameActivity, preShareImgFilePath);
                break;
        }
    }

    /**
     * Success passes null tips, so the toast falls back to the default text. On failure the SDK's
     * errMsg is shown, and errCode is not used.
     */
    public static void shareImgToWXFriend(Activity gameActivity, String preShareImgFilePath) {
        MTSocialWX.getInstance().sendImg(WXShareType.WX_FRIEND, preShareImgFilePath, gameActivity, new MTSocialWX.OnMTSocialWXCallback() {
            @Override
            public void onSuccess() {
                shareResultSend(gameActivity, true, null);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                shareResultSend(gameActivity, false, errMsg);
            }
        });
    }

    /**
     * Same as the WeChat friend share except for the WX_TIME_LINE share type.
     */
    public static void shareImgToWXTimeLine(Activity gameActivity, String preShareImgFilePath) {
        MTSocialWX.getInstance().sendImg(WXShareType.WX_TIME_LINE, preShareImgFilePath, gameActivity, new MTSocialWX.OnMTSocialWXCallback() {
            @Override
            public void onSuccess() {
                shareResultSend(gameActivity, true, null);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                shareResultSend(gameActivity, false, errMsg);
            }
        });
    }

    /**
     * The Weibo call takes no share type. Its callbacks report through shareResultSend like the
     * others.
     */
    public static void shareImgToWeibo(Activity gameActivity, String preShareImgFilePath) {
        MTSocialWeibo.getInstance().sendImg(preShareImgFilePath, gameActivity, new MTSocialWeibo.OnMTSocialWeiboCallback() {
            @Override
            public void onSuccess() {
                shareResultSend(gameActivity, true, null);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                shareResultSend(gameActivity, false, errMsg);
            }
        });
    }

    /**
     * QQ friend and QQ Zone shares differ only in the QQShareType passed.
     */
    public static void shareImgToQQFriend(Activity gameActivity, String preShareImgFilePath) {
        MTSocialQQ.getInstance().sendImg(QQShareType.QQ_FRIEND, preShareImgFilePath, gameActivity, new MTSocialQQ.OnMTSocialQQCallback() {
            @Override
            public void onSuccess() {
                shareResultSend(gameActivity, true, null);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                shareResultSend(gameActivity, false, errMsg);
            }
        });
    }

    public static void shareImgToQQZone(Activity gameActivity, String preShareImgFilePath) {
        MTSocialQQ.getInstance().sendImg(QQShareType.QQ_ZONE, preShareImgFilePath, gameActivity, new MTSocialQQ.OnMTSocialQQCallback() {
            @Override
            public void onSuccess() {
                shareResultSend(gameActivity, true, null);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                shareResultSend(gameActivity, false, errMsg);
            }
        });
    }

    /**
     * new File throws NullPointerException for a null path, so a null path fails here before the
     * gallery helper runs. Unlike the other targets, success passes an explicit tip, so the toast
     * reads "保存成功".
     */
    public static void shareImgToSaveGallery(Activity gameActivity, String preShareImgFilePath) {
        SaveToGalleryU.saveImgToGallery(gameActivity, new File(preShareImgFilePath), new SaveToGalleryU.OnSaveToGalleryCallback() {
            @Override
            public void onSuccess() {
                shareResultSend(gameActivity, true, "保存成功");
            }

            @Override
            public void onFailed(int code) {
                String tips;
                // Only CODE_FILE_NOT_FOUND gets its own tip. Every other failure code falls back to
                // the generic retry message.
                if (code == SaveToGalleryU.CODE_FILE_NOT_FOUND) {
                    tips = "保存失败，未找到该图片文件";
                } else {
                    tips = "保存失败，请稍后再试";
                }
                shareResultSend(gameActivity, false, tips);
            }
        });
    }

    /**
     * Every share target ends here. If the activity is no longer valid, neither the toast nor the
     * Unity message is sent. For example, isDone=true with tips=null shows "分享完成" and sends "1".
     * isDone=false with tips=null shows the generic failure text and sends "-1".
     */
    private static void shareResultSend(Activity gameActivity, boolean isDone, String tips) {
        if (!ActivityU.isActivityValid(gameActivity)) {
            return;
        }

        if (isDone) {
            Toast.makeText(gameActivity, tips == null ? "分享完成" : tips, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(gameActivity, tips == null ? "分享失败，请稍后再试" : tips, Toast.LENGTH_LONG).show();
        }
        // Unity only gets "1" or "-1". Neither the tip text nor any error code is forwarded.
        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnShareDone", isDone ? "1" : "-1");
    }

    public static void realNameAuth() {
        MicaSDK.getInstance().realNameAuth();
    }

    public static void userAgreement() {
        MicaSDK.getInstance().userAgreement();
    }

    /**
     * 打开调试窗口
     */
    public static void openLogcat() {
        // This goes through InterfaceImpl rather than MicaSDK.
        InterfaceImpl.getInstance().openLogcat();
    }

    /**
     * If the SDK call throws, the exception is logged and the initial "" is returned, so callers
     * never see the exception.
     */
    public static String getReYunChannelId(Activity activity) {
        String s = "";
        LogCatU.i("MTSDKHelper -- getReYunChannelId：start");
        try {
            s = MicaSDK.getInstance().getChannelId(activity);
            LogCatU.i("MTSDKHelper -- getReYunChannelId： channelId : " + s);
        } catch (Exception e) {
            LogCatU.e("MTSDKHelper -- getReYunChannelId： error!!, e: " + e);
        }
        return s;
    }

    /**
     * Turns each MTSCallBackEventType into a Unity method call. Event types that are not listed in
     * the switch are ignored. The weak reference lets a finished activity be collected while the
     * SDK still holds this callback.
     */
    private static final class GameImplMTSCallback implements MTSCallback {

        private WeakReference<Activity> wrActivity;

        public GameImplMTSCallback(Activity gameActivity) {
            this.wrActivity = new WeakReference<>(gameActivity);
        }

        @Override
        public void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> info) {
            // The info map is serialized once before the switch. Some branches ignore it and send
            // "" or a single field instead.
            String infoJB = SdkStatics.GSON.toJson(info);
            switch (type) {
                // CSLib init is started before Unity hears OnInit. A failed init sends OnInit with
                // an empty string, so Unity has to tell the two apart by the payload.
                case INIT_SUCCESS:
                    initCustomService();
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnInit", infoJB);
                    break;
                case INIT_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnInit", "");
                    break;
                case GET_COLLECT_RES_SUCCESS:
                    // Sends the raw COLLECT_RES field value, not the whole info JSON. A missing
                    // field gives a null message argument.
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetCollectRes", info.get(MTSCallbackField.COLLECT_RES));
                    break;
                case GET_COLLECT_RES_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetCollectRes", "");
                    break;
                case GET_GAME_RES_URLS_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetGameResUrls", info.get(MTSCallbackField.GAME_RES_URLS));
                    break;
                case GET_GAME_RES_URLS_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetGameResUrls", "");
                    break;
                case LOGIN_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogin", infoJB);
                    break;
                case ACCOUNT_INFO_REFRESH:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAccountInfoRefresh", infoJB);
                    break;
                case REGISTER_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnRegister", infoJB);
                    break;
                // Success and failure send the same empty payload, so Unity cannot tell them
                // apart.
                case LOGOUT_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogout", "");
                    break;
                case LOGOUT_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogout", "");
                    break;
                case ACCOUNT_SWITCH_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAccountSwitch", infoJB);
                    break;
                case GUEST_BIND_PHONE_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGuestBindPhoneSwitch", infoJB);
                    break;
                // The confirm dialog is shown only while the activity can still be reached.
                // Choosing "确定" finishes the activity, and "取消" only closes the dialog.
                case EXIT_SELF_SHOW_DIALOG:
                    if (wrActivity != null && wrActivity.get() != null) {
                        new CompatThemeDialogHelper(wrActivity.get())
                                .setTitle("提示")
                                .setMessage("您确定退出游戏吗?")
                                .setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        wrActivity.get().finish();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    break;
                // The channel has already confirmed the exit, so the activity is finished directly
                // without showing a dialog of its own.
                case EXIT_CHANNEL_HAD_DIALOG_OK:
                    wrActivity.get().finish();
                    break;
                case ANTI_ADDICTION_OUT:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAntiAddictionOut", infoJB);
                    break;
                case PERMISSION_ALL_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPermissionAllSuccess", infoJB);
                    break;
                // Rebuilds the payload so both permission lists reach Unity as real JSON arrays,
                // not as strings inside strings. For example, a success field of "[\"a\"]" becomes
                // "PERMISSION_SUCCESS_ARR":["a"] under its enum-name key.
                case PERMISSION_PART_FAIL:
                    // 获取数据
                    String isNecessaryJB = info.get(MTSCallbackField.PERMISSION_IS_NECESSARY);
                    String successArrJB = info.get(MTSCallbackField.PERMISSION_SUCCESS_ARR);
                    String failedArrJB = info.get(MTSCallbackField.PERMISSION_FAILED_ARR);
                    // 数据有效性判定
                    if (!StringU.isJson(successArrJB) || !StringU.isJson(failedArrJB)) {
                        return;
                    }
                    // 数据组装
                    JsonArray successJA = JsonParser.parseString(successArrJB).getAsJsonArray();
                    JsonArray failedJA = JsonParser.parseString(failedArrJB).getAsJsonArray();
                    JsonObject returnJO = new JsonObject();
                    // The necessary flag stays a plain string property. Only the two lists are
                    // parsed into arrays.
                    returnJO.addProperty(MTSCallbackField.PERMISSION_IS_NECESSARY.name(), isNecessaryJB);
                    returnJO.add(MTSCallbackField.PERMISSION_SUCCESS_ARR.name(), successJA);
                    returnJO.add(MTSCallbackField.PERMISSION_FAILED_ARR.name(), failedJA);
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPermissionPartFail", SdkStatics.GSON.toJson(returnJO));
                    break;
                // Unity gets "0" only for success. Failure and cancel both send "-1", so they look
                // the same on the C# side.
                case PAY_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "0");
                    break;
                case PAY_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "-1");
                    break;
                case PAY_CANCEL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "-1");
                    break;
            }
        }

        /**
         * Connection values are read from SdkStatics when INIT_SUCCESS arrives, after the SDK has
         * finished initializing.
         */
        private void initCustomService() {
            CSLib.getInstance().init(SdkStatics.customer_service_url, SdkStatics.login_url, SdkStatics.oss_url, SdkStatics.game_channel_id, SdkStatics.game_name, new OnCSCallback() {
                @Override
                public void onHaveNewMsg(boolean haveFlag) {
                    LogCatU.i("MTSCallback CSLib onHaveNewMsg:" + haveFlag);
                    // The boolean is sent as "1" or "0" because UnitySendMessage only carries
                    // strings.
                    if (haveFlag) {
                        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnHaveNewMsg", "1");
                    } else {
                        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnHaveNewMsg", "0");
                    }
                }
            });
        }

    }

}
