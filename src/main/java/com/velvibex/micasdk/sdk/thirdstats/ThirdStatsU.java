/*
 * Wraps a third-party tracking library so the SDK can report init, role creation, login and exit
 * events. Each event method first checks that the activity is valid and that tracking parameters
 * exist. It then forwards the call and swallows any Throwable raised inside its try block. init
 * turns on debug mode on every call. On its first pass, init asks after a 500 ms delay for
 * optional storage and phone-state permissions, then starts tracking with the game channel id
 * whether or not every permission was granted. The shared permissionRequest only completes if the
 * host activity forwards its permission and activity-result callbacks to the two methods at the
 * end.
 */
package com.velvibex.micasdk.sdk.thirdstats;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.thirdstats.reyun.ReYunTracking;
import com.velvibex.thirdstats.tools.ThirdStatCheckU;

/**
 * 第三方统计相关帮助类
 **/
public class ThirdStatsU {

    /**
     * Posts the delayed permission request onto the main thread, whichever thread init is called
     * from.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only inside the UI-thread runnable in initAfterPermission, so it stays false until the
     * permission callback has run.
     */
    private static boolean isInited = false;

    /**
     * Shared with onRequestPermissionsResult and onActivityResult below, which the host activity
     * must call so a pending request can report its outcome.
     */
    private static AndroidPermissionRequest permissionRequest = new AndroidPermissionRequest();

    /** 初始化 **/
    public static void init(final @NonNull Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        try {
            // Without tracking parameters every tracking call here does nothing; the check is
            // repeated in each method rather than cached.
            if (!ThirdStatCheckU.isHadReYunTrackParams(activity)) {
                return;
            }
            // 每次 init 时都调用一次 debug 模式开关
            openDebug(activity);
            // Debug mode is applied above this guard, so it runs on every call, while the
            // permission request and tracking init run only until isInited is set.
            if (isInited) {
                return;
            }

            // Read once here and captured by the callbacks below, so the pending init uses the
            // channel id as it was at this call.
            final String gameChannelIdStr = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);

            // Requested as optional: total success and partial failure both lead to the same
            // initialisation, so a refusal does not stop tracking.
            final String[] permissionArr = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
            };

            // After the 500 ms wait the activity is checked again, since it may have been
            // destroyed in the meantime.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityU.isActivityValid(activity)) {
                        return;
                    }
                    permissionRequest.requestOptionalPermissionArr(activity, permissionArr, new AndroidPermissionRequest.OnPermissionResult() {
                        @Override
                        public void onTotalSuccess() {
                            initAfterPermission(activity, gameChannelIdStr);
                        }

                        @Override
                        public void onPartFailed(@NonNull String[] succeed, @NonNull String[] failed) {
                            initAfterPermission(activity, gameChannelIdStr);
                        }
                    });
                }
            }, 500);
        } catch (Throwable t) {
        }
    }

    private static void initAfterPermission(final Activity activity, final String gameChannelIdStr) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before the parse, so a non-numeric channel id still marks init as done and
                // later init calls return early instead of retrying.
                isInited = true;
                // A null or empty channel id becomes 0. A non-numeric value makes parseInt throw,
                // which is caught here so tracking is simply not initialised.
                try {
                    ReYunTracking.init(activity, Integer.parseInt(StringU.isNullOrEmpty(gameChannelIdStr) ? "0" : gameChannelIdStr),
                            SdkStatics.advertisement_report_url);
                } catch (NumberFormatException e) {
                }
            }
        });
    }

    /** 创建角色 **/
    public static void createRole(final @NonNull Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        // With no stored user there is no open id to report, so the event is dropped; this lookup
        // sits outside the try block.
        User user = UserHelper.getInstance().getUser(activity);
        if (user == null) {
            return;
        }
        String openId = user.getOpenId();
        try {
            if (!ThirdStatCheckU.isHadReYunTrackParams(activity)) {
                return;
            }

            String gameChannelIdStr = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);

            // The channel id is mapped as follows: null or "" becomes "0" and then 0, and "12"
            // becomes 12. A value such as "abc" throws NumberFormatException, which the catch
            // below absorbs, so the event is skipped.
            ReYunTracking.createRole(openId, activity, Integer.parseInt(StringU.isNullOrEmpty(gameChannelIdStr) ? "0" : gameChannelIdStr));
        } catch (Throwable t) {
        }
    }

    /** 登录 **/
    public static void login(final @NonNull Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        User user = UserHelper.getInstance().getUser(activity);
        if (user == null) {
            return;
        }
        String openId = user.getOpenId();
        try {
            if (!ThirdStatCheckU.isHadReYunTrackParams(activity)) {
                return;
            }

            String gameChannelIdStr = InterfaceImpl.getInstance().getInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);

            // Same channel handling as createRole: an empty id reports as 0, and a non-numeric id
            // skips the event.
            ReYunTracking.login(openId, activity, Integer.parseInt(StringU.isNullOrEmpty(gameChannelIdStr) ? "0" : gameChannelIdStr));
        } catch (Throwable t) {
        }
    }

    /** app 被杀死或者退出 **/
    public static void exitApp(final @NonNull Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        try {
            if (!ThirdStatCheckU.isHadReYunTrackParams(activity)) {
                return;
            }
            // Exit needs neither the user nor the channel id, only the parameter check.
            ReYunTracking.exitApp();
        } catch (Throwable t) {
        }
    }

    /** 开启 debug **/
    public static void openDebug(final @NonNull Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        try {
            if (!ThirdStatCheckU.isHadReYunTrackParams(activity)) {
                return;
            }
            // Always passes true; no path in this class turns debug mode off.
            ReYunTracking.setDebugMode(true);
        } catch (Throwable t) {
        }
    }

    /** 支付统计参数 **/
    public static @Nullable String[] getPayStatsParamArr(final @NonNull Activity activity) {
        try {
            // Passes on whatever ThirdStatCheckU returns; if it throws, the method falls through
            // to null, so callers must handle null.
            return ThirdStatCheckU.getPayStatsParamArr(activity);
        } catch (Throwable t) {
        }
        return null;
    }

    //region Permission

    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionRequest == null) {
            return;
        }
        // Hands the system result to the shared request, which then calls onTotalSuccess or
        // onPartFailed registered in init.
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        if (permissionRequest == null) {
            return;
        }
        permissionRequest.onActivityResult(activity, requestCode, resultCode, data);
    }

    //endregion
}
