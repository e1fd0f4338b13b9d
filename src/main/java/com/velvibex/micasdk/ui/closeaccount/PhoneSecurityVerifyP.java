/*
 * Presenter for the phone step of closing an account, with two network calls: getVerifyCode asks
 * for an SMS code, and phoneSecurityVerify checks the code the user typed. Each call checks the
 * network first and shows a message instead of sending when it is down. Results go to the
 * IPhoneSecurityVerifyView: SMS outcomes through the onSmsVerify callbacks and code checks through
 * the onSecurityVerify callbacks.
 */
package com.velvibex.micasdk.ui.closeaccount;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;

public class PhoneSecurityVerifyP extends BasePresenter<IPhoneSecurityVerifyView> {
    public void getVerifyCode(final String phoneuser, final String codePrefix) {
        if (!NetU.isNetOK(getActivity())){
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ObserverImpl<Response<JsonObject>> responseObserver = new ObserverImpl<Response<JsonObject>>(getActivity()) {

            @Override
            protected void onResSuccess(Response<JsonObject> jsonObjectResponse) {
                try {
                    // Code checking is switched off on this observer, so the code is read here: 0
                    // means the SMS was sent, and any other value shows the server's message and
                    // reports failure.
                    if (jsonObjectResponse.getCode()==0){
                        getView().onSmsVerifySuccess();
                    }else {
                        getActivity().getMsgDialog().show(jsonObjectResponse.getMsg());
                        getView().onSmsVerifyFail();
                    }

                } catch (Exception e) {
                    // Any exception while handling the reply also counts as a failed send, so the
                    // view still resets its button.
                    e.printStackTrace();
                    getView().onSmsVerifyFail();
                }

            }

            @Override
            protected void onResFail(Response<JsonObject> jsonObjectResponse) {
                getView().onSmsVerifyFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onSmsVerifyFail();
            }
        };
        // The flags are set before subscribing so that they apply to this request; unlike
        // phoneSecurityVerify, this observer skips its own code check.
        responseObserver.setNeedLoading(true);
        responseObserver.setNeedErrorAlert(true);
        responseObserver.setNeedCheckCode(false);
        ApiClientRegister.getInstance()
                .smsPhoneDeleteVerify(getFragment(),phoneuser,codePrefix)
                .subscribe(responseObserver);
    }

    public void  phoneSecurityVerify(String phoneNumber,String areaCode,String verifyCode){
        if (!NetU.isNetOK(getActivity())){
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // Uses the observer's default settings, so which replies reach onResSuccess depends on
        // ObserverImpl.
        ApiClientRegister.getInstance()
                .phoneDeleteVerify(getFragment(),phoneNumber,areaCode,verifyCode)
                .subscribe(new ObserverImpl<Response<JsonObject>>(getActivity()){
                    @Override
                    protected void onResSuccess(Response<JsonObject> userResponse) {
                        getView().onSecurityVerifySuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonObject> userResponse) {
                        getView().onSecurityVerifyFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onSecurityVerifyFail();
                    }
                });
    }
    @Override
    public void load() {

    }
}
