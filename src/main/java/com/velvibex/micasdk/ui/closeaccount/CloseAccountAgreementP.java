/*
 * Presenter for the account-closure agreement screen that runs two network calls for an
 * IAgreementView: a time check on the user's phone, area code and email, and a request to send the
 * closure verification mail. Before either call it checks connectivity, and when offline it shows
 * a check-network message and returns without calling the view. Each response is turned into one
 * of the view's success or failure callbacks.
 */
package com.velvibex.micasdk.ui.closeaccount;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;

public class CloseAccountAgreementP extends BasePresenter<IAgreementView> {

    @Override
    public void load() {
    }

    public void timeCheck(String phone, String areaCode, String email) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        // The observer gets false for the constructor flag that sendDeleteVerifyMail names
        // isNeedCtrlLoading. A non-success response and a request error both end in
        // onTimeCheckFail.
        ApiClientRegister.getInstance().closeAccountTimeCheck(getFragment(), phone, areaCode, email).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), false) {
            @Override
            protected void onResSuccess(Response<JsonObject> jsonObjectResponse) {
                getView().onTimeCheckSuccess();
            }

            @Override
            protected void onResFail(Response<JsonObject> jsonObjectResponse) {
                getView().onTimeCheckFail();
            }

            @Override
            protected void onResPreFailOrError() {
                super.onResPreFailOrError();
                getView().onPreFailToCtrlUI();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onTimeCheckFail();
            }
        });
    }

    public void sendDeleteVerifyMail(String email, boolean isNeedCtrlLoading) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        // The caller's isNeedCtrlLoading is passed straight to the observer. A non-success
        // response and a request error both map to onSendDeleteVerifyMailFail, so the view cannot
        // tell them apart.
        ApiClientRegister.getInstance().sendDeleteVerifyMail(getFragment(), email).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), isNeedCtrlLoading) {
            @Override
            protected void onResSuccess(Response<JsonObject> jsonObjectResponse) {
                getView().onSendDeleteVerifyMailSuccess();
            }

            @Override
            protected void onResFail(Response<JsonObject> jsonObjectResponse) {
                getView().onSendDeleteVerifyMailFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onSendDeleteVerifyMailFail();
            }
        });
    }
}
