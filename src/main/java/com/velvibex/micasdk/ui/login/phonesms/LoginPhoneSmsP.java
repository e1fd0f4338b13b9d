/*
 * Requests a phone-login SMS code and maps the server reply onto ILoginPhoneSmsView. Code 0
 * reports success. ResponseCode.NEED_GRAPHIC_VERIFY turns the reply data into ImgVerifyData for
 * the image check. Any other code shows the server message and reports failure. Request errors,
 * failed responses and exceptions while handling the reply report failure without a message of
 * their own.
 */
package com.velvibex.micasdk.ui.login.phonesms;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.http.response.ResponseCode;
import com.velvibex.micasdk.sdk.SdkStatics;

public class LoginPhoneSmsP extends BasePresenter<ILoginPhoneSmsView> {
    @Override
    public void load() {

    }

    public void sendPhoneLoginSms(String phoneNum) {
        // Stops with a dialog before any request is made when the network is down.
        if (!NetU.isNetOK(getActivity())){
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        ObserverImpl<Response<JsonObject>> observer = new ObserverImpl<Response<JsonObject>>(getActivity()) {
            @Override
            protected void onResSuccess(Response<JsonObject> response) {
                try {
                    int code = response.getCode();
                    if (code == 0){
                        getView().onSendPhoneLoginSmsSucc();
                    }else if (code == ResponseCode.NEED_GRAPHIC_VERIFY){
                        // If parsing throws, the catch below reports failure; a null result goes
                        // to the view, which shows a service error.
                        ImgVerifyData data = SdkStatics.GSON.fromJson(response.getData(),new TypeToken<ImgVerifyData>(){}.getType());
                        getView().onSendPhoneLoginSmsButNeedShowImgVerify(data);
                    }
                    else {
                        getActivity().getMsgDialog().show(response.getMsg());
                        getView().onSendPhoneLoginSmsFail();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    getView().onSendPhoneLoginSmsFail();

                }
            }

            @Override
            protected void onResFail(Response<JsonObject> response) {
                getView().onSendPhoneLoginSmsFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onSendPhoneLoginSmsFail();
            }
        };
        // Turned off here because onResSuccess itself tells the reply codes apart, including
        // non-zero ones.
        observer.setNeedCheckCode(false);
        ApiClientRegister.getInstance().sendSmsPhoneLogin(getFragment(),phoneNum, "+86", -1).
                subscribe(observer);
    }
}
