/*
 * Presenter for the password-reset flow: it requests an SMS code for a phone number, then changes
 * the password either by phone plus code or by email alone. Every public method first checks the
 * network through NetU and, when it is down, only shows a message dialog and returns without
 * sending anything. Each request goes through ApiClientRegister and reports back from an
 * ObserverImpl by calling IResetPwView callbacks, so the screen learns of success or failure only
 * through those callbacks. The password is always passed through MD5U.encrypt before it is sent,
 * never in the form typed.
 */
package com.velvibex.micasdk.ui.psw;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.http.response.ResponseCode;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.trello.rxlifecycle3.components.support.RxFragment;

public class ResetPwP extends BasePresenter<IResetPwView> {
    @Override
    public void load() {
    }

    /**
     * Asks for an SMS code. The result arrives in exactly one of three view callbacks:
     * onSmsVerifySuccess, onNeedShowImgVerify with the parsed challenge data, or onSmsVerifyFail
     * for any other code, a failed response or a request error.
     */
    public void getVerifyCode(String phoneNumber, String areaCode) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ObserverImpl<Response<JsonObject>> observerImpl = new ObserverImpl<Response<JsonObject>>(getActivity()) {
            @Override
            protected void onResSuccess(Response<JsonObject> response) {
                // onResSuccess branches on the code itself. Code 0 is success, NEED_GRAPHIC_VERIFY
                // means the data holds an image challenge, and any other code shows the server
                // message and then reports failure. A parse error in the data lands in the catch
                // and also reports failure, so the view hears back once on every path through this
                // handler.
                try {
                    int code = response.getCode();
                    if (code == 0) {
                        getView().onSmsVerifySuccess();
                        return;
                    }

                    //需要展示图形验证码
                    if (code == ResponseCode.NEED_GRAPHIC_VERIFY) {
                        ImgVerifyData imgVerifyData = SdkStatics.GSON.fromJson(response.getData()
                                , new TypeToken<ImgVerifyData>() {
                                }.getType());
                        getView().onNeedShowImgVerify(imgVerifyData);
                        return;
                    }

                    getActivity().getMsgDialog().show(response.getMsg());
                    getView().onSmsVerifyFail();
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().onSmsVerifyFail();
                }
            }

            @Override
            protected void onResFail(Response<JsonObject> response) {
                getView().onSmsVerifyFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onSmsVerifyFail();
            }
        };

        observerImpl.setNeedLoading(true);
        observerImpl.setNeedErrorAlert(true);
        observerImpl.setNeedCheckCode(false);
        // getView() is cast to RxFragment here, so the view bound to this presenter must be one,
        // or the cast throws.
        ApiClientRegister.getInstance().smsPhoneChangePassword((RxFragment) getView(), phoneNumber, areaCode, -1).subscribe(observerImpl);
    }

    /**
     * 通过手机修改密码
     */
    public void phoneChangePassword(String phoneNumber, String areaCode, final String psw, String verifyCode) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        // Only the hashed password is sent. The User in the response is never read; success alone
        // triggers onChangePwSuccess.
        ApiClientRegister.getInstance().phoneChangePassword(getFragment(), phoneNumber, areaCode, MD5U.encrypt(psw), verifyCode)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> response) {
                        getView().onChangePwSuccess();
                    }

                    @Override
                    protected void onResFail(Response<User> response) {
                        getView().onChangePwFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onChangePwFail();
                    }
                });
    }

    /**
     * 根据邮箱账号修改密码
     */
    public void emailChangePassword(String email, final String psw) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        // Unlike the phone path, no verification code is sent, only the email and the hashed
        // password.
        ApiClientRegister.getInstance().emailChangePassword(getFragment(), email, MD5U.encrypt(psw))
                .subscribe(new ObserverImpl<Response<JsonObject>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonObject> response) {
                        getView().onChangePwSuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonObject> response) {
                        getView().onChangePwFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onChangePwFail();
                    }
                });
    }
}
