package com.velvibex.cs.repository.http.poll;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.repository.http.ApiClient;
import com.velvibex.cs.repository.http.Response;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.sdk.CSLib;

import java.util.List;

/**
 * Sends one problem_message/new request anchored at msgId for the problem id stored in SharedPfCS,
 * and routes the outcome to one callback method.
 */
public class QueryNewMsgListOnce {

    public static void query(Activity activity, final long msgId, final OnNewMsgListQueriedCallback onNewMsgListQueriedCallback) {
        if (!NetU.isNetOK(activity)) {
            LogU.e("network is disconnect, please check it!");
            onNewMsgListQueriedCallback.onNetConnectFail("network is disconnect, please check it");
            return;
        }
        // A stored id of 0 is treated as no problem, so this fails without sending a request.
        if (SharedPfCS.getInstance().getProblemId(activity) == 0) {
            onNewMsgListQueriedCallback.onFail("cant find problemId!");
            return;
        }

        // The page size 15 is also passed to onSuccess below; keep the two in step.
        ApiClient.getInstance().problemsMessageNew(activity, SharedPfCS.getInstance().getProblemId(activity), msgId, 15, new OnResponse.OnResponseString(activity) {
            @Override
            public void onFailure(int code, String msg) {
                LogU.e("MessageList problemsMessageNew request fail, code = " + code + " ; msg = " + msg);
                onNewMsgListQueriedCallback.onFail("errorMessage = " + msg);
            }

            @Override
            public void onResponse(String response) {
                // If the activity is gone, nothing is reported for this response.
                if (!ActivityU.isActivityValid(wrActivity))
                    return;

                if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                    LogU.e("MessageList problemsMessageNew request fail, response is null");
                    onNewMsgListQueriedCallback.onFail("MessageList problemsMessageNew request fail, response is null");
                    return;
                }
                // Any parse or type error, including a missing field, ends in onFail instead of
                // escaping to the HTTP layer.
                try {
                    TypeToken<Response<JsonElement>> getProblemByUserValueToken = new TypeToken<Response<JsonElement>>() {
                    };
                    Response<JsonElement> resultProblemByUser = CSLib.GSON.fromJson(response, getProblemByUserValueToken.getType());
                    if (null == resultProblemByUser) {
                        LogU.e("MessageList problemsMessageNew request fail, response is null");
                        onNewMsgListQueriedCallback.onFail("MessageList problemsMessageNew request fail, response is null");
                        return;
                    }
                    if (!resultProblemByUser.isSuccess()) {
                        LogU.e("MessageList problemsMessageNew request fail, code = " + resultProblemByUser.getCode() + " ; msg = " + resultProblemByUser.getMsg());
                        onNewMsgListQueriedCallback.onFail(resultProblemByUser.getMsg());
                        return;
                    }
                    JsonObject objData = resultProblemByUser.getData().getAsJsonObject();
                    // Status is checked before the list. 3 goes to onProblemClose and 5 to
                    // onProblemRefuse, and neither delivers messages.
                    int status = objData.get("problem_status").getAsInt();
                    if (status == 3) {
                        onNewMsgListQueriedCallback.onProblemClose(3);
                        return;
                    }
                    if (status == 5) {
                        onNewMsgListQueriedCallback.onProblemRefuse(5);
                        return;
                    }
                    // A missing, non-array or empty list counts as no new data, not as a failure.
                    JsonElement jElement = objData.get("lists");
                    if (!StringU.isJsonArray(jElement)) {
                        onNewMsgListQueriedCallback.onNoNewData();
                        return;
                    }
                    JsonArray jArray = jElement.getAsJsonArray();
                    if (jArray.size() == 0) {
                        onNewMsgListQueriedCallback.onNoNewData();
                        return;
                    }
                    List<PMessage> pMessageList = CSLib.GSON.fromJson(jArray, new TypeToken<List<PMessage>>() {
                    }.getType());
                    // msgId is echoed so the callback can tell which anchor this page answers.
                    onNewMsgListQueriedCallback.onSuccess(msgId, 15, pMessageList);
                } catch (Exception e) {
                    onNewMsgListQueriedCallback.onFail("MessageList problemsMessageNew request fail, json analysis fail!");
                    e.printStackTrace();
                }
            }
        });
    }
}
