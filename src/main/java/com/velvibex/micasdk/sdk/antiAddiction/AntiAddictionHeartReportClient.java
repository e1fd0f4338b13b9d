/*
 * Builds and sends one anti-addiction heartbeat. report reads the stored user and SDK statics into
 * a HeartReportParamsBean, signs it with sortMD5, serializes it with Gson and posts the JSON to
 * the fcm_url base plus the index path. The reply becomes exactly one callback: onKickOut only
 * when a well-formed JSON object carries a numeric code above zero, and onPass for transport
 * failures, malformed replies and any exception. When the network check fails or no user is
 * stored, report returns with no callback at all, so callers must not wait on one.
 */
package com.velvibex.micasdk.sdk.antiAddiction;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.SdkStatics;

/**
 *  防沉迷心跳上报工具类
 */
public class AntiAddictionHeartReportClient
{
    /**
     * One shared Gson builds both the signing tree and the request body, so both use the bean's
     * Java field names as keys.
     */
    private static final Gson GSON = new Gson();
    private static final String EVENT_HEART_BEAT = "heartbeat";
    private static final String ANTI_METHOD = "index";

    /**
     * 防沉迷 心跳上报
     *   1.上报失败或返回异常，仍然继续游戏。
     *   2.返回的code大于0时，踢出登录。
     * @param activity  活动
     * @param period  心跳时间  单位：s
     */
    public static void report(Activity activity, int period, OnAntiAddictionHeartCallback onAntiAddictionHeartCallback)
    {
        LogU.d("AntiAddictionHeartReportClient report()");
        if (!NetU.isNetOK(activity))
        {
            LogU.e("network is disconnect, please check it!");
            return;
        }

        User user = UserHelper.getInstance().getUser(activity);
        if(user == null){
            LogU.e("user is null");
            return;
        }
        int game_channel_id = SdkStatics.game_channel_id;
        int is_guest = user.getIsGuest();
        // The interval is sent in seconds; the poll passes 60000 / 1000 = 60.
        int period_s = period;

        HeartReportParamsBean heartReportParamsBean = new HeartReportParamsBean();
        heartReportParamsBean.setDevice_id(NetU.getAppUUID(activity));
        heartReportParamsBean.setPi(user.getPi());
        heartReportParamsBean.setEvent(EVENT_HEART_BEAT);
        heartReportParamsBean.setInterval(period_s);
        heartReportParamsBean.setGame_channel_id(game_channel_id);
        heartReportParamsBean.setIs_adult(user.getIsAdult());
        heartReportParamsBean.setIs_guest(is_guest);
        heartReportParamsBean.setOpenid(user.getOpenId());

        String paramsJsStr;
        try {
            // The sign is computed before the body tree is built, so the body carries sign while
            // the signed tree left it out. Any exception here ends in onPass rather than in no
            // callback.
            heartReportParamsBean.setSign(sortMD5(heartReportParamsBean));
            JsonObject jo = GSON.toJsonTree(heartReportParamsBean).getAsJsonObject();
            // device_id is removed from the body for every user, even though sortMD5 keeps it in
            // the signed set for guests.
            jo.remove("device_id"); //不需要device_id
            paramsJsStr = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogU.d("AntiAddictionHeartReportClient JsonObject Exception return pass ");
            onAntiAddictionHeartCallback.onPass();
            return;
        }

        String fcm_url = SdkStatics.fcm_url; //防沉迷地址，为空用个默认的。
        if(StringU.isNullOrEmpty(fcm_url)){
            fcm_url = "https://xxxxxx/";
        }
        // index is appended directly to the base, so the base must end with a slash for the two to
        // join as a path.
        String url = fcm_url + ANTI_METHOD;
        LogU.d("AntiAddictionHeartReportClient report() start: url = " + url + "; paramsJsStr = " +  paramsJsStr);
        HttpUrlConnectionU.postJson(url, paramsJsStr, new OnResponse.OnResponseString(activity) {
            @Override
            public void onFailure(int code, String errorMessage) {
                //上报失败，继续游戏
                LogCatU.i("onFailure code = " + code + "; errorMessage = " + errorMessage);
                onAntiAddictionHeartCallback.onPass();
            }

            @Override
            public void onResponse(String response) {
                try {
                    LogCatU.i("onResponse response = " + response);
                    // If the activity held by the response handler is gone, the reply is dropped
                    // and neither callback fires.
                    if(!ActivityU.isActivityValid(wrActivity)){
                        return;
                    }

                    if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                        LogU.e("response is null --(onPass)");
                        onAntiAddictionHeartCallback.onPass();
                        return;
                    }

                    JsonElement jsonElement = GSON.fromJson(response, new TypeToken<JsonElement>() {}.getType());
                    // A JSON array or primitive parses without error but is not an object, so it
                    // falls back to onPass.
                    if(jsonElement == null || !jsonElement.isJsonObject())
                    {
                        LogU.e("response is null or not a correct JsonObject --(onPass)");
                        onAntiAddictionHeartCallback.onPass();
                        return;
                    }
                    JsonObject jo = jsonElement.getAsJsonObject();
                    // Both keys must be present; a reply with code but no msg counts as a pass,
                    // not a kick-out.
                    if(!jo.has("code") || !jo.has("msg"))
                    {
                        LogU.e("response is null or not a correct JsonObject --(onPass)");
                        onAntiAddictionHeartCallback.onPass();
                        return;
                    }

                    // getAsInt throws on a non-numeric code, which the outer catch turns into
                    // onPass. Code 1 kicks out, while 0 or -1 pass.
                    int code = jo.get("code").getAsInt();
                    String msg = jo.get("msg").getAsString();
                    //是否踢出登录状态，并让用户登出。
                    if (code > 0) {
                        LogCatU.i("AntiAddictionHeartReportClient onResponse onKickOut code = " + code + "; msg = " + msg);
                        onAntiAddictionHeartCallback.onKickOut(code, msg);
                    } else {
                        LogCatU.i("AntiAddictionHeartReportClient onResponse onPass(real pass)");
                        onAntiAddictionHeartCallback.onPass();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogCatU.i("AntiAddictionHeartReportClient onResponse Exception return pass ");
                    onAntiAddictionHeartCallback.onPass();
                }
            }
        });
    }

    /**
     * 获取请求参数的 MD5 签名
     */
    private static String sortMD5(HeartReportParamsBean heartReportParamsBean) {
        // Signs a copy of the bean. sign is always dropped. Guests (is_guest 1) drop pi but keep
        // device_id. Other users drop device_id and drop pi only when it is empty. Gson omits null
        // fields by default, so a null pi is absent either way.
        JsonObject jo = GSON.toJsonTree(heartReportParamsBean).getAsJsonObject();
        jo.remove("sign"); //不需要sign
        if(heartReportParamsBean.getIs_guest() == 1){
            //游客不需要pi
            jo.remove("pi");
        }else{
            jo.remove("device_id"); //不需要device_id
            if(StringU.isNullOrEmpty(heartReportParamsBean.getPi())) {
                jo.remove("pi");
            }
        }

        String openSdkKey = null;
        // The trimmed object, openid and a null key go to MD5U, and the caller stores the result
        // as sign.
        String md5Sign = MD5U.sortJOParamsAndMD5Sign(jo, heartReportParamsBean.getOpenid(), openSdkKey);
        return md5Sign;
    }
}
