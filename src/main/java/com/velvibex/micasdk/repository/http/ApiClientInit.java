/*
 * Posts the SDK's start-up requests (the config fetch, the collect_res control fetch and
 * trace-tagged log entries) through one ApiCommon built against SdkStatics.zone_url_only_for_init.
 */
package com.velvibex.micasdk.repository.http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.sdk.SdkStatics;

import io.reactivex.Observable;

public class ApiClientInit {

    private ApiCommon apiCommon;

    public static ApiClientInit getInstance(){
        return ApiClientInit.SingleTon.INSTANCE;
    }

    /**
     * Unlike the other clients, this one has no reInit. The base URL is read once, when the holder
     * creates the singleton, so later changes to zone_url_only_for_init are never picked up.
     */
    private ApiClientInit() {
        String base_url = SdkStatics.zone_url_only_for_init;
        if(StringU.isNullOrEmpty(base_url)){
            base_url = "http://xxxxx/";
        }
        ApiService apiService = new ApiServiceCreator().getApiService(ApiService.class, base_url, LogU.isOpenLog);
        apiCommon = new ApiCommon(apiService);
    }

    /**
     * Within this file, only this call uses the ApiCommon.post overload that takes no Context.
     * Both config requests send type_id 1 along with the channel id and version.
     */
    public Observable<Response<JsonObject>> initConfig(int gameChannelId, String version) {
        JsonObject json = new JsonObject();
        json.addProperty("game_channel_id", gameChannelId);
        json.addProperty("version", version);
        json.addProperty("type_id", 1);
        return apiCommon.post("config", json);
    }

    public Observable<Response<JsonObject>> getGameControl(Context ctx, int gameChannelId, String version) {
        JsonObject json = new JsonObject();
        json.addProperty("game_channel_id", gameChannelId);
        json.addProperty("version", version);
        json.addProperty("type_id", 1);
        return apiCommon.post(ctx, "config/collect_res", json);
    }

    /**
     * Each log entry is a single key and value pair tagged with the caller's trace id.
     */
    public Observable<Response<JsonObject>> sdkLog(Context ctx, String traceId, String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("trace_id", traceId);
        json.addProperty("key", key);
        json.addProperty("value", value);
        return apiCommon.post(ctx, "sdk_log", json);
    }

    private static class SingleTon {
        private static final ApiClientInit INSTANCE = new ApiClientInit();
    }
}
