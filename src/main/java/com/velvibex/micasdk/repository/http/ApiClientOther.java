/*
 * Wraps the SDK_OTHER_BASE_URL address in a shared client for SMS code requests, phone and email
 * password changes, phone registration, real-name submission and the ID type list. Each method
 * packs its arguments into a JSON body and posts it through ApiCommon, passing along the fragment
 * or context the call belongs to. realName and phoneChangePassword use the ApiCommon variant that
 * types the reply as a User. The constructor runs reInit, so the init params must be set before
 * the first getInstance call.
 */
package com.velvibex.micasdk.repository.http;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.Observable;

public class ApiClientOther {

    private ApiCommon apiCommon;

    public static ApiClientOther getInstance(){
        return ApiClientOther.SingleTon.INSTANCE;
    }

    private static class SingleTon {
        private static final ApiClientOther INSTANCE = new ApiClientOther();
    }

    private ApiClientOther(){
        reInit();
    }

    public void reInit(){
        String baseUrl = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_OTHER_BASE_URL);
        if (StringU.isNullOrEmpty(baseUrl)){
            baseUrl = "http://xxxxxxxxxxxxx/";
        }
        // No connect timeout is set here, unlike the config and version clients, so the timeout is
        // whatever ApiServiceCreator uses when none is given.
        ApiService apiService = new ApiServiceCreator()
                .getApiService(ApiService.class, baseUrl, LogU.isOpenLog);
        apiCommon = new ApiCommon(apiService);
    }

    public Observable<Response<JsonObject>> smsPhoneRegister(RxFragment rxFragment, String phoneNumber, String areaCode, int x){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", phoneNumber);
        jsonObject.addProperty("area_code", areaCode);
        // x is added only when it is not negative: -1 leaves the field out, while 0 sends "x":0.
        // The two SMS methods below follow the same rule.
        if (x >= 0){
            jsonObject.addProperty("x", x);
        }
        return apiCommon.post(rxFragment, "sms/phone_register", jsonObject);
    }

    public Observable<Response<JsonObject>> smsPhoneChangePassword(RxFragment rxFragment, String phoneNumber, String areaCode, int x){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", phoneNumber);
        jsonObject.addProperty("area_code", areaCode);
        if (x >= 0){
            jsonObject.addProperty("x", x);
        }
        return apiCommon.post(rxFragment, "sms/phone_change_password", jsonObject);
    }

    /**
     * This builds the same body as the two SMS calls above, but the caller supplies the endpoint
     * path, and a Context takes the place of the fragment.
     */
    public Observable<Response<JsonObject>> smsVerifyCode(Context context, String url, String phoneNumber, String areaCode, int x){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", phoneNumber);
        jsonObject.addProperty("area_code", areaCode);
        if (x >= 0){
            jsonObject.addProperty("x", x);
        }
        return apiCommon.post(context, url, jsonObject);
    }

    public Observable<Response<JsonObject>> phoneRegister(RxFragment rxFragment, String phoneNumber, String areaCode, String password, String verifyCode){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", phoneNumber);
        jsonObject.addProperty("area_code", areaCode);
        jsonObject.addProperty("passwd", password);
        jsonObject.addProperty("verify_code", verifyCode);
        return apiCommon.post(rxFragment, "phone/register", jsonObject);
    }

    public Observable<Response<JsonArray>> idTypesList(RxFragment rxFragment){
        // No body or query map is sent; only the fragment and the path go to ApiCommon.
        return apiCommon.getResponseJA(rxFragment, "account/id_types_list");
    }

    public Observable<Response<User>> realName(RxFragment rxFragment, String name, String idCards, int idType, String account, String password){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("id_cards", idCards);
        jsonObject.addProperty("id_type", idType);
        jsonObject.addProperty("account", account);
        jsonObject.addProperty("passwd", password);
        // The account password is sent together with the identity fields, and the reply is parsed
        // as a User rather than as a raw JsonObject.
        return apiCommon.postThenResponseUser(rxFragment, "account/realname", jsonObject);
    }

    public Observable<Response<User>> phoneChangePassword(RxFragment rxFragment, String phoneNumber, String areaCode, String newPassword, String verifyCode){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", phoneNumber);
        jsonObject.addProperty("area_code", areaCode);
        // The new password goes under new_passwd, not under the passwd key that registration uses.
        jsonObject.addProperty("new_passwd", newPassword);
        jsonObject.addProperty("verify_code", verifyCode);
        return apiCommon.postThenResponseUser(rxFragment, "phone/change_password", jsonObject);
    }

    public Observable<Response<JsonObject>> emailChangePassword(RxFragment rxFragment, String email, String newPassword){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("new_passwd", newPassword);
        // Unlike the phone variant, this sends no verify code, and the reply stays a JsonObject.
        return apiCommon.post(rxFragment, "email/change_password", jsonObject);
    }

}
