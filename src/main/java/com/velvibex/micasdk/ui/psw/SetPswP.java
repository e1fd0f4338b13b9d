/*
 * Sends a new password for the account identified by ucAccountToken, after a network check that
 * shows a dialog and returns when offline. The password is sent only after MD5U.encrypt, while
 * onSetPswSuccess receives the plain text so the view can log in with it. A failed response or a
 * request error reports onSetPswFail.
 */
package com.velvibex.micasdk.ui.psw;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;

/**
 * 设置密码
 */

public class SetPswP extends BasePresenter<ISetPswView> {
    @Override
    public void load() {

    }

    public void setPsw(String ucAccountToken, final String psw) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        // psw is final so that this observer can capture it and hand it to onSetPswSuccess.
        ObserverImpl observerImpl = new ObserverImpl<Response<JsonObject>>(getActivity()) {
            @Override
            protected void onResSuccess(Response<JsonObject> response) {
                getView().onSetPswSuccess(psw);
            }

            @Override
            protected void onResFail(Response<JsonObject> response) {
                getView().onSetPswFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onSetPswFail();
            }
        };

        String pswMD5 = MD5U.encrypt(psw);
        ApiClientRegister.getInstance().setPsw(getFragment(), ucAccountToken, pswMD5).subscribe(observerImpl);
    }
}
