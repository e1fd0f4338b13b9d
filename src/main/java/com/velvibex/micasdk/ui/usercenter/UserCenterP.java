/*
 * Fetches the account from the server for the user center view, merges it into the locally stored
 * user, saves that and passes it to the view. A failed response or request error reaches the view
 * as null.
 */
package com.velvibex.micasdk.ui.usercenter;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;

public class UserCenterP extends BasePresenter<IUserCenterView> {

    @Override
    public void load() {
        getAccountInfo();
    }

    private void getAccountInfo() {
        // Without network, only a message dialog is shown and the view gets no callback at all, so
        // it keeps its local data.
        if(!NetU.isNetOK(getActivity())){
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ApiClientAccount.getInstance().accountInfo(getFragment()).subscribe(new ObserverImpl<Response<User>>(getActivity()) {
            @Override
            protected void onResSuccess(Response<User> userResp) {
                User user = userResp.getData();

                //用服务器数据刷新本地用户
                User userCoverOld = UserHelper.getInstance().getUser(getActivity());
                // When a stored user exists, it absorbs the server fields through
                // refreshLocalUser, and that stored object is the one saved and shown. Otherwise
                // the server object is used as it arrived.
                if(userCoverOld != null){
                    userCoverOld.refreshLocalUser(user);
                    user = userCoverOld;
                }

                //保存用户信息到本地
                UserHelper.getInstance().saveUser(getActivity(), user);

                getView().onGetUserInfo(user);
            }

            @Override
            protected void onResFail(Response<User> userResp) {
                // Both this failure path and the request error below map to null, which the view
                // treats as "keep what you have".
                getView().onGetUserInfo(null);
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onGetUserInfo(null);
            }
        });
    }
}
