/*
 * Performs automatic login with a stored user's token. login hops onto the activity's UI thread,
 * then tokenLogin checks the network and subscribes an observer to ApiClientAccount.autoLogin. On
 * a successful response the server's user is merged into the locally stored user by UserHelper and
 * handed to OnCallback.onSuccess. Response failures and request errors both end in onFail. The
 * singleton keeps one MsgDialog for the offline notice and rebuilds it whenever a different
 * activity asks.
 */
package com.velvibex.micasdk.ui.loginauto;

import android.app.Activity;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;

import java.lang.ref.WeakReference;

import io.reactivex.disposables.Disposable;

/**
 * 描述：token 自动登录（在 UI 线程上执行）
 */
public class LoginAutoTokenHelper {

    /**
     * Holder class: INSTANCE is created once, on the first getInstance call, by normal class
     * initialisation.
     */
    private static class SingleHolder {
        private static final LoginAutoTokenHelper INSTANCE = new LoginAutoTokenHelper();
    }

    public static LoginAutoTokenHelper getInstance() {
        return LoginAutoTokenHelper.SingleHolder.INSTANCE;
    }

    private LoginAutoTokenHelper() {
    }

    public void login(final Activity activity, User user, boolean needTokenInvalidAlert, OnCallback onCallback) {
        // All of tokenLogin, including dialog creation and observer setup, runs on the UI thread,
        // so callers may start a login from any thread.
        activity.runOnUiThread(() -> tokenLogin(activity, user, needTokenInvalidAlert, onCallback));
    }

    /**
     * Shared across calls; the activity is held weakly so the cached dialog does not keep a
     * finished activity alive.
     */
    private MsgDialog msgDialog;
    private WeakReference<Activity> msgDialogActivity;

    private void tokenLogin(final Activity activity, User user, boolean needTokenInvalidAlert, final OnCallback onCallback) {

        // With no network the user sees a notice and the callback fails at once, without any
        // request.
        if (!NetU.isNetOK(activity)) {
            showMsg(activity, activity.getString(R.string.mts_need_check_net_setting));
            onCallback.onFail();
            return;
        }

        String token = user.getToken();
        ObserverImpl<Response<User>> observerImpl = new ObserverImpl<Response<User>>(activity) {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Ties the subscription to this activity through InterfaceImpl so it can be
                // disposed together with it.
                InterfaceImpl.getInstance().addDisposable(d, activity);
            }

            @Override
            protected void onResSuccess(Response<User> userResponse) {
                User resUser = userResponse.getData();
                // The callback receives the merged user returned by UserHelper, not the raw
                // response data.
                User mUser = UserHelper.getInstance().refreshLocalUserInfo(activity, user, resUser);


                onCallback.onSuccess(mUser);
            }

            @Override
            protected void onResFail(Response<User> userResponse) {
                onCallback.onFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                onCallback.onFail();
            }
        };
        // Set before subscribe so the observer already carries the flag when the response arrives.
        observerImpl.setNeedTokenInvalidAlert(needTokenInvalidAlert);
        ApiClientAccount.getInstance().autoLogin(activity, token).subscribe(observerImpl);
    }

    private void showMsg(Activity activity, String msg) {
        // Reuses the dialog only while it was built for this same activity; a different or
        // collected activity gets a fresh dialog.
        if (msgDialog == null || msgDialogActivity == null || msgDialogActivity.get() != activity) {
            msgDialog = new MsgDialog(activity, R.style.CommonTransHalfDialog);
            msgDialogActivity = new WeakReference<>(activity);
        }
        msgDialog.setDurationMillis(3000).show(msg);
    }

    public interface OnCallback {
        void onSuccess(User user);

        void onFail();
    }
}
