/*
 * Wraps the Retrofit ApiService calls with the SDK's shared request setup. Most POST helpers first
 * pass the JSON body through addCommonParams, which adds game, channel, OS, language and (when
 * allowed) device fields, then call the matching ApiService method. Every helper runs the HTTP
 * call on the RxJava IO scheduler and delivers results on the Android main thread. The RxFragment
 * variants also end the stream when that fragment is destroyed. The token variants read the stored
 * token through UserHelper and send it as the Authorization header.
 */
package com.velvibex.micasdk.repository.http;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.micasdk.sdk.thirdpart.ThirdStatsU;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * Instances are created through the protected constructor, which supplies the Retrofit service
 * that every helper delegates to.
 */
public class ApiCommon {

    /**
     * Retrofit-generated ApiService implementation, set once by the constructor and used by every
     * request helper below.
     */
    private ApiService apiService;

    protected ApiCommon(ApiService apiBuiler) {
        this.apiService = apiBuiler;
    }

    /**
     * Private, so code outside this class must go through the constructor that takes an
     * ApiService.
     */
    private ApiCommon() {
    }


    /**
     * Mutates jb in place and returns the same instance, so callers can pass the result straight
     * in as the request body. addProperty replaces an existing key of the same name, so any caller
     * values for these keys are overwritten. The SdkStatics values should be set before the first
     * request.
     */
    public JsonObject addCommonParams(Context context, JsonObject jb) {
        String game_name = SdkStatics.game_name;
        // A missing game name is only logged; the request still goes out, with game_name set to an
        // empty string.
        if (game_name == null) {
            LogU.e("init param gameName is necessary!!! now it is : " + game_name);
        }

        jb.addProperty("game_name", game_name == null ? "" : game_name);
        jb.addProperty("game_channel_id", SdkStatics.game_channel_id);

        // Device identifiers are added only when ConfigsHelper allows privacy info for this
        // context; otherwise the device_num and mac keys are absent from the body.
        if (ConfigsHelper.getInstance().isCanGetUserPrivacyInfo(context)) {
            jb.addProperty("device_num", NetU.getAppUUID(context));
            jb.addProperty("mac", NetU.getMAC(context));
        }

        jb.addProperty("os", 1);
        jb.addProperty("language", "cn");
        jb.addProperty("reyun_channel_id", ThirdStatsU.getChannelId(context));

        return jb;
    }


    /**
     * Unlike the other POST helpers, this one sends jb exactly as given, with no common params and
     * no lifecycle binding.
     */
    Observable<Response<JsonObject>> post(String method, JsonObject jb) {
        // subscribeOn(io) keeps the network call off the UI thread, and observeOn(mainThread) lets
        // subscribers update views directly; every helper in this class repeats this pair.
        return apiService.postJB(method, jb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Response<JsonObject>> post(Context context, String method, JsonObject jb) {
        return apiService.postJB(method, addCommonParams(context, jb))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The fragment's context feeds addCommonParams, and bindUntilEvent(DESTROY) completes the
     * stream when the fragment is destroyed, so no callback reaches a destroyed fragment.
     */
    Observable<Response<JsonObject>> post(RxFragment rxFragment, String method, JsonObject jb) {

        return apiService.postJB(method, addCommonParams(rxFragment.getContext(), jb))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxFragment.<Response<JsonObject>>bindUntilEvent(FragmentEvent.DESTROY));
    }

    /**
     * The token is read when this method is called, not when the Observable is subscribed, so a
     * token saved in between is not picked up.
     */
    Observable<Response<JsonObject>> postHeadersIncludeToken(RxFragment rxFragment, String method, JsonObject jb) {
        String token = UserHelper.getInstance().getToken(rxFragment.getContext());

        return apiService.postJB(method, token, addCommonParams(rxFragment.getContext(), jb))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxFragment.<Response<JsonObject>>bindUntilEvent(FragmentEvent.DESTROY));
    }

    /**
     * Same as postHeadersIncludeToken, except that the caller supplies the token instead of it
     * being read from UserHelper.
     */
    Observable<Response<JsonObject>> post(RxFragment rxFragment, String method, String token, JsonObject jb) {
        return apiService.postJB(method, token, addCommonParams(rxFragment.getContext(), jb))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxFragment.<Response<JsonObject>>bindUntilEvent(FragmentEvent.DESTROY));
    }

