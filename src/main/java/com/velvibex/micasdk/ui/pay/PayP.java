/*
 * Presenter that creates Alipay and WeChat Pay orders, reports payment outcomes to the server and
 * reads sandbox flags, passing each result to the attached view. Both order paths share one
 * request id. The id is created on first use and cleared whenever a response or error arrives. A
 * successful order response is first checked for an anti-addiction limit block, and only then are
 * its pay parameters and order id handed to the view.
 */
package com.velvibex.micasdk.ui.pay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientPay;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.UUID;

public class PayP extends BasePresenter<IPayView> {

    /**
     * Empty means no order request is pending. getRequestId fills it and every order callback
     * clears it, so both payment methods draw on this single field.
     */
    private String requestId = "";

    /**
     * Returns the current id and generates a random UUID only when the field is empty, so a second
     * order started before the first one answers sends the same id.
     */
    private String getRequestId() {
        if (StringU.isNullOrEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
        }
        return requestId;
    }

    private void clearRequestId() {
        requestId = "";
    }

    @Override
    public void load() {

    }

    /**
     * Checks the network, then sends the order with the shared request id. With no stored user,
     * the openId sent is an empty string. Without network, a message dialog is shown and no
     * request is made.
     */
    public void createOrderAli(long amount, String pid, String pName, String promotionChannelId, String promotionDistributorUid) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        User user = UserHelper.getInstance().getUser(getActivity());
        String openId = user == null ? "" : user.getOpenId();

