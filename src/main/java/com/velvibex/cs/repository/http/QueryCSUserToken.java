package com.velvibex.cs.repository.http;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.http.poll.OnUserTokenQueriedCallback;
import com.velvibex.cs.sdk.CSLib;

import java.lang.ref.WeakReference;

/**
 * Exchanges the SDK token for a customer-service user token and uid, and stores them in CSLib on
 * success. Each path makes at most one callback call. If the activity is gone when the response
 * arrives, nothing is reported at all.
 */
public class QueryCSUserToken {
    public static void query(Activity activity, String sdkToken, boolean isNeedLoadingDialog, boolean isNeedErrorDialog, OnUserTokenQueriedCallback onUserTokenQueriedCallback) {
        // Both checks run before the loading dialog is created, so these early returns never leave
        // a dialog on screen.
        if (!NetU.isNetOK(activity)) {
            LogU.e("network is disconnect, please check it!");
            if (isNeedErrorDialog)
                new MsgDialog(activity).show(activity.getString(R.string.mts_cs_need_check_net_setting));
            onUserTokenQueriedCallback.onNetConnectFail("network is disconnect, please check it");
            return;
        }
        if (StringU.isNullOrEmpty(sdkToken)) {
            if (isNeedErrorDialog)
                new MsgDialog(activity).show(activity.getString(R.string.mts_cs_sdk_token_invalid));
            onUserTokenQueriedCallback.onFail("sdkToken is null");
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(activity, activity.getString(R.string.mts_cs_need_check_net_setting));
        if (isNeedLoadingDialog)
            loadingDialog.show();

        ApiClient.getInstance().getUserToken(activity, sdkToken, new OnResponse.OnResponseString(activity) {
            @Override
            public void onFailure(int code, String errorMessage) {
                // The response can arrive after the activity has finished. Returning here skips
                // both dialogs and the callback, and keeps wrActivity.get() below non-null.
                if (!ActivityU.isActivityValid(wrActivity))
                    return;
                // Dismissed before any error dialog is shown, so the two never stack.
                if (isNeedLoadingDialog && loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                LogU.e("code = " + code + " ; errorMessage = " + errorMessage);
                if (isNeedErrorDialog)
                    dataFailNotify(wrActivity, wrActivity.get().getString(R.string.mts_cs_service_error));
                onUserTokenQueriedCallback.onFail("errorMessage = " + errorMessage);
            }

            @Override
            public void onResponse(String response) {
                if (!ActivityU.isActivityValid(wrActivity))
                    return;
                if (isNeedLoadingDialog && loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                // Gson parsing is only attempted on text that passes the JSON check.
                if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                    LogU.e("response is null");
                    if (isNeedErrorDialog)
                        dataFailNotify(wrActivity);
                    onUserTokenQueriedCallback.onFail("response is null");
                    return;
                }
                TypeToken<Response<JsonElement>> TypeTokenQueryGMToken = new TypeToken<Response<JsonElement>>() {
                };
                Response<JsonElement> resultQueryGMToken = CSLib.GSON.fromJson(response, TypeTokenQueryGMToken.getType());
                if (null == resultQueryGMToken) {
                    LogU.e("getUserToken request fail, data is null");
                    if (isNeedErrorDialog)
                        dataFailNotify(wrActivity);
                    onUserTokenQueriedCallback.onFail("getUserToken request fail, data is null");
                    return;
                }
                if (!resultQueryGMToken.isSuccess()) {
                    LogU.e("getUserToken request fail, code = " + resultQueryGMToken.getCode() + " ; msg = " + resultQueryGMToken.getMsg());
                    if (isNeedErrorDialog)
                        dataFailNotify(wrActivity, resultQueryGMToken.getMsg());
                    onUserTokenQueriedCallback.onFail(resultQueryGMToken.getMsg());
                    return;
                }
                // Success needs data to be a JSON object holding both css_token and uid.
                JsonElement data = resultQueryGMToken.getData();
                if (data != null && !data.isJsonNull() && data.isJsonObject()
                        && hasPrimitive(data.getAsJsonObject(), "css_token") && hasPrimitive(data.getAsJsonObject(), "uid")) {
                    JsonObject userInfo = resultQueryGMToken.getData().getAsJsonObject();
                    String userToken = userInfo.get("css_token").getAsString();
                    long uid = userInfo.get("uid").getAsLong();
                    // Stored before onSuccess so the callback can already read the new token and
                    // uid from CSLib.
                    CSLib.getInstance().setUsersParams(wrActivity.get(), uid, userToken);
                    onUserTokenQueriedCallback.onSuccess(userToken, uid);
                } else {
                    LogU.e("getUserToken request fail, data is null");
                    if (isNeedErrorDialog)
                        dataFailNotify(wrActivity);
                    onUserTokenQueriedCallback.onFail("getUserToken request fail, data is null");
                    LogU.e("getUserToken request fail, data is null");
                }
            }
        });
    }

    /**
     * Both overloads dereference wrActivity.get(), so call them only after isActivityValid has
     * passed.
     */
    private static void dataFailNotify(WeakReference<Activity> wrActivity, String msg) {
        new MsgDialog(wrActivity.get()).show(msg);
    }

    private static void dataFailNotify(WeakReference<Activity> wrActivity) {
        dataFailNotify(wrActivity, wrActivity.get().getString(R.string.mts_cs_prologue_data_fail));
    }

    private static boolean hasPrimitive(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element != null && element.isJsonPrimitive();
    }
}
