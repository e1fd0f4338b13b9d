/*
 * Sends the two sign-up requests, SMS code and phone registration, through ApiClientRegister and
 * turns each response into a call on the attached IRegisterView. Both methods stop with a network
 * dialog before any request, and each subscribes an ObserverImpl whose success, failure and error
 * hooks pick the view callback.
 */
package com.velvibex.micasdk.ui.register;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.http.response.ResponseCode;
import com.velvibex.micasdk.sdk.SdkStatics;

public class RegisterP extends BasePresenter<IRegisterView> {

    @Override
    public void load() {
        //nothing
    }

    /**
     * 手机注册时 - 获取短信验证码
     */
    public void getVerifyCode(String phoneNumber, String areaCode) {

        // Repeats the fragment's network check, so a call made offline shows the dialog and sends
        // nothing.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ObserverImpl<Response<JsonObject>> impl = new ObserverImpl<Response<JsonObject>>(getActivity()) {
            @Override
            protected void onResSuccess(Response<JsonObject> res) {
                try {
                    int code = res.getCode();
                    // Code 0 means the SMS went out; the view then starts its countdown.
                    if (0 == code) {
                        getView().onSmsVerifySuccess();
                    } else if (ResponseCode.NEED_GRAPHIC_VERIFY == code) {//需要显示图片验证码
                        // The response data is parsed into ImgVerifyData; a null result still
                        // reaches the view, which shows a service error for it.
                        ImgVerifyData imgVerifyData = SdkStatics.GSON.fromJson(res.getData(), new TypeToken<ImgVerifyData>() {
                        }.getType());
                        getView().onNeedShowImgVerify(imgVerifyData);
                    } else {
                        // Any other code shows the server's message and lets the view reset its
                        // get-code button.
                        getActivity().getMsgDialog().show(res.getMsg());
                        getView().onSmsVerifyFail();
                    }
                } catch (Exception e) {
                    // A failure while handling the response, such as a parse error, is logged and
                    // treated like a failed request.
                    e.printStackTrace();
                    getView().onSmsVerifyFail();
                }
            }

            @Override
            protected void onResFail(Response<JsonObject> res) {
                getView().onSmsVerifyFail();
            }

            @Override
            protected void onReqError(Throwable t) {
                getView().onSmsVerifyFail();
            }
        };

        impl.setNeedLoading(true);
        impl.setNeedErrorAlert(true);
        // Code checking is turned off and onResSuccess sorts the code itself, telling success,
        // image check and other codes apart.
        impl.setNeedCheckCode(false);

        ApiClientRegister.getInstance()
                .smsPhoneRegister(getFragment(), phoneNumber, areaCode, -1)
                .subscribe(impl);
    }

    /**
     * 手机注册
     */
    public void phoneRegister(final String phoneNumber,
                              String areaCode,
                              String pw,
                              String verifyCode) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        // The password is sent only as its MD5U.encrypt hash; the phone number and code go as
        // given.
        ApiClientRegister.getInstance()
                .phoneRegister(getFragment(), phoneNumber, areaCode, MD5U.encrypt(pw), verifyCode)
                .subscribe(new ObserverImpl<Response<JsonObject>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonObject> res) {
                        // Any success response counts as registered; the code is not inspected
                        // here.
                        getView().onRegisterSuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonObject> res) {
                        // Both a failed response and a request error end as onRegisterFail.
                        getView().onRegisterFail();
                    }

                    @Override
                    protected void onReqError(Throwable t) {
                        getView().onRegisterFail();
                    }
                });
    }
}
