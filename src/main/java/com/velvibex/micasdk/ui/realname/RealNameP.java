/*
 * Presenter for the real-name form. load asks the server for ID types and replaces the local list
 * on success. realName reads the stored user for the account (phone number or email), the MD5
 * password and the account token, then submits them with the form data. A successful reply is
 * merged into the stored user, saved and passed to the view; a failed reply or a request error
 * sends a null user to the game. getIdCardTypeList falls back to a built-in list whenever nothing
 * usable has been loaded.
 */
package com.velvibex.micasdk.ui.realname;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.IdCardType;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.SdkStatics;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RealNameP extends BasePresenter<IRealNameView> {
    /**
     * Set either by the server reply in idTypesList or by the fallback in the getter.
     */
    private List<IdCardType> idCardTypeList;

    public List<IdCardType> getIdCardTypeList() {
        // Both null and empty trigger the fallback, so an empty server array still leaves get(0)
        // with an entry.
        if (this.idCardTypeList == null || this.idCardTypeList.isEmpty()) {
            idCardTypeList = new ArrayList<IdCardType>() {
                {
                    // Thirteen entries with ids 1 to 13; ids 1 to 4 carry "0" in the last field
                    // and ids 5 to 13 carry "1".
                    add(new IdCardType(1, "中国大陆", "0", "0"));
                    add(new IdCardType(2, "中国香港", "0", "0"));
                    add(new IdCardType(3, "中国台湾", "0", "0"));
                    add(new IdCardType(4, "中国澳门", "0", "0"));
                    add(new IdCardType(5, "日本", "0", "1"));
                    add(new IdCardType(6, "韩国", "0", "1"));
                    add(new IdCardType(7, "美国", "0", "1"));
                    add(new IdCardType(8, "加拿大", "0", "1"));
                    add(new IdCardType(9, "澳大利亚", "0", "1"));
                    add(new IdCardType(10, "英国", "0", "1"));
                    add(new IdCardType(11, "中国香港", "0", "1"));
                    add(new IdCardType(12, "中国台湾", "0", "1"));
                    add(new IdCardType(13, "中国澳门", "0", "1"));
                }
            };
        }
        return this.idCardTypeList;
    }

    @Override
    public void load() {
        idTypesList();
    }

    private void idTypesList() {
        // The request is tied to the fragment, and its result only replaces the list; the view is
        // not notified.
        ApiClientRegister.getInstance()
                .idTypesList(getFragment())
                .subscribe(new Observer<Response<JsonArray>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the list keeps its previous value or the
                        // fallback.
                        LogU.e("e = " + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<JsonArray> jsonArrayResponse) {
                        if (jsonArrayResponse.isSuccess()) {
                            // Gson parses the data array into IdCardType objects, replacing the
                            // previous list or the fallback.
                            RealNameP.this.idCardTypeList = SdkStatics.GSON.fromJson(jsonArrayResponse.getData(), new TypeToken<List<IdCardType>>() {
                            }.getType());
                        } else {
                            LogU.e("code = %s\nmsg = %s", jsonArrayResponse.getCode(), jsonArrayResponse.getMsg());
                        }
                    }
                });
    }

    public void realName(String name, String idCard, int idCardType) {
        // Checked again here because this runs on dialog confirmation, which can come later than
        // the fragment's own check.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // Empty defaults mean a missing stored user leads straight to the re-login notice below.
        String mobileNumber = "";
        String password = "";
        String ucAccountToken = "";
        User user = UserHelper.getInstance().getUser(getActivity());
        if (user != null) {
            // A phone user supplies the phone number; any other user supplies the email.
            mobileNumber = (user.isPhoneUser() ? user.getPhoneNum() : user.getEmail());
            password = user.getMd5Pw();
            ucAccountToken = user.getUcAccountToken();
        }
        // Without an account identifier, nothing is sent and the view asks the user to log in
        // again.
        if (StringU.isNullOrEmpty(mobileNumber)) {
            getView().onRealNameFailNotifyToReLogin();
            return;
        }
        ApiClientRegister.getInstance()
                .realName(getFragment(), name, idCard, idCardType, mobileNumber, password, ucAccountToken)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> res) {
                        User data = res.getData();
                        // If a user is stored locally, it is updated in place with the reply and
                        // becomes the object saved and reported; otherwise the reply user is saved
                        // as it is.
                        User thisUser = UserHelper.getInstance().getUser(RealNameP.this.getActivity());
                        if (thisUser != null) {
                            thisUser.refreshLocalUserAfterRealNameSuccess(data);
                            data = thisUser;
                        }
                        UserHelper.getInstance().saveUser(RealNameP.this.getActivity(), data);
                        RealNameP.this.getView().onRealNameSuccess(data);
                    }

                    @Override
                    protected void onResFail(Response<User> response) {
                        // Both failure paths report a null user to the game through the view.
                        RealNameP.this.getView().callBackToGame(null);
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        RealNameP.this.getView().callBackToGame(null);
                    }
                });
    }
}
