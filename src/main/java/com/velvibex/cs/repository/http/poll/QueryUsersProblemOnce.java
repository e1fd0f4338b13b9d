/*
 * Runs one current-problem request and turns its reply into exactly one callback. Without network
 * it answers onNetConnectFail at once. Otherwise ApiClient delivers the reply to an
 * OnResponseString, and every branch first checks through wrActivity that the activity is still
 * valid. The body is read as a Response envelope with raw JsonElement data, so the shape of the
 * data is checked before it becomes a ProblemInfo. Any exception while parsing becomes the generic
 * failure text.
 */
package com.velvibex.cs.repository.http.poll;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.http.ApiClient;
import com.velvibex.cs.repository.http.Response;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.sdk.CSLib;

/**
 * Asks for the user's current problem. A found problem's id is stored in SharedPfCS (the chat
 * sends the stored id); no problem stores 0 and reports null. Nothing is reported once the
 * activity is gone.
 */
public class QueryUsersProblemOnce {

    public static void query(Activity activity, final OnProblemInfoQueriedCallback onProblemInfoQueriedCallback) {
        // The failure text is read from the activity, so a non-null activity is required even
        // without network.
        if (!NetU.isNetOK(activity)) {
            LogU.e("network is disconnect, please check it!");
            onProblemInfoQueriedCallback.onNetConnectFail(activity.getString(R.string.mts_cs_need_check_net_setting));
            return;
        }
        ApiClient.getInstance().problemsGetByUser(activity, new OnResponse.OnResponseString(activity) {
            @Override
            public void onFailure(int code, String errorMessage) {
                // Request failures show one generic service text to the user; the code and message
                // go only to the log.
                if (!ActivityU.isActivityValid(wrActivity))
                    return;
                LogU.e("problemsGetByUser request fail, code = " + code + " ; errorMessage = " + errorMessage);
                onProblemInfoQueriedCallback.onFail(wrActivity.get().getString(R.string.mts_cs_service_error));
            }

            @Override
            public void onResponse(String response) {
                if (!ActivityU.isActivityValid(wrActivity))
                    return;
                // Read once, while the activity is known to be valid, for every parse-failure
                // branch below.
                String failInfo = wrActivity.get().getString(R.string.mts_cs_problem_data_fail);
                // isJson also rejects primitives, so a bare number or word reply fails here and
                // never reaches Gson.
                if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                    LogU.e("problemsGetByUser request fail, response is null");
                    onProblemInfoQueriedCallback.onFail(failInfo);
                    return;
                }
                ProblemInfo problemInfo;
                try {
                    // The TypeToken keeps the generic type Response<JsonElement>, so data stays
                    // raw JSON instead of being guessed into a map.
                    Response<JsonElement> result = CSLib.GSON.fromJson(response, new TypeToken<Response<JsonElement>>() {
                    }.getType());
                    if (result == null) {
                        onProblemInfoQueriedCallback.onFail(failInfo);
                        return;
                    }
                    if (!result.isSuccess()) {
                        LogU.e("problemsGetByUser request fail, code = " + result.getCode() + " ; msg = " + result.getMsg());
                        // A server message is preferred; a blank one falls back to the generic
                        // problem-data text.
                        onProblemInfoQueriedCallback.onFail(StringU.isNotNullOrEmpty(result.getMsg()) ? result.getMsg() : failInfo);
                        return;
                    }
                    // null data means the user has no current problem.
                    if (result.getData() == null || result.getData().isJsonNull()) {
                        SharedPfCS.getInstance().setProblemId(wrActivity.get(), 0);
                        onProblemInfoQueriedCallback.onSuccess(null);
                        return;
                    }
                    // An array or primitive in data counts as malformed, since only an object maps
                    // onto ProblemInfo.
                    if (!StringU.isJsonObject(result.getData())) {
                        onProblemInfoQueriedCallback.onFail(failInfo);
                        return;
                    }
                    problemInfo = CSLib.GSON.fromJson(result.getData(), ProblemInfo.class);
                } catch (Exception e) {
                    LogU.e("problemsGetByUser request fail, json analysis fail!");
                    e.printStackTrace();
                    onProblemInfoQueriedCallback.onFail(failInfo);
                    return;
                }
                // This runs after the try, so only a fully parsed problem updates the stored id.
                SharedPfCS.getInstance().setProblemId(wrActivity.get(), problemInfo.getProblemId());
                onProblemInfoQueriedCallback.onSuccess(problemInfo);
            }
        });
    }
}
