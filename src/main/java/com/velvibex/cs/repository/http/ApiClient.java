package com.velvibex.cs.repository.http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.sdk.CSLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps each endpoint's request; every method is asynchronous and reports only through callbackIn.
 * Paths are appended straight to the base URL, so that URL must end with a slash.
 */
public class ApiClient {
    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return SingleTon.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * initialization makes that thread-safe without locking.
     */
    private static class SingleTon {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public void getConfigs(OnResponse<String> callbackIn) {
        HttpUrlConnectionU.get(CSLib.getInstance().getApiCSBaseUrl() + "configs", callbackIn);
    }

    /**
     * Goes to the account base URL, not the CS one, and authenticates with the raw sdkToken as
     * Authorization. The body is always the empty object "{}".
     */
    public void getUserToken(Context context, String sdkToken, OnResponse<String> callbackIn) {
        JsonObject j = new JsonObject();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", sdkToken);
        HttpUrlConnectionU.postJson(SharedPfBase.getInstance().getAccountBaseUrl(context) + "account/info", j.toString(), headers, callbackIn);
    }

    public void getPrologue(OnResponse<String> callbackIn) {
        HttpUrlConnectionU.get(CSLib.getInstance().getApiCSBaseUrl() + "prologue", callbackIn);
    }

    public void problemsCreate(Context context, String problem, long happenTimeS, String stepsDetail, String pic_1, String pic_2, String pic_3, OnResponse<String> callbackIn) {
        JsonObject j = new JsonObject();
        j.addProperty("problem", problem);
        j.addProperty("happen_time", happenTimeS); //second
        j.addProperty("detail", stepsDetail);
        // Pictures that are null or empty are left out of the body entirely rather than sent as
        // empty strings.
        if (StringU.isNotNullOrEmpty(pic_1))
            j.addProperty("pic_1", pic_1);
        if (StringU.isNotNullOrEmpty(pic_2))
            j.addProperty("pic_2", pic_2);
        if (StringU.isNotNullOrEmpty(pic_3))
            j.addProperty("pic_3", pic_3);
        j.addProperty("game_channel_id", CSLib.getInstance().getGameChannelId(context));
        HttpUrlConnectionU.postJson(CSLib.getInstance().getApiCSBaseUrl() + "problems/create", j.toString(), getHeaderMap(context), callbackIn);
    }

    public void problemsGetByUser(Context context, OnResponse<String> callbackIn) {
        HttpUrlConnectionU.get(CSLib.getInstance().getApiCSBaseUrl() + "problems/info", null, getHeaderMap(context), callbackIn);
    }

    public void problemsScore(Context context, long problemId, int score, OnResponse<String> callbackIn) {
        JsonObject j = new JsonObject();
        j.addProperty("problem_id", problemId);
        j.addProperty("score", score);
        HttpUrlConnectionU.postJson(CSLib.getInstance().getApiCSBaseUrl() + "problems/score", j.toString(), getHeaderMap(context), callbackIn);
    }

    public void problemsMessageSend(Context context, long problemId, String message, OnResponse<String> callbackIn) {
        JsonObject j = new JsonObject();
        j.addProperty("problem_id", problemId);
        j.addProperty("message", message);
        HttpUrlConnectionU.postJson(CSLib.getInstance().getApiCSBaseUrl() + "problem_message/send", j.toString(), getHeaderMap(context), callbackIn);
    }

    public void getUnreadMsg(Context context, OnResponse<String> callbackIn) {
        HttpUrlConnectionU.get(CSLib.getInstance().getApiCSBaseUrl() + "problems/get_unread_msg", null, getHeaderMap(context), callbackIn);
    }

    /**
     * Same body as problemsMessageNew; only the endpoint differs. messageId is the anchor message
     * and limit caps how many come back.
     */
    public void problemsMessageHistory(Context context, long problemId, long messageId, int limit, OnResponse<String> callbackIn) {
        JsonObject j = new JsonObject();
        j.addProperty("problem_id", problemId);
        j.addProperty("message_id", messageId);
        j.addProperty("limit", limit);
        HttpUrlConnectionU.postJson(CSLib.getInstance().getApiCSBaseUrl() + "problem_message/history", j.toString(), getHeaderMap(context), callbackIn);
    }

    public void problemsMessageNew(Context context, long problemId, long messageId, int limit, OnResponse<String> callbackIn) {
        JsonObject j = new JsonObject();
        j.addProperty("problem_id", problemId);
        j.addProperty("message_id", messageId);
        j.addProperty("limit", limit);
        HttpUrlConnectionU.postJson(CSLib.getInstance().getApiCSBaseUrl() + "problem_message/new", j.toString(), getHeaderMap(context), callbackIn);
    }

    /**
     * Uses the SDK user token instead of getHeaderMap, so it needs no Context and sends no uid or
     * game_channel_id.
     */
    public void getFaqById(long faqId, OnResponse<String> callbackIn) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", CSLib.getInstance().getSdkUserToken());
        HttpUrlConnectionU.get(CSLib.getInstance().getApiCSBaseUrl() + "faq/get/" + faqId, null, headers, callbackIn);
    }

    public void problemsClose(Context context, long problemId, OnResponse<String> callbackIn) {
        HttpUrlConnectionU.get(CSLib.getInstance().getApiCSBaseUrl() + "problems/close/" + problemId, null, getHeaderMap(context), callbackIn);
    }

    /**
     * Headers shared by every per-user call. uid and game_channel_id go out as text via
     * String.valueOf, since header values are strings.
     */
    private Map<String, String> getHeaderMap(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("uid", String.valueOf(CSLib.getInstance().getGameUId(context)));
        headers.put("token", CSLib.getInstance().getAccessToken(context));
        headers.put("game_channel_id", String.valueOf(CSLib.getInstance().getGameChannelId(context)));
        return headers;
    }
}
