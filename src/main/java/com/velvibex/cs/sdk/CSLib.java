/*
 * Process-wide singleton that holds the customer-service configuration and the SDK user token, and
 * starts the two entry flows. Both flows store the token, move to the main thread with
 * runOnUiThread, check the activity again, then call QueryCSUserToken. On success enter opens
 * RobotAct, while queryUnreadMsg chains QueryUnreadMsgOnce and passes its flag to the OnCSCallback
 * given to init. Failures in either flow are only logged. The getters return the stored
 * configuration and read uid and access token from SharedPfCS.
 */
package com.velvibex.cs.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.repository.http.QueryCSUserToken;
import com.velvibex.cs.repository.http.poll.OnUnreadMsgQueriedCallback;
import com.velvibex.cs.repository.http.poll.OnUserTokenQueriedCallback;
import com.velvibex.cs.repository.http.poll.QueryUnreadMsgOnce;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.ui.robot.RobotAct;

/**
 * Entry of the customer-service library. init keeps the server config; enter exchanges the SDK
 * token for a CS token and opens the robot screen; queryUnreadMsg reports unread staff messages
 * through OnCSCallback. Both entries may be called from any thread and run on the UI thread.
 */
public class CSLib {
    /**
     * One Gson with default settings, shared by the library for Response envelopes and model
     * classes; a Gson instance can be shared between threads.
     */
    public static final Gson GSON = new Gson();

    /**
     * volatile, so a flag set on one thread is seen by isInit on another. The other configuration
     * fields are plain and depend on init running before they are used.
     */
    private volatile boolean isInit;
    private String apiCSBaseUrl;
    private String ossUrl;
    private int gameChannelId;
    private String gameName;
    /**
     * volatile, because enter and queryUnreadMsg write it on the caller's thread while
     * getSdkUserToken may read it on another.
     */
    private volatile String sdkUserToken;
    private OnCSCallback onCSCallback;

    private CSLib() {
    }

    public static CSLib getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final CSLib INSTANCE = new CSLib();
    }

    public void init(String csBaseUrl, String loginUrl, String ossUrl, int gameChannelId, String gameName, OnCSCallback onCSCallback) {
        this.apiCSBaseUrl = csBaseUrl;
        // loginUrl is not kept: ApiClient reads the account base URL from SharedPfBase.
        this.ossUrl = ossUrl;
        this.gameChannelId = gameChannelId;
        this.gameName = gameName;
        this.onCSCallback = onCSCallback;
        // Set last, after every configuration field, so a thread that sees isInit true also sees
        // the fields written before it.
        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * 进入客服：换取客服令牌后打开机器人首页
     */
    public void enter(final Activity activity, final String sdkToken) {
        // Stored before the thread switch, so the token is kept even if the activity is gone by
        // the time the UI task runs.
        sdkUserToken = sdkToken;
        activity.runOnUiThread(() -> {
            // runOnUiThread runs the task at once when called on the main thread and posts it
            // otherwise, so the activity is checked again inside.
            if (!ActivityU.isActivityValid(activity)) return;
            QueryCSUserToken.query(activity, sdkToken, true, true, new OnUserTokenQueriedCallback() {
                @Override
                public void onSuccess(String userToken, long uid) {
                    // Started from the calling activity with a fade instead of the default
                    // animation; overridePendingTransition has to follow startActivity to apply to
                    // it.
                    activity.startActivity(new Intent(activity, RobotAct.class));
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                @Override
                public void onFail(String failInfo) {
                    // The host gets no callback on failure; only the log records it.
                    LogU.e("CSLib enter fail : " + failInfo);
                }

                @Override
                public void onNetConnectFail(String failInfo) {
                    LogU.e("CSLib enter fail : " + failInfo);
                }
            });
        });
    }

    /**
     * 查询是否有未读消息，结果经OnCSCallback回调；失败时不回调
     */
    public void queryUnreadMsg(final Activity activity, final String sdkToken) {
        sdkUserToken = sdkToken;
        activity.runOnUiThread(() -> {
            if (!ActivityU.isActivityValid(activity)) return;
            QueryCSUserToken.query(activity, sdkToken, false, false, new OnUserTokenQueriedCallback() {
                @Override
                public void onSuccess(String userToken, long uid) {
                    // Chained inside onSuccess, so the unread check runs only after a token was
                    // obtained.
                    QueryUnreadMsgOnce.query(activity, new OnUnreadMsgQueriedCallback() {
                        @Override
                        public void onSuccess(boolean haveUnread) {
                            // onCSCallback is null when init got none or never ran, and then the
                            // result is dropped.
                            if (onCSCallback != null) onCSCallback.onHaveNewMsg(haveUnread);
                        }

                        @Override
                        public void onFail(String failInfo) {
                            LogU.e("CSLib queryUnreadMsg fail : " + failInfo);
                        }

                        @Override
                        public void onNetConnectFail(String failInfo) {
                            LogU.e("CSLib queryUnreadMsg fail : " + failInfo);
                        }
                    });
                }

                @Override
                public void onFail(String failInfo) {
                    LogU.e("CSLib queryUnreadMsg fail : " + failInfo);
                }

                @Override
                public void onNetConnectFail(String failInfo) {
                    LogU.e("CSLib queryUnreadMsg fail : " + failInfo);
                }
            });
        });
    }

    public String getApiCSBaseUrl() {
        return apiCSBaseUrl;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public String getGameName() {
        return gameName;
    }

    public String getSdkUserToken() {
        return sdkUserToken;
    }

    public int getGameChannelId(Context context) {
        return gameChannelId;
    }

    /**
     * Unlike the values from init, uid and access token are read from SharedPfCS on every call, so
     * they follow whatever it holds at that moment, such as values written by setUsersParams.
     */
    public long getGameUId(Context context) {
        return SharedPfCS.getInstance().getUId(context);
    }

    public String getAccessToken(Context context) {
        return SharedPfCS.getInstance().getAccessToken(context);
    }

    public void setUsersParams(Context context, long uid, String cssToken) {
        SharedPfCS.getInstance().setUsersParams(context, uid, cssToken);
    }
}
