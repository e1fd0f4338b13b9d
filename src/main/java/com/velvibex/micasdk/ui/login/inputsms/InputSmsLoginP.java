/*
 * Logs a user in with a phone number and SMS code and reports the result to IInputSmsLoginView. A
 * server success goes through onLoginSuccess, which stores the user before it tells the view. So
 * does a successful cancel-close flow after response code 10011. Any other failure or request
 * error calls onLoginFail.
 */
package com.velvibex.micasdk.ui.login.inputsms;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.ui.closeaccount.CancelCloseAccountHelper;

public class InputSmsLoginP extends BasePresenter<IInputSmsLoginView> {

    public void loginByPhoneSms(final String phoneNumber, String verifyCode) {
        // With no network the request is skipped and only a message dialog shows, so the view
        // receives neither callback.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ApiClientAccount.getInstance().phoneSmsLogin(getFragment(), phoneNumber, verifyCode).subscribe(
                new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> res) {
                        InputSmsLoginP.this.onLoginSuccess(res.getData(), phoneNumber);
                    }

                    @Override
                    protected void onResFail(Response<User> res) {
                        //账号注销中，取消注销以再次登录
                        if (res.getCode() == 10011) {
                            InputSmsLoginP.this.onAccountClosing(res, phoneNumber);
                        } else {
                            InputSmsLoginP.this.getView().onLoginFail();
                        }
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        InputSmsLoginP.this.getView().onLoginFail();
                    }
                });
    }

    /**
     * Passes the response data to CancelCloseAccountHelper. Its success is treated like a normal
     * login, and its fail or error both call onLoginFail.
     */
    private void onAccountClosing(Response<User> res, final String phoneNumber) {
        CancelCloseAccountHelper.getInstance().cancelCloseProcess(
                getActivity(), res.getData(), new CancelCloseAccountHelper.OnCallback() {

                    @Override
                    public void onSuccess(User user) {
                        InputSmsLoginP.this.onLoginSuccess(user, phoneNumber);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        InputSmsLoginP.this.getView().onLoginFail();
                    }

                    @Override
                    public void onError() {
                        InputSmsLoginP.this.getView().onLoginFail();
                    }
                });
    }

    private void onLoginSuccess(User user, String phoneNumber) {
        // The number is set before saveUser, so the stored user includes it.
        user.setPhoneNum(phoneNumber);
        // Records the count keyed by the user's openId before the user itself is saved.
        UserHelper.getInstance().saveAddNoPswLoginTimeCount(getActivity(), user.getOpenId());
        UserHelper.getInstance().saveUser(getActivity(), user);
        getView().onLoginSuccess(user);
    }

    @Override
    public void load() {
    }
}
