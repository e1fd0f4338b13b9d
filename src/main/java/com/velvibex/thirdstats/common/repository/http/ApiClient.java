/*
 * Posts the active, role creation, login and payment tracking events as signed JSON to
 * StatsConfigs.base_url plus an ApiMethod path, through one shared instance. baseTrack builds the
 * body from a ParamsBean, removes payment fields from non-payment events and adds an skey
 * signature. It then hands the body to postJsonStrDataToServer, which retries failures on the main
 * looper. Retry counts are kept per event path in retryNumsMap. A register event that runs out of
 * retries is saved in SharedPfStats and resent by a RetryRegisterUpPoll. Saved register data is
 * also resent after an active event succeeds.
 */
package com.velvibex.thirdstats.common.repository.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.thirdstats.common.repository.http.poll.OnRetryRegisterPollCallback;
import com.velvibex.thirdstats.common.repository.http.poll.RetryRegisterUpPoll;
import com.velvibex.thirdstats.common.repository.modle.ParamsBean;
import com.velvibex.thirdstats.common.repository.sharedpf.SharedPfStats;
import com.velvibex.thirdstats.config.StatsConfigs;
import com.velvibex.thirdstats.reyun.ReYunTracking;
import com.velvibex.thirdstats.tools.ThirdStatCheckU;

public class ApiClient {

  /**
   * The timeouts passed to postJson, in milliseconds: 10 s to connect, 30 s to read.
   */
  private static final int CONNECT_TIME_OUT = 10000;
  private static final int READ_TIME_OUT = 30000;
  private static final Gson GSON = new Gson();

  /**
   * With a limit of 3 and a delay of 20000 ms, an event gets at most four attempts: the first post
   * plus three reposts, each 20 s after a failure.
   */
  private static final int RETRY_LIMIT = 3;
  private static final int RETRY_DELAY_TIME = 20000;

  /**
   * Replaced on every baseTrack call; the delayed retries are posted to it.
   */
  private Handler mainHandler;//做延迟重试

  //记录单个请求重试次数
  private ArrayMap<String, Integer> retryNumsMap = new ArrayMap<>();

  /**
   * 根据静态内部类的特性，得到单例
   */
  public static ApiClient getInstance() {
    return SingleTon.INSTANCE;
  }

  private static class SingleTon {
    private static final ApiClient INSTANCE = new ApiClient();
  }

  private ApiClient() {
  }

  //开始追踪 active 事件
  public void trackActive(Activity activity, ParamsBean paramsBean) {
    // Once a successful post has set this flag, later calls return without any request.
    if (SharedPfStats.getInstance().isActiveHadReported(activity)) {
      //active already touch our server so do not need touch again
      LogU.d("trackActive had reported to our server，do not need report again");
      return;
    }
    baseTrack(activity, ApiMethod.TACK_SDK_ACTIVE, paramsBean);
  }

  //开始追踪 创建角色 事件
  public void tackCreateRole(Activity activity, ParamsBean paramsBean) {
    // Role creation uses the register path, and only this event's exhausted failures are saved for
    // polling.
    baseTrack(activity, ApiMethod.TACK_SDK_REGISTER, paramsBean);
  }

  //开始追踪 登录 事件
  public void tackLogin(Activity activity, ParamsBean paramsBean) {
    baseTrack(activity, ApiMethod.TACK_SDK_LOGIN, paramsBean);
  }

  //开始追踪 支付 事件
  public void tackPay(Activity activity, ParamsBean paramsBean) {
    baseTrack(activity, ApiMethod.TACK_SDK_PAY, paramsBean);
  }