    /**
     * Expects a JsonArray payload. There is no lifecycle binding, so disposing the subscription is
     * left to the caller.
     */
    Observable<Response<JsonArray>> postResponseJA(Context context, String method, JsonObject jb) {
        return apiService.postJA(method, addCommonParams(context, jb))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same request path as post(RxFragment, ...), but the response is declared as Response<User>,
     * so the converter produces a User payload instead of a raw JsonObject.
     */
    Observable<Response<User>> postThenResponseUser(RxFragment rxFragment, String method, JsonObject jB) {
        return apiService.postUser(method, addCommonParams(rxFragment.getContext(), jB))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxFragment.<Response<User>>bindUntilEvent(FragmentEvent.DESTROY));
    }

    Observable<Response<User>> postThenResponseUser(RxFragment rxFragment, String method, String headerToken, JsonObject jB) {
        return apiService.postUser(method, headerToken, addCommonParams(rxFragment.getContext(), jB))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxFragment.<Response<User>>bindUntilEvent(FragmentEvent.DESTROY));
    }

    /**
     * Context-based User variant without lifecycle binding; disposal is up to the caller.
     */
    Observable<Response<User>> postThenResponseUser(Context context, String method, JsonObject jB) {
        return apiService.postUser(method, addCommonParams(context, jB))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Response<User>> postHeadersIncludeTokenThenResponseUser(RxFragment rxFragment, String method, JsonObject jB) {
        String token = UserHelper.getInstance().getToken(rxFragment.getContext());

        return apiService.postUser(method, token, addCommonParams(rxFragment.getContext(), jB))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxFragment.<Response<User>>bindUntilEvent(FragmentEvent.DESTROY));
    }

    /**
     * Caller-supplied token with a context instead of a fragment, so there is no lifecycle
     * binding.
     */
    Observable<Response<User>> postResponseUser(Context context, String method, String token, JsonObject jB) {
        return apiService.postUser(method, token, addCommonParams(context, jB))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the stored token for this context and expects a String payload.
     */
    Observable<Response<String>> postHeadersIncludeTokenThenResponseStr(Context context, String method, JsonObject jB) {
        String token = UserHelper.getInstance().getToken(context);

        return apiService.postStr(method, token, addCommonParams(context, jB))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same as postHeadersIncludeToken, but it expects an Integer payload.
     */
    Observable<Response<Integer>> postHeadersIncludeTokenThenResponseInteger(RxFragment rxFragment, String method, JsonObject jB) {
        String token = UserHelper.getInstance().getToken(rxFragment.getContext());

        return apiService.postInteger(method, token, addCommonParams(rxFragment.getContext(), jB))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxFragment.<Response<Integer>>bindUntilEvent(FragmentEvent.DESTROY));
    }


    /**
     * GET helpers never call addCommonParams, so game and device fields are absent unless the
     * caller puts them into params themselves.
     */
    Observable<Response<JsonObject>> get(String method, Map<String, String> params) {
        return apiService.getJB(method, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No-parameter GET bound to the fragment's DESTROY event.
     */
    Observable<Response<JsonObject>> get(RxFragment rxFragment, String method) {
        return apiService.getJB(method)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(rxFragment.<Response<JsonObject>>bindUntilEvent(FragmentEvent.DESTROY));
    }

    Observable<Response<JsonArray>> getResponseJA(String method, Map<String, String> params) {
        return apiService.getJA(method, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * JsonArray counterpart of get(RxFragment, String), also ended when the fragment is destroyed.
     */
    Observable<Response<JsonArray>> getResponseJA(RxFragment rxFragment, String method) {
        return apiService.getJA(method)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(rxFragment.<Response<JsonArray>>bindUntilEvent(FragmentEvent.DESTROY));
    }


}
