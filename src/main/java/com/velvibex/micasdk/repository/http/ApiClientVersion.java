/*
 * Queries the SDK_COLLECT_RES_CONST_BASE_URL service with GET requests: versionInfo reads
 * zone/client_res and getCollectRes reads zone/collect_res. Both send the same query parameters:
 * game_channel_id, version, and a fixed type_id of 1. reInit builds the client with a 5 * 1000
 * connect timeout and first runs from the constructor on the first getInstance call.
 */
package com.velvibex.micasdk.repository.http;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.sdk.InterfaceImpl;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本管理api
 */

public class ApiClientVersion {

    private ApiCommon apiCommon;

    public static ApiClientVersion getInstance(){
        return ApiClientVersion.SingleTon.INSTANCE;
    }

    private static class SingleTon {
        private static final ApiClientVersion INSTANCE = new ApiClientVersion();
    }

    private ApiClientVersion(){
        reInit();
    }

    public void reInit(){
        String baseUrl = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL);
        // An empty or missing URL falls back to a fixed default.
        if (StringU.isNullOrEmpty(baseUrl)){
            baseUrl = "http://xxxxxxxxxxxxx/";
        }
        ApiService apiService = new ApiServiceCreator()
                .setConnectTimeOut(5 * 1000)
                .getApiService(ApiService.class, baseUrl, LogU.isOpenLog);
        apiCommon = new ApiCommon(apiService);
    }

    public Observable<Response<JsonObject>> versionInfo(int game_channel_id, String version){
        Map<String, String> param = new HashMap<>();
        // The int channel id is turned into text, e.g. 7 becomes "7". The version is put in as it
        // is, so a null version stays null in the map.
        param.put("game_channel_id", String.valueOf(game_channel_id));
        param.put("version", version);
        param.put("type_id", String.valueOf(1));
        return apiCommon.get("zone/client_res", param);
    }

    public Observable<Response<JsonObject>> getCollectRes(int game_channel_id, String version){
        Map<String, String> param = new HashMap<>();
        param.put("game_channel_id", String.valueOf(game_channel_id));
        param.put("version", version);
        param.put("type_id", String.valueOf(1));
        return apiCommon.get("zone/collect_res", param);
    }

}
