/*
 * Runs the auto-login request for the view and decides the next screen. It first checks the
 * network, then calls ApiClientAccount.autoLogin. It merges the returned user into the locally
 * stored one and saves the result. Finally it asks InterfaceImplHelper whether the game service is
 * closed before calling onLoginSuccess or onGameServiceClosed on the view. A failed response and a
 * request error both end in callBackToGame(null).
 */
package com.velvibex.micasdk.ui.auto;

import android.content.DialogInterface;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.custom.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImplHelper;

public class AutoLoginP extends BasePresenter<IAutoLoginView> {
    @Override
    public void load() {
        // With no network no request is sent, and cancelling the message dialog finishes the
        // activity.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getActivity().finishActNormal();
                        }
                    });
            return;
        }
        // This loading dialog is dismissed in the game-service check callback.
        getActivity().getLoadingDialog().show();
        ApiClientAccount.getInstance().autoLogin(getFragment()).subscribe(new ObserverImpl<Response<User>>(getActivity(), false) {

            @Override
            protected void onResSuccess(Response<User> response) {
                User user = response.getData();
                User localUser = UserHelper.getInstance().getUser(getActivity());
                if (localUser != null) {
                    // When a user is already stored, that object is refreshed from the server data
                    // and kept, so fields that refreshLocalUser does not overwrite survive.
                    // Without a stored user, the server user is saved as is.
                    localUser.refreshLocalUser(user);
                    user = localUser;
                }
                UserHelper.getInstance().saveUser(getActivity(), user);
                //页面已不存在时直接关闭
                if (getFragment() == null) {
                    // Skips finishing an activity that is already finishing or destroyed.
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        getActivity().finishActNormal();
                    }
                    return;
                }
                // This copy is needed because user is reassigned above, and the anonymous callback
                // can only capture an effectively final variable.
                User finalUser = user;
                InterfaceImplHelper.getInstance().getGameServiceState(getFragment(), new InterfaceImplHelper.OnGameServiceStateChecked() {
                    @Override
                    public void onChecked(boolean gameServiceClose, String discription) {
                        getActivity().getLoadingDialog().dismiss();
                        if (gameServiceClose) {
                            InterfaceImplHelper.getInstance().showGameServiceClosedDialog(getActivity(), discription,
                                    new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                                        @Override
                                        public void onBtnClick() {
                                            getView().onGameServiceClosed();
                                        }
                                    });
                        } else {
                            getView().onLoginSuccess(finalUser);
                        }
                    }
                });
            }

            @Override
            protected void onResFail(Response<User> response) {
                // A failed response is treated like a missing user, which the view turns into the
                // login screen.
                getView().callBackToGame(null);
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().callBackToGame(null);
            }
        });
    }
}
