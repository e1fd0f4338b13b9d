/*
 * Presenter that sends the phone number, area code and a contact email through the
 * deletePhoneEmail request, and reports the outcome to its IContactEmailView. It checks the
 * network first, showing a message and sending nothing when it is down.
 */
package com.velvibex.micasdk.ui.closeaccount;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;

public class ContactEmailP extends BasePresenter<IContactEmailView> {
    public void submitContactEmail(String phoneNumber,String areaCode,String email){
        if (!NetU.isNetOK(getActivity())){
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ApiClientRegister.getInstance()
                .deletePhoneEmail(getFragment(),phoneNumber,areaCode,email)
                .subscribe(new ObserverImpl<Response<JsonObject>>(getActivity()){
                    @Override
                    protected void onResSuccess(Response<JsonObject> userResponse) {
                        getView().onsubmitContactEmailSuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonObject> userResponse) {
                        // A rejected response and a request error both end in the same fail
                        // callback, so the view cannot tell them apart.
                        getView().onsubmitContactEmailFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onsubmitContactEmailFail();
                    }
                });
    }
    @Override
    public void load() {

    }
}
