/*
 * Builds request bodies for phone registration, SMS verification codes, password changes,
 * real-name verification, the ID-type list and the account-deletion steps by phone or email. Each
 * body is posted through a shared ApiCommon that reInit rebuilds from SdkStatics.register_url. The
 * SMS code requests for registration, quick login and the caller-chosen verify-code URL pass their
 * body through MD5U.simpleSign, keyed on phone_number. The change-password SMS and every other
 * call post their body as built. realName and setPsw hand a token to ApiCommon as a separate
 * argument instead of placing it in the body.
 */
package com.velvibex.micasdk.repository.http;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.Observable;

import java.util.HashMap;

public class ApiClientRegister {

    private ApiCommon apiCommon;

    public static ApiClientRegister getInstance(){
        return ApiClientRegister.SingleTon.INSTANCE;
    }

    private ApiClientRegister() {
        reInit();
    }

    /**
     * A null or empty register_url falls back to the fixed address. Re-run this after that URL
     * changes, because each request reads apiCommon at call time.
     */
    public void reInit() {
        String register_url = SdkStatics.register_url;
        if(StringU.isNullOrEmpty(register_url)){
            register_url = "https://xxxxxxxxxxxxx/";
        }
        ApiService apiService = new ApiServiceCreator().getApiService(ApiService.class, register_url, LogU.isOpenLog);
        apiCommon = new ApiCommon(apiService);
    }


    /**
     * 注册验证码
     */
    public Observable<Response<JsonObject>> smsPhoneRegister(RxFragment fragment, String phone_number, String area_code, int x) {
        JsonObject json = new JsonObject();
        json.addProperty("phone_number", phone_number);
        json.addProperty("area_code", area_code);
        // x is optional. Any negative value leaves it out, so -1 sends only phone_number and
        // area_code into signing, while 0 is sent as x=0.
        if(x >= 0){
            json.addProperty("x", x);
        }
        HashMap<String, String> kv = new HashMap<>();
        kv.put("phone_number", phone_number);
        // fragment.getContext() is handed to simpleSign, and the object it returns replaces the
        // body, so whatever it adds is what gets posted.
        json = MD5U.simpleSign(json, kv, fragment.getContext());
        return apiCommon.post(fragment, "sms/phone_register", json);
    }

    /**
     * 修改密码验证码
     */
    public Observable<Response<JsonObject>> smsPhoneChangePassword(RxFragment fragment, String phone_number, String area_code, int x) {
        JsonObject json = new JsonObject();
        json.addProperty("phone_number", phone_number);
        json.addProperty("area_code", area_code);
        if(x >= 0){
            json.addProperty("x", x);
        }
        // Posted as built, without the simpleSign step that the registration and quick-login code
        // requests go through.
        return apiCommon.post(fragment, "sms/phone_change_password", json);
    }

    /**
     * 通用验证码
     * @param url -- 会根据不同功能接到相应验证码
     */
    public Observable<Response<JsonObject>> smsVerifyCode(Context context, String url, String phone_number, String area_code, int x) {
        // The caller chooses the path, so one method serves whichever verification-code endpoint
        // that URL names. The x rule and signing are the same as in smsPhoneRegister.
        JsonObject json = new JsonObject();
        json.addProperty("phone_number", phone_number);
        json.addProperty("area_code", area_code);
        if(x >= 0){
            json.addProperty("x", x);
        }
        HashMap<String, String> kv = new HashMap<>();
        kv.put("phone_number", phone_number);
        json = MD5U.simpleSign(json, kv, context);
        return apiCommon.post(context, url, json);
    }

    /**
     * 手机号注册
     */
    public Observable<Response<JsonObject>> phoneRegister(RxFragment rx, String phoneNumber, String areaCode, String pw, String verifyCode) {
        JsonObject json1 = new JsonObject();
        json1.addProperty("phone_number", phoneNumber);
        json1.addProperty("area_code", areaCode);
        json1.addProperty("passwd", pw);
        json1.addProperty("verify_code", verifyCode);
        // The response stays a JsonObject here, whereas phoneChangePassword expects a User back.
        return apiCommon.post(rx, "phone/register", json1);
    }

    public Observable<Response<JsonArray>> idTypesList(RxFragment rx) {
        // A GET with no body; the payload is parsed as a JsonArray through getResponseJA.
        return apiCommon.getResponseJA(rx, "account/id_types_list");
    }

    /**
     * 实名认证，返回账号信息
     */
    public Observable<Response<User>> realName(RxFragment rx,
                                               String name,
                                               String id_card,
                                               int id_type,
                                               String account,
                                               String passwd,
                                               String token) {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        // The id_card argument is sent under the key id_cards.
        json.addProperty("id_cards", id_card);
        json.addProperty("id_type", id_type);
        json.addProperty("account", account);
        json.addProperty("passwd", passwd);
        // The token goes to postThenResponseUser separately rather than in the body, and the
        // result is parsed as a User.
        return apiCommon.postThenResponseUser(rx, "account/realname", token,json);
    }

