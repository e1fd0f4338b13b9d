/*
 * Creates Alipay or WeChat Pay orders for QR-code payment and checks whether a QR order has been
 * paid, reporting each outcome to IPayQRCodeView. Both create methods first require a network
 * connection, attach the logged-in user's openId when there is one (empty otherwise), and send a
 * request id that stays the same until some response clears it. A successful create response is
 * read as a JSON object: a non-null "limit" field takes precedence and goes to
 * antiAddictionLimitPay, otherwise "param" and "order_id" must both be present for the success
 * callback. requestQROrderState runs without loading or error prompts and reports nothing but a
 * confirmed payment.
 */
package com.velvibex.micasdk.ui.pay.qrcode;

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

import java.util.UUID;

public class PayQRCodeP extends BasePresenter<IPayQRCodeView> {
    /**
     * Empty means no id is pending; any value here is reused by every create call until a response
     * callback clears it.
     */
    private String requestId ="";

    /**
     * Makes a random UUID only when none is pending, so two create calls sent before either gets a
     * response carry the same id.
     */
    private String getRequestId() {
        if (StringU.isNullOrEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
        }
        return requestId;
    }

    /**
     * Called from every response callback, so the next create call after any reply gets a new
     * UUID.
     */
    private void clearRequestId() {
        requestId = "";
    }

    /**
     * Nothing is loaded up front; all work starts from the create and query methods.
     */
    @Override
    public void load() {

    }


