/*
 * Presenter for the password reset screen. It requests an SMS code for a phone number, then
 * changes the password either by phone, code and session token, or by email account alone. Every
 * public method first checks the network with NetU; if the network is down it shows a message
 * dialog and sends nothing. Server results arrive through ObserverImpl callbacks and become calls
 * on IResetPwView, so every outcome, success or failure, reaches the view. Passwords pass through
 * MD5U.encrypt before they are handed to ApiClientOther.
 */
package com.velvibex.micasdk.ui.resetpw;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientOther;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.http.response.ResponseCode;
import com.velvibex.micasdk.sdk.InterfaceImplHelper;
import com.trello.rxlifecycle3.components.support.RxFragment;

public class ResetPwP extends BasePresenter<IResetPwView> {

  /**
   * Does nothing, so no data is fetched when the presenter loads; all work starts when the view
   * calls the methods below.
   */
  @Override public void load() {

  }

  //获取验证码
  public void getVerifyCode(String phone, String region) {
    // Without a network the request is never made and no view callback fires; the dialog is the
    // only feedback.
    if (!NetU.isNetOK(getActivity())) {
      getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
      return;
    }
    // getView() must be an RxFragment or this cast throws. The other two requests use
    // getFragment() instead, and the trailing -1 goes to smsPhoneChangePassword as is.
    ApiClientOther.getInstance().smsPhoneChangePassword((RxFragment) getView(), phone, region, -1).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), true, true, false) {
      @Override
      protected void onResSuccess(Response<JsonObject> res) {
        try {
          int code = res.getCode();
          // Even a successful response is dispatched on its code: 0 counts as sent, and any other
          // code is handled in the branches below.
          if (code == 0) {
            ResetPwP.this.getView().onSmsVerifySuccess();
          } else if (code == ResponseCode.NEED_GRAPHIC_VERIFY) {
            // The data payload is parsed with the shared GSON into ImgVerifyData, and the view
            // shows image verification instead of getting a success or fail call.
            ImgVerifyData imgVerifyData = InterfaceImplHelper.GSON.fromJson(res.getData()
                    , new TypeToken<ImgVerifyData>() {
                    }.getType());
            //处理图片验证
            ResetPwP.this.getView().onNeedShowImgVerify(imgVerifyData);
          } else {
            // Any other code shows the server's message first, then reports failure.
            ResetPwP.this.getActivity().getMsgDialog().show(res.getMsg());
            ResetPwP.this.getView().onSmsVerifyFail();
          }
        } catch (Exception e) {
          // Any exception here, such as a failed parse of the image data, still ends in
          // onSmsVerifyFail, so the view always hears back.
          e.printStackTrace();
          ResetPwP.this.getView().onSmsVerifyFail();
        }
      }

      @Override
      protected void onResFail(Response<JsonObject> res) {
        // A failed response and a request error (below) both end in the same fail callback as a
        // bad code.
        ResetPwP.this.getView().onSmsVerifyFail();
      }

      @Override
      protected void onReqError(Throwable e) {
        ResetPwP.this.getView().onSmsVerifyFail();
      }
    });
  }

  public void phoneChangePassword(String phone, String verifyCode, String password, String sessionToken) {
    if (!NetU.isNetOK(getActivity())) {
      getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
      return;
    }
    // The verification code and session token are sent unchanged; only the password is hashed.
    ApiClientOther.getInstance().phoneChangePassword(getFragment(), phone, verifyCode, MD5U.encrypt(password), sessionToken).subscribe(new ObserverImpl<Response<User>>(getActivity()) {
      @Override
      protected void onResSuccess(Response<User> res) {
        ResetPwP.this.getView().onChangePwSuccess();
      }

      @Override
      protected void onResFail(Response<User> res) {
        ResetPwP.this.getView().onChangePwFail();
      }

      @Override
      protected void onReqError(Throwable e) {
        ResetPwP.this.getView().onChangePwFail();
      }
    });
  }

  public void emailChangePassword(String account, String password) {
    if (!NetU.isNetOK(getActivity())) {
      getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
      return;
    }
    // The email path sends no verification code, just the account and the hashed password.
    ApiClientOther.getInstance().emailChangePassword(getFragment(), account, MD5U.encrypt(password)).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity()) {
      @Override
      protected void onResSuccess(Response<JsonObject> res) {
        ResetPwP.this.getView().onChangePwSuccess();
      }

      @Override
      protected void onResFail(Response<JsonObject> res) {
        ResetPwP.this.getView().onChangePwFail();
      }

      @Override
      protected void onReqError(Throwable e) {
        ResetPwP.this.getView().onChangePwFail();
      }
    });
  }
}