    /**
     * 手机号修改密码
     */
    public Observable<Response<User>> phoneChangePassword(RxFragment rx, String phoneNumber, String areaCode, String new_passwd, String verifyCode) {
        JsonObject json1 = new JsonObject();
        json1.addProperty("phone_number", phoneNumber);
        json1.addProperty("area_code", areaCode);
        json1.addProperty("new_passwd", new_passwd);
        json1.addProperty("verify_code", verifyCode);
        // The phone password change expects a User in the response; the email variant below
        // returns a plain JsonObject.
        return apiCommon.postThenResponseUser(rx, "phone/change_password", json1);
    }

    /**
     * 邮箱修改密码
     */
    public Observable<Response<JsonObject>> emailChangePassword(RxFragment rx, String email, String new_passwd) {
        JsonObject json1 = new JsonObject();
        json1.addProperty("email", email);
        json1.addProperty("new_passwd", new_passwd);
        return apiCommon.post(rx, "email/change_password", json1);
    }


    /**
     * 是否可以注销账号
     */
    public Observable<Response<JsonObject>> closeAccountTimeCheck(
            RxFragment rx, String phone_number, String areaCode, String email) {
        // Phone, area code and email are all added, and Gson's addProperty stores a null String as
        // JSON null.
        JsonObject json1 = new JsonObject();
        json1.addProperty("phone_number", phone_number);
        json1.addProperty("area_code", areaCode);
        json1.addProperty("email", email);
        return apiCommon.post(rx, "delete/time_check", json1);
    }

    /**
     * 注销账号短信验证码
     */
    public Observable<Response<JsonObject>> smsPhoneDeleteVerify(
            RxFragment rx, String phone_number, String areaCode) {
        JsonObject json1 = new JsonObject();
        json1.addProperty("phone_number", phone_number);
        json1.addProperty("area_code", areaCode);
        return apiCommon.post(rx, "sms/phone_delete_verify", json1);
    }

    /**
     * 注销账号验证
     */
    public Observable<Response<JsonObject>> phoneDeleteVerify(
            RxFragment rx, String phone_number, String areaCode, String verify_code) {
        // Same phone fields as smsPhoneDeleteVerify, plus the verify_code the caller supplies.
        JsonObject json1 = new JsonObject();
        json1.addProperty("phone_number", phone_number);
        json1.addProperty("area_code", areaCode);
        json1.addProperty("verify_code", verify_code);
        return apiCommon.post(rx, "phone/delete_verify", json1);
    }

    /**
     * 注销手机号、邮箱
     */
    public Observable<Response<JsonObject>> deletePhoneEmail(RxFragment rx, String phoneNumber, String areaCode, String email) {
        JsonObject json1 = new JsonObject();
        json1.addProperty("phone_number", phoneNumber);
        json1.addProperty("area_code", areaCode);
        json1.addProperty("email", email);
        return apiCommon.post(rx, "delete/phone_mail", json1);
    }

    /**
     * 注销邮箱验证码
     */
    public Observable<Response<JsonObject>> sendDeleteVerifyMail(RxFragment rx, String email) {
        // Only the email is sent; this path and delete/mail below use the same one-field body.
        JsonObject json1 = new JsonObject();
        json1.addProperty("email", email);
        return apiCommon.post(rx, "email/send_delete_verify_mail", json1);
    }

    /**
     * 注销邮箱验证
     */
    public Observable<Response<JsonObject>> emailDeleteVerify(RxFragment rx, String email) {
        JsonObject json1 = new JsonObject();
        json1.addProperty("email", email);
        return apiCommon.post(rx, "delete/mail", json1);
    }

    /**
     * 快捷登录时,发送验证码
     */
    public Observable<Response<JsonObject>> sendSmsPhoneLogin(RxFragment fragment, String phone_number, String area_code,int x) {
        // Same body, x rule and signing as smsPhoneRegister, posted to the quick-login SMS path.
        JsonObject json = new JsonObject();
        json.addProperty("phone_number", phone_number);
        json.addProperty("area_code", area_code);
        if(x >= 0){
            json.addProperty("x", x);
        }
        HashMap<String, String> kv = new HashMap<>();
        kv.put("phone_number", phone_number);
        json = MD5U.simpleSign(json, kv, fragment.getContext());
        return apiCommon.post(fragment, "sms/phone_login", json);
    }

    /**
     * 设置新密码
     */
    public Observable<Response<JsonObject>> setPsw(RxFragment rx, String token, String md5) {
        JsonObject json = new JsonObject();
        // The field is named new_passwd and filled from the md5 argument as passed; the token goes
        // to ApiCommon.post as its own argument.
        json.addProperty("new_passwd", md5);
        return apiCommon.post(rx, "phone/set_passwd", token, json);
    }
    /**
     * Holder class that creates the singleton on the first getInstance call, which runs reInit
     * once from the constructor.
     */
    private static class SingleTon{
        private static final ApiClientRegister INSTANCE = new ApiClientRegister();
    }
}
