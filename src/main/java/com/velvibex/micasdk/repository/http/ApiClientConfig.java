/*
 * Holds one shared HTTP client for the SDK_CONFIG_BASE_URL address and sends three requests
 * through it: a gate list query, a game resource query and a zone state post. reInit builds the
 * ApiCommon wrapper from the init params, so those params must be set before the first getInstance
 * call.
 */
package com.velvibex.micasdk.repository.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class ApiClientConfig {

    private ApiCommon apiCommon;

    /**
     * The holder class creates the instance, and with it the first reInit, on the first call.
     */
    public static ApiClientConfig getInstance(){
        return ApiClientConfig.SingleTon.INSTANCE;
    }

    private static class SingleTon {
        private static final ApiClientConfig INSTANCE = new ApiClientConfig();
    }

    private ApiClientConfig(){
        reInit();
    }

    public void reInit(){
        String baseUrl = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_CONFIG_BASE_URL);
        // An empty or missing URL falls back to a fixed default.
        if (StringU.isNullOrEmpty(baseUrl)){
            baseUrl = "http://xxxxxxxxxxxxx/";
        }
        ApiService apiService = new ApiServiceCreator()
                .setConnectTimeOut(5 * 1000)
                .getApiService(ApiService.class, baseUrl, LogU.isOpenLog);
        apiCommon = new ApiCommon(apiService);
    }

    public Observable<Response<JsonArray>> gateInfo(String version){
        Map<String, String> param = new HashMap<>();
        // A null version is sent as the text "null".
        param.put("version", String.valueOf(version));
        param.put("type_id", String.valueOf(1));
        return apiCommon.getResponseJA("zone/gatelist", param);
    }

    public Observable<Response<JsonObject>> getGameResUrls(String transpond){
        return apiCommon.get("game_resource", new HashMap<String, String>());
    }

    public Observable<Response<JsonObject>> gameServiceState(RxFragment supportFragment, String channelId, String account){
        JsonObject params = new JsonObject();
        // Throws NumberFormatException before any request is made if channelId is null or not
        // numeric, e.g. "12a".
        params.addProperty("game_channel_id", Integer.valueOf(channelId));
        params.addProperty("account", account);
        // The stream ends when the fragment is destroyed, so no result arrives after DESTROY.
        return apiCommon.post("zone/state", params)
                .compose(supportFragment.<Response<JsonObject>>bindUntilEvent(FragmentEvent.DESTROY));
    }

}
