package com.velvibex.cs.repository.http.poll;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.repository.http.ApiClient;
import com.velvibex.cs.repository.http.Response;
import com.velvibex.cs.sdk.CSLib;

/**
 * Asks whether the user has unread messages and reduces the answer to a boolean.
 */
public class QueryUnreadMsgOnce {

    public static void query(Activity activity, final OnUnreadMsgQueriedCallback onUnreadMsgQueriedCallback) {
        if (!NetU.isNetOK(activity)) {
            LogU.e("network is disconnect, please check it!");
            onUnreadMsgQueriedCallback.onNetConnectFail("network is disconnect, please check it");
            return;
        }
        ApiClient.getInstance().getUnreadMsg(activity, new OnResponse.OnResponseString(activity) {
            @Override
            public void onFailure(int code, String errorMessage) {
                // Both handlers stay silent once the activity is gone, so the caller gets no
                // callback.
                if (!ActivityU.isActivityValid(wrActivity))
                    return;
                LogU.e("code = " + code + " ; errorMessage = " + errorMessage);
                onUnreadMsgQueriedCallback.onFail(errorMessage);
            }

            @Override
            public void onResponse(String response) {
                if (!ActivityU.isActivityValid(wrActivity))
                    return;
                // Empty or non-JSON text fails before Gson sees it.
                if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                    LogU.e("response is null");
                    onUnreadMsgQueriedCallback.onFail("response is null");
                    return;
                }
                // Any parse error, such as data lacking "msg", is reported through onFail.
                try {
                    TypeToken<Response<JsonElement>> TypeTokenCheckUnreadMsg = new TypeToken<Response<JsonElement>>() {
                    };
                    Response<JsonElement> resultCheckUnreadMsg = CSLib.GSON.fromJson(response, TypeTokenCheckUnreadMsg.getType());
                    if (null == resultCheckUnreadMsg) {
                        onUnreadMsgQueriedCallback.onFail("problemsGetUnreadMsgById request fail, data is null");
                        LogU.e("problemsGetUnreadMsgById request fail, data is null");
                        return;
                    }
                    if (!resultCheckUnreadMsg.isSuccess()) {
                        String msg = "problemsGetUnreadMsgById request fail, code = " + resultCheckUnreadMsg.getCode() + " ; msg = " + resultCheckUnreadMsg.getMsg();
                        onUnreadMsgQueriedCallback.onFail(msg);
                        LogU.e(msg);
                        return;
                    }
                    // data must be a JSON object. Null or any other type counts as a failure, not
                    // as "no unread".
                    if (!StringU.isJsonObject(resultCheckUnreadMsg.getData())) {
                        onUnreadMsgQueriedCallback.onFail("problemsGetUnreadMsgById request fail, data is null");
                        LogU.e("problemsGetUnreadMsgById request fail, data is null");
                        return;
                    }
                    // "msg" holds a count: any value above 0 means unread, and 0 or below means
                    // none. For example, 2 gives true and 0 gives false.
                    int count = resultCheckUnreadMsg.getData().getAsJsonObject().get("msg").getAsInt();
                    if (count > 0) {
                        onUnreadMsgQueriedCallback.onSuccess(true);
                    } else {
                        onUnreadMsgQueriedCallback.onSuccess(false);
                    }
                } catch (Exception e) {
                    onUnreadMsgQueriedCallback.onFail("problemsGetUnreadMsgById request fail, json analysis fail!");
                    e.printStackTrace();
                }
            }
        });
    }
}