    /**
     * 以扫码形式创建支付宝订单
     */
    public void createOrderAliByQR(long payAmount, String payGoodName, String payGoodHint,
            String adId, String adDevice) {
        // Offline, the user sees the check-network message and no request is sent; the view gets
        // no callback and the pending request id is left as it is.
        if (NetU.isNetOK(getActivity()) == false) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        //如果原本登录了，则应带上用户的openId一起支付，不登录也能支付
        String userOpenId = "";
        // Null when nobody is logged in, in which case an empty openId is sent.
        User usr = UserHelper.getInstance().getUser(getActivity());
        if (usr != null) {
            userOpenId = usr.getOpenId();
        }
        //创建支付宝订单
        ApiClientPay.getInstance().alipayCreateOrderByQR(
                getFragment(),
                payAmount, payGoodName, payGoodHint,
                getRequestId(),
                userOpenId,
                adId, adDevice
        ).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), false) {
            @Override
            protected void onResSuccess(Response<JsonObject> jbResponse) {
                // Cleared before parsing, so a malformed body still frees the id for the next
                // attempt.
                clearRequestId();
                try {
                    // A reply with no data object counts as an error that the view should show,
                    // not as a failed order.
                    if (jbResponse == null ||
                            jbResponse.getData() == null ||
                            jbResponse.getData().isJsonNull()) {
                        getView().onErrorNeedShowNotify();
                        return;
                    }

                    JsonObject jbData = jbResponse.getData();
                    //得到支付限制数据
                    JsonElement jbLimit = jbData.get("limit");
                    //得到支付url
                    JsonElement jbParam = jbData.get("param");
                    //得到订单id
                    JsonElement jbOrderId = jbData.get("order_id");

                    // "limit" wins even when "param" and "order_id" are also present; if it is not
                    // a JSON object, getAsJsonObject throws and the catch below reports an error.
                    if (jbLimit != null
                            && jbLimit.isJsonNull() == false) {
                        //如果限制支付，就显示用户为啥不能支付的原因
                        antiAddictionLimitPay(jbLimit.getAsJsonObject());
                    } else if (jbParam != null
                            && jbOrderId != null
                            && jbParam.isJsonNull() == false
                            && jbOrderId.isJsonNull() == false) {
                        // 创建订单成功
                        getView().onAliOrderSuccess(jbParam.getAsString(), jbOrderId.getAsString());
                    } else {
                        getView().onErrorNeedShowNotify();
                    }
                } catch (Exception e) {
                    // Also reached when "param" or "order_id" cannot be read as a string.
                    getView().onErrorNeedShowNotify();
                    e.printStackTrace();
                }
            }

            @Override
            protected void onResFail(Response<JsonObject> jbResponse) {
                // A server-side failure and a request error both go to onAliOrderError, unlike the
                // missing-data cases above, which use onErrorNeedShowNotify.
                clearRequestId();
                //订单创建失败
                getView().onAliOrderError();
            }

            @Override
            protected void onReqError(Throwable e) {
                clearRequestId();
                //订单创建失败
                getView().onAliOrderError();
            }
        });
    }

    /**
     * 以扫码形式创建微信支付订单
     * @param payAmount 金额
     * @param payGoodName 商品名字
     * @param payGoodHint 商品描述
     */
    public void createOrderWXByQR(long payAmount, String payGoodName, String payGoodHint, String adId, String adDevice) {
        // Same steps as createOrderAliByQR, but it calls wxCreateOrderByQR and reports through
        // onWXOrderSuccess and onWXOrderError.
        if (NetU.isNetOK(getActivity()) == false) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        //如果原本登录了，则应带上用户的openId一起支付，不登录也能支付
        String userOpenId = "";
        User usr = UserHelper.getInstance().getUser(getActivity());
        if (usr != null) {
            userOpenId = usr.getOpenId();
        }
        //创建微信支付订单
        ApiClientPay.getInstance().wxCreateOrderByQR(
                getFragment(),
                payAmount, payGoodName, payGoodHint,
                getRequestId(),
                userOpenId,
                adId, adDevice
        ).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), false) {
            @Override
            protected void onResSuccess(Response<JsonObject> jbResponse) {
                clearRequestId();
                try {
                    if (jbResponse == null ||
                            jbResponse.getData() == null ||
                            jbResponse.getData().isJsonNull()) {
                        getView().onErrorNeedShowNotify();
                        return;
                    }

                    JsonObject jbData = jbResponse.getData();
                    //得到支付限制数据
                    JsonElement jbLimit = jbData.get("limit");
                    //得到支付url
                    JsonElement jbParam = jbData.get("param");
                    //得到订单id
                    JsonElement jbOrderId = jbData.get("order_id");

                    if (jbLimit != null
                            && jbLimit.isJsonNull() == false) {
                        //如果限制支付，就显示用户为啥不能支付的原因
                        antiAddictionLimitPay(jbLimit.getAsJsonObject());
                    } else if (jbParam != null
                            && jbOrderId != null
                            && jbParam.isJsonNull() == false
                            && jbOrderId.isJsonNull() == false) {
                        // 创建订单成功
                        getView().onWXOrderSuccess(jbParam.getAsString(), jbOrderId.getAsString());
                    } else {
                        getView().onErrorNeedShowNotify();
                    }
                } catch (Exception e) {
                    getView().onErrorNeedShowNotify();
                    e.printStackTrace();
                }
            }

            @Override
            protected void onResFail(Response<JsonObject> jbResponse) {
                clearRequestId();
                //订单创建失败
                getView().onWXOrderError();
            }

            @Override
            protected void onReqError(Throwable e) {
                clearRequestId();
                //订单创建失败
                getView().onWXOrderError();
            }
        });
    }

    /**
     * 显示中国的未成年人防沉迷支付限制
     * 内容由服务器提供
     */
    private void antiAddictionLimitPay(JsonObject jbLimit) {
        // All four fields are read before any check; if one is missing, get returns null, getAsInt
        // throws, and the catch only prints it, so the view gets no callback.
        try {
            //返回值  enum { ONOMAL = 0, IS_GUEST = -1, NONAGE_BLOW_8 = 1 }
            int status = jbLimit.get("status").getAsInt();
            //当月已经消费的钱 单位为分
            int alreadyPurchase = jbLimit.get("already_purchase").getAsInt();
            //单月消费上限 单位1为分
            int monthLimit = jbLimit.get("month_limit").getAsInt();
            //单次消费上限 单位为分
            int singleLimit = jbLimit.get("single_limit").getAsInt();

            // Checked in order: guest status, then an under-8 status, then a positive single
            // limit, which wins over the monthly limit; with status 0 and no positive limit, no
            // callback is made.
            if (status == -1) {
                //用户未登录暂不允许支付
                getView().onOrderFailByIsGuest();
            } else if (status == 1) {
                //未成年人8岁以下禁止支付
                getView().onOrderFailByIsNonageBelow8();
            } else if (singleLimit > 0) {
                //按照当前设置的单次支付上限显示提示
                getView().onOrderFailByOverSinglePayLimit(String.valueOf(singleLimit / 100));
            } else if (monthLimit > 0) {
                //如果超过了按照当前月消费情况，显示本月还能花多少钱
                int remain = (monthLimit - alreadyPurchase) / 100;
                remain = (remain < 0) ? 0 : remain;
                // Amounts are in fen and shown in yuan by integer division; e.g. month_limit 20000
                // and already_purchase 15050 give "200", "150" and a remaining (4950 / 100) = 49,
                // and spending past the limit is clamped to 0 at the line above.
                getView().onOrderFailByOverMonthPayLimit(
                        String.valueOf(monthLimit / 100),
                        String.valueOf(alreadyPurchase / 100),
                        String.valueOf(remain)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用扫码方式请求订单支付状态
     */
    public void requestQROrderState(String orderId) {
        // Returns quietly when the activity is gone or the network is down; unlike the create
        // methods, no message is shown.
        if (ActivityU.isActivityValid(getActivity()) == false) {
            return;
        }

        if (NetU.isNetOK(getActivity()) == false) {
            return;
        }

        //查询订单是否被支付成功
        ObserverImpl<Response<Integer>> ob = new ObserverImpl<Response<Integer>>(getActivity()) {
            @Override
            protected void onResSuccess(Response<Integer> jbResponse) {
                // A status reply also clears the pending request id, so the next create call
                // starts with a new one.
                clearRequestId();
                try {
                    if (jbResponse != null && jbResponse.getData() != null) {
                        // Only a data value of 1 means paid; any other value, or a failure, leaves
                        // the view untouched so the caller can ask again.
                        if (jbResponse.getData() == 1) {
                            getView().orderPaySuccess();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onReqError(Throwable e) {
                /* 不应该告诉用户，用户不该感知的 */
            }

            @Override
            protected void onResFail(Response<Integer> jbResponse) {
                /* 不应该告诉用户，用户不该感知的 */
            }
        };
        // Turns off the observer's loading indicator and error alert for this status query.
        ob.setNeedLoading(false);
        ob.setNeedErrorAlert(false);
        ApiClientPay.getInstance().requestQROrderState(
                getFragment(),
                orderId
        ).subscribe(ob);
    }
}
