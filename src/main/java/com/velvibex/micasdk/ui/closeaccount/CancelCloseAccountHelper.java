/*
 * Shows a frozen-account notice dialog and, when the user picks the unfreeze button, asks the
 * account API to cancel the pending closure, then reports the result through OnCallback.
 * cancelCloseProcess moves the work onto the UI thread before the dialog is built. The left button
 * only dismisses the dialog. The right button sends the user's cancel token and hands the
 * request's Disposable to InterfaceImpl together with the activity. The helper is a singleton that
 * keeps no state, so each call uses only the activity, user and callback passed to it.
 */
package com.velvibex.micasdk.ui.closeaccount;

import android.app.Activity;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.TimeU;
import com.velvibex.baselib.view.notify.TwoBtnWithTitleNoticeDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.sdk.InterfaceImpl;

import io.reactivex.disposables.Disposable;

public class CancelCloseAccountHelper {

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches SingleHolder, and class
     * initialization makes sure only one instance is ever built.
     */
    private static class SingleHolder {
        private final static CancelCloseAccountHelper INSTANCE = new CancelCloseAccountHelper();
    }

    public static CancelCloseAccountHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private CancelCloseAccountHelper() {

    }

    /**
     * Safe to call from a background thread, because dialog creation is posted to the activity's
     * UI thread.
     */
    public void cancelCloseProcess(Activity activity, User userInfoForCancel, OnCallback onCallback) {
        activity.runOnUiThread(() -> cancelIt(activity, userInfoForCancel, onCallback));
    }

    private void cancelIt(Activity activity, User userInfoForCancel, OnCallback onCallback) {
        // When the activity is no longer valid, no dialog is shown and the callback is never
        // called.
        if (!ActivityU.isActivityValid(activity)) return;

        TwoBtnWithTitleNoticeDialog accountClosingDialog = new TwoBtnWithTitleNoticeDialog(activity,
                R.style.CommonTransHalfDialog);
        accountClosingDialog.setTitle(activity.getString(R.string.mts_user_frozen));
        // getDeleteTime() is formatted with the pattern yyyy-MM-dd HH:mm:ss and wrapped in a font
        // color tag. The result fills the notice string's single format argument, so the resource
        // needs one placeholder for it.
        accountClosingDialog.setContent(String.format(activity.getString(R.string.mts_account_freeze_notice), "<font color='#DE3326'>" +
                TimeU.secondsToString("yyyy-MM-dd HH:mm:ss", userInfoForCancel.getDeleteTime()) + "</font>"));
        accountClosingDialog.setBtnText(activity.getString(R.string.mts_user_exit_login), activity.getString(R.string.mts_user_unfreeze));
        accountClosingDialog.show(new TwoBtnWithTitleNoticeDialog.OnDialogClick() {
            @Override
            public void onLeftBtnClick() {
                if (accountClosingDialog != null && accountClosingDialog.isShowing()) {
                    accountClosingDialog.dismiss();
                }
            }

            @Override
            public void onRightBtnClick() {
                // The dialog stays open while the request runs. Each tap on this button sends a
                // new request.
                ApiClientAccount.getInstance().deleteCancel(activity, userInfoForCancel.getCancelToken()).subscribe(new ObserverImpl<Response<User>>(activity) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The subscription is handed to InterfaceImpl along with the activity,
                        // next to the base class's own onSubscribe handling.
                        InterfaceImpl.getInstance().addDisposable(d, activity);
                    }

                    @Override
                    protected void onResSuccess(Response<User> userResponse) {
                        onCallback.onSuccess(userResponse.getData());
                    }

                    @Override
                    protected void onResFail(Response<User> userResponse) {
                        onCallback.onFail(userResponse.getCode(), userResponse.getMsg());
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        onCallback.onError();
                    }
                });
            }
        });
    }

    /**
     * onSuccess gets the user from a successful response, onFail gets the server's code and
     * message, and onError is called with no details when the request itself fails.
     */
    public interface OnCallback {
        void onSuccess(User loginUser);
        void onFail(int cancelFailCodeNow, String msg);
        void onError();
    }
}