        ApiClientPay.getInstance().alipayCreateOrder(getFragment(), amount, pid, pName, getRequestId(), openId, promotionChannelId, promotionDistributorUid)
                .subscribe(new ObserverImpl<Response<JsonObject>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonObject> jbResponse) {
                        // Cleared before parsing, so the next order gets a fresh id even if the
                        // parsing below throws.
                        clearRequestId();
                        try {
                            if (jbResponse == null || jbResponse.getData() == null || jbResponse.getData().isJsonNull()) {
                                getView().onErrorNeedShowNotify();
                                return;
                            }

                            JsonObject jb = jbResponse.getData();
                            JsonElement jbLimit = jb.get("limit");
                            JsonElement payParam = jb.get("param");
                            JsonElement orderId = jb.get("order_id");

                            // A non-null limit object takes precedence: the view gets a limit
                            // callback instead of pay parameters, even when param and order_id are
                            // also present.
                            if (jbLimit != null && !jbLimit.isJsonNull()) {
                                antiAddictionLimitPay(jbLimit.getAsJsonObject());
                            } else if (payParam == null || orderId == null || payParam.isJsonNull() || orderId.isJsonNull()) {
                                getView().onErrorNeedShowNotify();
                            } else {
                                // getAsString throws if either element is a JSON object, and the
                                // catch turns that into the generic notify callback.
                                getView().onAliOrderSuccess(payParam.getAsString(), orderId.getAsString());
                            }
                        } catch (Exception e) {
                            getView().onErrorNeedShowNotify();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onResFail(Response<JsonObject> jbResponse) {
                        // A server-side failure and a transport error are handled alike: the id is
                        // cleared and the same Alipay error goes to the view.
                        clearRequestId();
                        getView().onAliOrderError();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        clearRequestId();
                        getView().onAliOrderError();
                    }

                });
    }

    /**
     * Follows createOrderAli step for step and differs only in the API call and the WeChat view
     * callbacks.
     */
    public void createOrderWX(long amount, String pid, String pName, String promotionChannelId, String promotionDistributorUid) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        User user = UserHelper.getInstance().getUser(getActivity());
        String openId = user == null ? "" : user.getOpenId();

        ApiClientPay.getInstance().wxCreateOrder(getFragment(), amount, pid, pName, getRequestId(), openId, promotionChannelId, promotionDistributorUid)
                .subscribe(new ObserverImpl<Response<JsonObject>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonObject> jbResponse) {
                        clearRequestId();
                        try {
                            if (jbResponse == null || jbResponse.getData() == null || jbResponse.getData().isJsonNull()) {
                                getView().onErrorNeedShowNotify();
                                return;
                            }

                            JsonObject jb = jbResponse.getData();
                            JsonElement jbLimit = jb.get("limit");
                            JsonElement payParam = jb.get("param");
                            JsonElement orderId = jb.get("order_id");

                            if (jbLimit != null && !jbLimit.isJsonNull()) {
                                antiAddictionLimitPay(jbLimit.getAsJsonObject());
                            } else if (payParam == null || orderId == null || payParam.isJsonNull() || orderId.isJsonNull()) {
                                getView().onErrorNeedShowNotify();
                            } else {
                                getView().onWXOrderSuccess(payParam.getAsString(), orderId.getAsString());
                            }
                        } catch (Exception e) {
                            getView().onErrorNeedShowNotify();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onResFail(Response<JsonObject> jbResponse) {
                        clearRequestId();
                        getView().onWXOrderError();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        clearRequestId();
                        getView().onWXOrderError();
                    }

                });
    }

    /**
     * 防沉迷下单失败
     */
    private void antiAddictionLimitPay(JsonObject jb) {
        // Checks run in a fixed order and stop at the first match: guest, then age status, then
        // single limit, then monthly limit. A missing field makes get() return null, and the
        // resulting exception is only printed, so the view gets no callback.
        try {
            int status = jb.get("status").getAsInt();//限制状态，-1游客 1未满8岁
            int curMonthAmount = jb.get("already_purchase").getAsInt();
            int monthLimit = jb.get("month_limit").getAsInt();
            int singleLimit = jb.get("single_limit").getAsInt();

            if (status == -1) {
                getView().onOrderFailByIsGuest();
                return;
            }

            if (status == 1) {
                getView().onOrderFailByIsNonageBelow8();
                return;
            }

            // A positive single_limit is reported after integer division by 100. For example, 5000
            // becomes "50" and 4999 becomes "49".
            if (singleLimit > 0) {
                getView().onOrderFailByOverSinglePayLimit(String.valueOf(singleLimit / 100));
                return;
            }

            // If status matches neither value and both limits are zero or less, the method returns
            // without calling the view.
            if (monthLimit > 0) {
                // The remaining allowance is truncated and floored at zero. month_limit 40000 with
                // already_purchase 35050 gives 4950 / 100 = 49, while already_purchase 41000 gives
                // -10, which is clamped to 0.
                int surplusPay = (monthLimit - curMonthAmount) / 100;
                if (surplusPay < 0) {
                    surplusPay = 0;
                }
                getView().onOrderFailByOverMonthPayLimit(String.valueOf(monthLimit / 100), String.valueOf(curMonthAmount / 100), String.valueOf(surplusPay));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a payment outcome for an order without showing anything. An invalid activity or no
     * network silently skips the call, and the empty observer ignores both the response and any
     * error.
     */
    public void confirmOrder(String apiMethod, String orderId, boolean isPaySuccess) {
        if (!ActivityU.isActivityValid(getActivity())) {
            return;
        }

        if (!NetU.isNetOK(getActivity())) {
            return;
        }

        ApiClientPay.getInstance().orderConfirm(getActivity(), apiMethod, orderId, isPaySuccess)
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<String> jbResponse) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    /**
     * Reads the sandbox switches for the two payment methods. Like confirmOrder, it skips silently
     * when the activity is invalid or the device is offline, and server failures are ignored.
     */
    public void getPayConfigs() {
        if (!ActivityU.isActivityValid(getActivity())) {
            return;
        }

        if (!NetU.isNetOK(getActivity())) {
            return;
        }

        ApiClientPay.getInstance().payConfigs(getFragment()).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), false) {
            @Override
            protected void onResSuccess(Response<JsonObject> jbResponse) {
                try {
                    if (jbResponse == null || jbResponse.getData() == null || jbResponse.getData().isJsonNull()) {
                        return;
                    }

                    JsonObject jb = jbResponse.getData();
                    JsonElement aliPaySanBox = jb.get("alipay_sandbox");
                    JsonElement wxSanBox = jb.get("weixin_sandbox");

                    // A flag reaches the view only when it is present. 1 means true and any other
                    // integer means false. A non-numeric Alipay value throws into the catch, which
                    // also skips the WeChat flag.
                    if (aliPaySanBox != null && !aliPaySanBox.isJsonNull()) {
                        int status = aliPaySanBox.getAsInt();
                        getView().isAliPaySanBox(status == 1);
                    }

                    if (wxSanBox != null && !wxSanBox.isJsonNull()) {
                        int status = wxSanBox.getAsInt();
                        getView().isWXPaySanBox(status == 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onResFail(Response<JsonObject> jbResponse) {
            }

            @Override
            protected void onReqError(Throwable e) {
            }
        });
    }
}