  private void baseTrack(Activity activity
          , String eventMethod, ParamsBean paramsBean) {

    String paramJoStr;
    try {
      JsonObject paramJo = GSON.toJsonTree(paramsBean).getAsJsonObject();

      //Payment fields are for the payment event only
      if (eventMethod.equals(ApiMethod.TACK_SDK_ACTIVE)
              || eventMethod.equals(ApiMethod.TACK_SDK_LOGIN)
              || eventMethod.equals(ApiMethod.TACK_SDK_REGISTER)) {
        // Active, login and register bodies drop the payment keys; pay events keep them. Removing
        // a key that is absent does nothing.
        paramJo.remove("order_id");
        paramJo.remove("payment_type");
        paramJo.remove("currency_type");
        paramJo.remove("amount");
      }

      // If these params are null the event is dropped: nothing is posted and no callback runs.
      String[] paramArr = ThirdStatCheckU.getReYunTrackParams(activity);

      if (paramArr == null) {
        return;
      }
      String innerAppId = paramArr[0];

      // For create_time T, app id a1 and ad_device D, the string is "T_" + strToUpper("a1") +
      // "_D_". Its MD5U hash, passed again through strToUpper, becomes skey.
      String preSignStr = paramsBean.getCreate_time() + "_" + ReYunTracking.strToUpper(innerAppId)
              + "_" + paramsBean.getAd_device() + "_";
      String signed = ReYunTracking.strToUpper(MD5U.encrypt(preSignStr));
      paramJo.addProperty("skey", signed);
      LogU.d("preSignStr = %s, signed = %s", preSignStr, paramJo.get("skey"));
      paramJoStr = paramJo.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    mainHandler = new Handler(Looper.getMainLooper());
    postJsonStrDataToServer(activity, eventMethod, paramJoStr, new OnPostUpDataCallback() {
      @Override
      public void onSuccess() {
        // If the activity is no longer valid the flag is not stored, so a later trackActive posts
        // active again.
        if (!ActivityU.isActivityValid(activity)) {
          return;
        }
        // Only an active success marks the event as reported and resends any saved register data.
        if (eventMethod.equals(ApiMethod.TACK_SDK_ACTIVE)) {
          SharedPfStats.getInstance().setActiveHadReported(activity);
          //start register up data
          checkAndStartRetryRegisterUpPoll(activity);
        }
      }
    });
  }

  public void postJsonStrDataToServer(final Activity activity, final String eventMethod
          , final String paramJoStr, final OnPostUpDataCallback onPostUpDataCallback) {
    // The URL is base_url plus the event path, for example base_url + "tracking/sdk_login".
    HttpUrlConnectionU.postJson(StatsConfigs.base_url + eventMethod
            , paramJoStr, null
            , CONNECT_TIME_OUT, READ_TIME_OUT, new OnResponse.OnResponseString(activity) {
              @Override
              public void onFailure(int code, String errMsg) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                  return;
                }
                // A path with no entry yet counts as 0 retries.
                int retryNum = retryNumsMap.get(eventMethod) == null
                        ? 0 : retryNumsMap.get(eventMethod);
                // Counts 0, 1 and 2 each schedule one more repost; at 3 the event is given up.
                if (retryNum >= RETRY_LIMIT) {
                  if (eventMethod.equals(ApiMethod.TACK_SDK_REGISTER)) {//注册事件重试用尽后保存数据并开启轮询重传
                    saveRegisterDataAndStartPoll(activity, paramJoStr);
                  }
                  // Resetting to 0 lets the next post on this path start a fresh count. The count
                  // is per path, so two concurrent events of one type share it.
                  retryNumsMap.put(eventMethod, 0);
                  return;
                }
                // The count is raised before the repost is scheduled.
                ApiClient.this.retryNumsMap.put(eventMethod, ++retryNum);
                mainHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (!ActivityU.isActivityValid(wrActivity)) {
                      return;
                    }
                    // The repost uses the same body and callback, so a success on a retry still
                    // reaches the original onSuccess.
                    postJsonStrDataToServer(wrActivity.get(), eventMethod, paramJoStr, onPostUpDataCallback);
                  }
                }, RETRY_DELAY_TIME);
              }

              @Override
              public void onResponse(String res) {
                // Any string response counts as success; the body is not read here.
                onPostUpDataCallback.onSuccess();
              }
            });
  }


  /**
   * At most one poll is held at a time; startRetryRegisterUpPoll replaces it.
   */
  private RetryRegisterUpPoll retryRegisterUpPoll;
  private void saveRegisterDataAndStartPoll(Activity activity,String data) {
    if (!ActivityU.isActivityValid(activity)) {
      return;
    }
    // The data is saved before the running check, so the latest failed body is stored even when a
    // running poll is left alone.
    SharedPfStats.getInstance().saveStatsRegisterFailedData(activity,data);
    if (retryRegisterUpPoll != null && retryRegisterUpPoll.isStart()) {
      return;
    }
    startRetryRegisterUpPoll(activity, data);
  }

  //若有保存的注册上报失败数据，则开启轮询重传
  private void checkAndStartRetryRegisterUpPoll(Activity activity) {
    if (!ActivityU.isActivityValid(activity)) {
      return;
    }
    String registerFailedData = SharedPfStats.getInstance().getStatsRegisterFailedData(activity);
    // Saved data is resent only if it is non-empty and valid JSON.
    if (StringU.isNotNullOrEmpty(registerFailedData) && StringU.isJson(registerFailedData)) {
      startRetryRegisterUpPoll(activity, registerFailedData);
    }
  }

  public void startRetryRegisterUpPoll(final Activity activity, String data) {
    // A running poll is released before a new one takes its place.
    if (retryRegisterUpPoll != null && retryRegisterUpPoll.isStart()) {
      retryRegisterUpPoll.release();
      retryRegisterUpPoll = null;
    }
    retryRegisterUpPoll = new RetryRegisterUpPoll(activity, data, new OnRetryRegisterPollCallback() {
      @Override
      public void onSuccess() {
        // On success the saved data is cleared so it is not resent. If the activity is gone the
        // data stays for a later resend.
        if (retryRegisterUpPoll != null) {
          retryRegisterUpPoll.release();
        }
        if (ActivityU.isActivityValid(activity)) {
          SharedPfStats.getInstance().clearStatsRegisterFailedData(activity);
        }
      }

      @Override
      public void onMaxTimes() {
        // Reaching the poll's limit releases it but keeps the saved data, so the next active
        // success starts polling again.
        if (retryRegisterUpPoll != null) {
          retryRegisterUpPoll.release();
        }
      }
    });
    if (retryRegisterUpPoll != null) {
      retryRegisterUpPoll.start();
    }
  }
}
