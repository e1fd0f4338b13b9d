/*
 * Presenter for guest registration. It checks the network, shows a loading dialog, calls the
 * account API and saves the returned user. It then asks InterfaceImplHelper whether the game
 * service is closed before telling the view to report success. A server failure or a request error
 * instead hands a null user to the game through guestLoginCallbackGame.
 */
package com.velvibex.micasdk.ui.guest;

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

public class GuestLoginP extends BasePresenter<IGuestLoginView> {

    @Override
    public void load() {}

    public void guestRegister() {
        // With no network, only a message dialog appears: no request is sent and neither view
        // callback fires.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        // On the success path this dialog is dismissed inside onChecked, once the game service
        // state is known.
        getActivity().getLoadingDialog().show();
        ApiClientAccount.getInstance()
                .guestRegister(getFragment())
                .subscribe(new ObserverImpl<Response<User>>(getActivity(), false) {
                    @Override
                    protected void onResSuccess(Response<User> res) {
                        final User nowUser = res.getData();
                        // The user is saved before the fragment check, so it stays persisted even
                        // when the fragment is gone and no view callback follows.
                        UserHelper.getInstance().saveUser(GuestLoginP.this.getActivity(), nowUser);
                        if (GuestLoginP.this.getFragment() == null) {
                            return;
                        }
                        // The service state check takes the fragment, which is why a null fragment
                        // ends the flow just above.
                        InterfaceImplHelper.getInstance().getGameServiceState(GuestLoginP.this.getFragment(), new InterfaceImplHelper.OnGameServiceStateChecked() {
                            @Override
                            public void onChecked(boolean isGameServiceClosed, String gameServiceClosedTime) {
                                GuestLoginP.this.getActivity().getLoadingDialog().dismiss();
                                // During maintenance the game receives null only after the dialog
                                // button is tapped, although the user has already been saved.
                                if (isGameServiceClosed) {//游戏服维护
                                    InterfaceImplHelper.getInstance().showGameServiceClosedDialog(GuestLoginP.this.getActivity(), gameServiceClosedTime, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                                        @Override
                                        public void onBtnClick() {
                                            GuestLoginP.this.getView().guestLoginCallbackGame(null);
                                        }
                                    });
                                } else {
                                    // nowUser is declared final so this nested callback can
                                    // capture it.
                                    GuestLoginP.this.getView().onGuestLoginSuccess(nowUser);
                                }
                            }
                        });


                    }

                    @Override
                    protected void onResFail(final Response<User> res) {
                        // Server-side failures and transport errors (below) both end the same way,
                        // with a null user passed to the game.
                        GuestLoginP.this.getView().guestLoginCallbackGame(null);
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        GuestLoginP.this.getView().guestLoginCallbackGame(null);
                    }
                });
    }

}
