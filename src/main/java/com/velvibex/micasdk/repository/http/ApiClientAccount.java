/*
 * Builds JSON bodies for the account endpoints (password login by phone or email, SMS and one-tap
 * phone login, token auto-login, account info, cancelling a deletion) and posts each through one
 * shared ApiCommon, returning an Observable of a User response. reInit rebuilds that ApiCommon
 * from SdkStatics.login_url, so a changed URL only reaches requests made after it runs. The SMS
 * and one-tap logins pass their body through MD5U.simpleSign before posting.
 */
package com.velvibex.micasdk.repository.http;

import android.content.Context;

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

public class ApiClientAccount {

  /**
   * reInit replaces this object as a whole, and each request method reads it at call time, so
   * every request uses whichever service was built last.
   */
  private ApiCommon apiCommon;

  public static ApiClientAccount getInstance() {
    return ApiClientAccount.SingleTon.INSTANCE;
  }

  private ApiClientAccount() {
    reInit();
  }

  /**
   * A null or empty login_url falls back to the fixed address below. LogU.isOpenLog is also read
   * only here, so turning logging on or off takes effect only after a reInit.
   */
  public void reInit() {
    String login_url = SdkStatics.login_url;
    if (StringU.isNullOrEmpty(login_url)) {
      login_url = "https://xxxxxxxxxxxxx/";
    }
    ApiService apiService = new ApiServiceCreator().getApiService(ApiService.class, login_url, LogU.isOpenLog);
    apiCommon = new ApiCommon(apiService);
  }

  public ApiCommon getApiCommon() {
    return apiCommon;
  }

  /**
   * 手机&密码 => login_token
   */
  public Observable<Response<User>> phoneLogin(RxFragment rx, String phoneNumber, String areaCode, String pw) {
    JsonObject json = new JsonObject();
    json.addProperty("phone_number", phoneNumber);
    json.addProperty("area_code", areaCode);
    json.addProperty("passwd", pw);
    return apiCommon.postThenResponseUser(rx, "phone/login", json);
  }

  /**
   * email&密码 => login_token
   */
  public Observable<Response<User>> emailLogin(RxFragment rx, String email, String pw) {
    JsonObject json = new JsonObject();
    json.addProperty("email", email);
    json.addProperty("passwd", pw);
    return apiCommon.postThenResponseUser(rx, "email/login", json);
  }

  /**
   * login_token => 自动登录
   */
  public Observable<Response<User>> autoLogin(Context context, String login_token) {
    // The body stays empty because the login token goes to postResponseUser as its own argument,
    // not as a JSON field.
    JsonObject json = new JsonObject();
    return apiCommon.postResponseUser(context, "account/auto_login", login_token, json);
  }

  /**
   * token => 获取账号信息
   */
  public Observable<Response<User>> accountInfo(RxFragment rx) {
    JsonObject json = new JsonObject();
    return apiCommon.postHeadersIncludeTokenThenResponseUser(rx, "account/info", json);
  }

  public Observable<Response<User>> deleteCancel(Context context, String cancel_token) {
    JsonObject json = new JsonObject();
    json.addProperty("cancel_token", cancel_token);
    return apiCommon.postThenResponseUser(context, "cancel/delete_cancel", json);
  }

  public Observable<Response<User>> phoneSmsLogin(RxFragment rx, String phoneNumber, String verify_code) {
    JsonObject json = new JsonObject();
    json.addProperty("phone_number", phoneNumber);
    // The area code is fixed here whatever number is passed, unlike phoneLogin, which takes it
    // from the caller.
    json.addProperty("area_code", "+86");
    json.addProperty("verify_code", verify_code);
    HashMap<String, String> kv = new HashMap<>();
    kv.put("phone_number", phoneNumber);
    // Only phone_number goes into the map given to simpleSign, and the object it returns replaces
    // the body that is posted.
    json = MD5U.simpleSign(json, kv, rx.getContext());
    return apiCommon.postThenResponseUser(rx, "phone/sms_login", json);
  }

  public Observable<Response<User>> phoneQuickSimLogin(Context context, String key_to_login_token) {
    JsonObject json = new JsonObject();
    json.addProperty("key_to_login_token", key_to_login_token);
    HashMap<String, String> kv = new HashMap<>();
    kv.put("key_to_login_token", key_to_login_token);
    json = MD5U.simpleSign(json, kv, context);
    return apiCommon.postThenResponseUser(context, "phone/click_login", json);
  }

  /**
   * Holder class: INSTANCE is created on the first getInstance call under the JVM's
   * class-initialization rules, so the constructor and its reInit run once.
   */
  private static class SingleTon {
    private static final ApiClientAccount INSTANCE = new ApiClientAccount();
  }
}
