/*
 * Presenter that sends phone or email login requests through ApiClientAccount and routes every
 * outcome back to its ILoginView. Both login methods recheck the network and pass the password
 * through MD5U.encrypt once, reusing that value for both the request and the saved user. A success
 * goes to onLoginSuccess. Result code 10011 first goes through CancelCloseAccountHelper and joins
 * the same success path only if that succeeds. Every other failure or request error ends in
 * callBackToGame(null).
 */
package com.velvibex.micasdk.ui.login;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.ui.closeaccount.CancelCloseAccountHelper;

public class LoginP extends BasePresenter<ILoginView> {

    /**
     * With no network it shows a dialog and returns without any view callback, so the game is not
     * notified on this path.
     */
    public void phoneLogin(final String phoneNumber, String countryCode, String pw) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        final String md5Pw = MD5U.encrypt(pw);
        ApiClientAccount.getInstance().phoneLogin(getFragment(), phoneNumber, countryCode, md5Pw)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> response) {
                        onLoginSuccess(response.getData(), phoneNumber/*不为null*/, null, md5Pw);
                    }

                    @Override
                    protected void onResFail(Response<User> response) {
                        if (response.getCode() == 10011) {// 账号注销中
                            onAccountClosing(response, phoneNumber, null, md5Pw);
                        } else {
                            getView().callBackToGame(null);
                        }
                    }

                    @Override
                    protected void onReqError(Throwable throwable) {
                        getView().callBackToGame(null);
                    }
                });
    }

    /**
     * Mirrors phoneLogin without a country code; the email, not a phone number, is passed on to
     * onLoginSuccess.
     */
    public void emailLogin(final String email, String pw) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        final String md5Pw = MD5U.encrypt(pw);
        ApiClientAccount.getInstance().emailLogin(getFragment(), email, md5Pw)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> response) {
                        onLoginSuccess(response.getData(), null, email/*不为null*/, md5Pw);
                    }

                    @Override
                    protected void onResFail(Response<User> response) {
                        if (response.getCode() == 10011) {// 账号注销中
                            onAccountClosing(response, null, email, md5Pw);
                        } else {
                            getView().callBackToGame(null);
                        }
                    }

                    @Override
                    protected void onReqError(Throwable throwable) {
                        getView().callBackToGame(null);
                    }
                });
    }

    @Override
    public void load() {

    }

    /**
     * Hands the server's user to CancelCloseAccountHelper. A successful cancellation logs in with
     * the user the helper returns, while its failure or error reports null to the game, like any
     * other failed login.
     */
    private void onAccountClosing(Response<User> response, String phoneNumber, String email, String md5Pw) {// 账号注销中
        CancelCloseAccountHelper.getInstance()
                .cancelCloseProcess(getActivity(), response.getData(), new CancelCloseAccountHelper.OnCallback() {

                    @Override
                    public void onSuccess(User user) {
                        onLoginSuccess(user, phoneNumber, email, md5Pw);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        getView().callBackToGame(null);
                    }

                    @Override
                    public void onError() {
                        getView().callBackToGame(null);
                    }

                });
    }

    /**
     * Exactly one of phoneNumber and email is null. A phone login (email null) stores the phone
     * number and an email login (phone null) stores the email, so the other field keeps what the
     * server sent. The hashed password is attached and the user is saved through UserHelper, and
     * only then is the view notified.
     */
    private void onLoginSuccess(User userRemote, String phoneNumber, String email, String md5Pw) {
        if (email == null) {
            userRemote.setPhoneNum(phoneNumber);
        }
        if (phoneNumber == null) {
            userRemote.setEmail(email);
        }
        userRemote.setMd5Pw(md5Pw);
        UserHelper.getInstance().saveUser(getActivity(), userRemote);
        getView().onLoginSuccess(userRemote);
    }

}
