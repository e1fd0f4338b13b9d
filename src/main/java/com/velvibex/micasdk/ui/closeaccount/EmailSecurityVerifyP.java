/*
 * Presenter that sends an email address through the emailDeleteVerify request and reports the
 * outcome to its IEmailSecurityVerifyView. It checks the network first, showing a message and
 * sending nothing when it is down.
 */
package com.velvibex.micasdk.ui.closeaccount;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;

public class EmailSecurityVerifyP extends BasePresenter<IEmailSecurityVerifyView> {
    public void  emailSecurityVerify(String email){
        if (!NetU.isNetOK(getActivity())){
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        ApiClientRegister.getInstance()
                .emailDeleteVerify(getFragment(),email)
                .subscribe(new ObserverImpl<Response<JsonObject>>(getActivity()){
                    @Override
                    protected void onResSuccess(Response<JsonObject> userResponse) {
                        getView().onEmailSecurityVerifySuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonObject> userResponse) {
                        // A rejected response and a request error both lead to
                        // onEmailSecurityVerifyFail.
                        getView().onEmailSecurityVerifyFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onEmailSecurityVerifyFail();
                    }
                });
    }
    @Override
    public void load() {

    }
}
