/*
 * First pay screen. It shows the product and amount from a parameter map, lets the user pick
 * Alipay or WeChat in-app payment or either QR-code flow, and reports outcomes to the game through
 * CallbackGameManager. PayP creates and confirms orders and answers through the IPayView methods.
 * Alipay runs PayTask on a worker thread and returns through AliPayHandler; WeChat is launched
 * through IWXAPI and returns via MTSWXPayEntryActivity into the static onWxPayCallback. Both paths
 * meet in payResult, which confirms the order with the server, shows a dialog and notifies the
 * game. orderId, set on each successful order, links the order to that confirmation.
 */
package com.velvibex.micasdk.ui.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseBindPFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.config.enums.AttentionLoginLogoutPayLimitType;
import com.velvibex.micasdk.config.enums.PayParamsKey;
import com.velvibex.micasdk.config.enums.PayWayType;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.ui.attention.AttentionGuestLoginLogoutPayLimitFrag;
import com.velvibex.micasdk.ui.pay.model.AliPayResult;
import com.velvibex.micasdk.ui.pay.model.WXPayResult;
import com.velvibex.micasdk.ui.pay.qrcode.PayQRCodeFrag;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述 首次支付页面
 */
public class PayFrag extends BaseBindPFragment implements IPayView {

    /**
     * Key under which the serialized parameter map travels in the fragment arguments.
     */
    private static final String PAY_PARAMS = "pay_params";
    private FrameLayout fl_mts_title_close;
    private TextView tv_mts_title_name;
    private TextView tv_mts_product_name;
    private TextView tv_mts_pay_amount;
    private LinearLayout ll_mts_pay_ali;
    private LinearLayout ll_mts_pay_wx;
    private LinearLayout ll_mts_pay_ali_by_qr_code;
    private LinearLayout ll_mts_pay_wx_by_qr_code;

    private TextView tv_mts_pay_problem_notice;

    /**
     * The caller's map itself; each channel click writes PAY_WAY into it, and the QR flows pass it
     * on to PayQRCodeFrag.
     */
    private HashMap<PayParamsKey, String> payParams;

    /**
     * Amount in hundredths of the displayed unit; it stays -1 unless PAY_AMOUNT is a numeric
     * string.
     */
    private long amount = -1L;
    private String productId = "";
    private String subject = "";

    private String wxAppId = "";
    private String wxPartnerId = "";
    private String adId = "";
    private String adDevice = "";

    /**
     * Set by onAliOrderSuccess or onWXOrderSuccess and read by payResult for the confirm call and
     * the game callback.
     */
    private String orderId = "";

    /**
     * Reuses the fragment registered under this class name when its views are already inflated,
     * refreshing its UI in place; otherwise a new fragment is made. In both cases the arguments
     * are replaced, so a later initViews reads the new parameters.
     */
    public static PayFrag newInstance(BaseActivity activity, HashMap<PayParamsKey, String> payParams) {
        PayFrag payFragment = (PayFrag) activity.getSupportFragmentManager().findFragmentByTag(PayFrag.class.getCanonicalName());
        if (payFragment == null || payFragment.rootView == null || payFragment.tv_mts_product_name == null || payFragment.tv_mts_pay_amount == null) {
            payFragment = new PayFrag();
        } else {
            payFragment.resetUIByParams(payParams);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAY_PARAMS, payParams);
        payFragment.setArguments(bundle);
        return payFragment;
    }


    private PayP payP;

    @Override
    public BasePresenter initPresenter() {
        // Keeps a typed reference because the click handlers and callbacks call PayP-specific
        // methods.
        payP = new PayP();
        return payP;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_pay_frag;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        fl_mts_title_close = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_close);
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_product_name = (TextView) rootView.findViewById(R.id.tv_mts_product_name);
        tv_mts_pay_amount = (TextView) rootView.findViewById(R.id.tv_mts_pay_amount);

        ll_mts_pay_ali = (LinearLayout) rootView.findViewById(R.id.ll_mts_pay_ali);
        ll_mts_pay_wx = (LinearLayout) rootView.findViewById(R.id.ll_mts_pay_wx);

        ll_mts_pay_ali_by_qr_code = (LinearLayout) rootView.findViewById(R.id.ll_mts_pay_ali_by_qr_code);
        ll_mts_pay_wx_by_qr_code = (LinearLayout) rootView.findViewById(R.id.ll_mts_pay_wx_by_qr_code);

        tv_mts_pay_problem_notice = (TextView) rootView.findViewById(R.id.tv_mts_pay_problem_notice);
        tv_mts_pay_problem_notice.setText(ConfigsHelper.getInstance().getPayHelpNotice());

        fl_mts_title_close.setVisibility(View.VISIBLE);
        tv_mts_title_name.setText(R.string.mts_pay);

        // Installs this instance as the global WeChat result receiver; a newer PayFrag replaces
        // it, and the weak reference inside lets a destroyed fragment be collected.
        onWxPayCallback = new OnWxPayCallbackImp(PayFrag.this);

        Bundle extras = getArguments();
        // Missing arguments leave the views with their defaults and skip resetUIByParams, so no
        // parameters are read.
        if (extras == null) {
            LogU.e("some necessary order parameters are missing!!!");
            return;
        }

        Serializable payParamsSerializable = extras.getSerializable(PAY_PARAMS);

        if (payParamsSerializable == null) {
            LogU.e("some necessary order parameters are missing!!!");
            return;
        }

        HashMap<PayParamsKey, String> payParams = new HashMap<>();
        try {
            // Unchecked cast: generic types are erased, so only an object that is not a HashMap at
            // all throws here.
            payParams = (HashMap<PayParamsKey, String>) payParamsSerializable;
        } catch (ClassCastException e) {
            e.printStackTrace();
            onErrorNeedShowNotify();
            return;
        }

        resetUIByParams(payParams);
    }

    private void resetUIByParams(HashMap<PayParamsKey, String> payParams) {
        this.payParams = payParams;
        // Absent keys simply leave the matching fields null.
        String amount_str = payParams.get(PayParamsKey.PAY_AMOUNT);
        productId = payParams.get(PayParamsKey.PAY_PRODUCT_ID);
        subject = payParams.get(PayParamsKey.PAY_SUBJECT);
        wxAppId = payParams.get(PayParamsKey.WX_APP_ID);
        wxPartnerId = payParams.get(PayParamsKey.WX_PARTNER_ID);
        adId = payParams.get(PayParamsKey.PAY_AD_CHANNEL_ID);
        adDevice = payParams.get(PayParamsKey.PAY_AD_DEVICE);

        // Example: PAY_AMOUNT "1250" gives amount 1250, and 1250 / 100.00 yields "12.5" before
        // StringU.removeDoubleZeroAndDot and the amount format string; a non-numeric value keeps
        // the previous amount.
        if (StringU.isNotNullOrEmpty(amount_str) && StringU.checkStrIsNum(amount_str)) {
            amount = Long.parseLong(amount_str);
        }

        tv_mts_product_name.setText(subject);
        String amountStr = StringU.removeDoubleZeroAndDot(String.valueOf(amount / 100.00));
        tv_mts_pay_amount.setText(String.format(getString(R.string.mts_pay_amount), amountStr));

        // payP is null when this runs from newInstance before the presenter exists; otherwise the
        // pay configs are fetched again for the new parameters.
        if (payP != null) {
            payP.getPayConfigs();
        }
    }

    @Override
    public void isAliPaySanBox(boolean isAliPaySandBox) {
        // Only switches the Alipay SDK into sandbox; a false flag leaves its environment as it
        // was.
        if (isAliPaySandBox) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
    }

    @Override
    public void isWXPaySanBox(boolean isWXPaySandBox) {
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen this way sends no pay callback to the game.
                activity.finishActNormal();
            }
        });
        ll_mts_pay_ali.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // PAY_WAY is recorded in the shared map before the order request so it names the
                // chosen channel.
                payParams.put(PayParamsKey.PAY_WAY, PayWayType.ALI_PHONE.getValue());
                payP.createOrderAli(amount, productId, subject, adId, adDevice);
            }
        });

        ll_mts_pay_wx.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Both WeChat ids are required later to build the PayReq, so they are checked
                // before any order is created.
                if (StringU.isNullOrEmpty(wxAppId) || StringU.isNullOrEmpty(wxPartnerId)) {
                    LogU.e("wxAppId、wxPartnerId is empty ！");
                    onErrorNeedShowNotify();
                    return;
                }
                payParams.put(PayParamsKey.PAY_WAY, PayWayType.WX_PHONE.getValue());
                toWXPay();
            }
        });

        ll_mts_pay_ali_by_qr_code.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                payParams.put(PayParamsKey.PAY_WAY, PayWayType.ALI_QR_CODE.getValue());
                // The QR flows hand the whole map, PAY_WAY included, to PayQRCodeFrag, pushed with
                // back navigation enabled.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, PayQRCodeFrag.newInstance(activity, payParams), true);
            }
        });

        ll_mts_pay_wx_by_qr_code.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                payParams.put(PayParamsKey.PAY_WAY, PayWayType.WX_QR_CODE.getValue());
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, PayQRCodeFrag.newInstance(activity, payParams), true);
            }
        });
    }


    private IWXAPI wxPayApi;

    private void toWXPay() {
        // A new IWXAPI per attempt; onWXOrderSuccess later sends the pay request through this same
        // instance, which is why the order is requested only after this setup.
        wxPayApi = WXAPIFactory.createWXAPI(activity, null);
        wxPayApi.registerApp(wxAppId);//注入wxAppId
        //判断用户是否安装微信
        if (!wxPayApi.isWXAppInstalled()) {
            // Without WeChat installed no order is created and no game callback is made.
            activity.getMsgDialog().setDurationMillis(4000).show(getString(R.string.mts_pay_wx_app_not_install));
            return;
        }
        //获取订单
        payP.createOrderWX(amount, productId, subject, adId, adDevice);
    }

    /**
     * 阿里支付
     */
    private Handler aliPayHandler;
    /**
     * Message code for Alipay results; AliPayHandler does not check it and treats every message as
     * a result map.
     */
    private static final int ALI_PAY_FLAG = 1;

    @Override
    public void onAliOrderSuccess(final String orderInfo, String orderId) {
        this.orderId = orderId;
        // Handler() binds to the looper of the thread calling onAliOrderSuccess, so the result is
        // delivered back on that thread.
        aliPayHandler = new AliPayHandler(PayFrag.this);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //在子线程中调起支付宝支付
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the Alipay flow ends, which is why it runs on a separate
                // thread; its result map is passed as msg.obj.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onAliOrderError() {

    }

    /**
     * 微信支付
     */
    @Override
    public void onWXOrderSuccess(String orderInfo, String orderId) {
        this.orderId = orderId;
        // Needs the order text, its id, the API instance built in toWXPay and both WeChat ids;
        // orderId is stored even when this check fails.
        if (StringU.isNullOrEmpty(orderInfo) || StringU.isNullOrEmpty(orderId) || wxPayApi == null || StringU.isNullOrEmpty(wxAppId) || StringU.isNullOrEmpty(wxPartnerId)) {
            onErrorNeedShowNotify();
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        // Parses orderInfo as &-separated key=value pairs, splitting each at its first "=".
        // Example: "prepayid=wx1&sign=a=b" gives prepayid→wx1 and sign→a=b. A string with no "&"
        // leaves the map empty and ends in the error notice.
        if (orderInfo.contains("&")) {
            for (String line : orderInfo.split("&")) {
                if (line.contains("=")) {
                    String[] split = line.split("=", 2);
                    String key = split[0];
                    String value = split[1];
                    params.put(key, value);
                }
            }
        }

        if (params.isEmpty()) {
            onErrorNeedShowNotify();
            return;
        }

        // Fields come from the parsed pairs; a missing key leaves its field null. packageValue is
        // a fixed value.
        PayReq payReq = new PayReq();
        payReq.appId = wxAppId;
        payReq.partnerId = wxPartnerId;//商户号
        payReq.prepayId = params.get("prepayid");
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = params.get("noncestr");
        payReq.timeStamp = params.get("timestamp");
        payReq.sign = params.get("sign");
        LogU.d("appid=%s&partnerid=%s&prepayid=%s&package=%s&nonce_str=%s&timestamp=%s&sign=%s", payReq.appId, payReq.partnerId, payReq.prepayId, payReq.packageValue, payReq.nonceStr, payReq.timeStamp, payReq.sign);
        wxPayApi.sendReq(payReq);
    }

    @Override
    public void onWXOrderError() {

    }

    @Override
    public void onOrderFailByIsGuest() {

    }

    @Override
    public void onOrderFailByIsNonageBelow8() {
        // Opens the attention screen for the under-age case on the back stack instead of a dialog.
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, AttentionGuestLoginLogoutPayLimitFrag.newInstance(activity, AttentionLoginLogoutPayLimitType.NONAGE_CANT_CHARGE), true);
    }

    @Override
    public void onOrderFailByOverSinglePayLimit(String amount) {

        // The game is told of the failure with an empty order id.
        CallbackGameManager.onPayFail("");
        activity.getMsgDialog().setDurationMillis(6000)
                .show(getString(R.string.mts_pay_day_limit_notice_01), String.format(getString(R.string.mts_pay_day_limit_notice_02), amount));
    }

    @Override
    public void onOrderFailByOverMonthPayLimit(String maxAmount, String monthAmount, String overAmount) {

        // Same pattern as the single limit: empty order id to the game, then five lines of notice
        // shown for 8000 ms.
        CallbackGameManager.onPayFail("");
        activity.getMsgDialog().setDurationMillis(8000).show(
                getString(R.string.mts_pay_month_limit_notice_01),
                getString(R.string.mts_pay_month_limit_notice_02),
                String.format(getString(R.string.mts_pay_month_limit_notice_03), monthAmount),
                String.format(getString(R.string.mts_pay_month_limit_notice_04), maxAmount),
                String.format(getString(R.string.mts_pay_month_limit_notice_05), overAmount));
    }

    @Override
    public void onErrorNeedShowNotify() {
        // Shared generic error used for bad parameters, a failed cast and unusable WeChat order
        // data.
        activity.getMsgDialog().setDurationMillis(3000).show(getString(R.string.mts_create_order_unknown_error));
    }


    private static final class AliPayHandler extends Handler {

        /**
         * Held weakly so a pending result message does not keep a closed fragment in memory.
         */
        WeakReference<PayFrag> wrPayFragment = null;

        public AliPayHandler(PayFrag payFragment) {
            wrPayFragment = new WeakReference<>(payFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the map returned by payV2 in onAliOrderSuccess.
            AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
            LogU.d("aliPayResult = " + aliPayResult.toString());

            aliPayResult.getResult();
            String resultStatus = aliPayResult.getResultStatus(); //errorCode

            // When the fragment is gone or detached the result is dropped, with no confirmation
            // and no game callback.
            if (wrPayFragment == null || wrPayFragment.get() == null || !wrPayFragment.get().isAdded()) {
                return;
            }
            //判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // resultStatus "9000" is success, "6001" is reported as a cancellation with the
                // cancel tip, and anything else as a plain failure; payType 1 marks Alipay.
                wrPayFragment.get().payResult(wrPayFragment, 1, true, null);
            } else if (TextUtils.equals(resultStatus, "6001")) {
                wrPayFragment.get().payResult(wrPayFragment, 1, false, wrPayFragment.get().getString(R.string.mts_pay_cancel));
            } else {
                wrPayFragment.get().payResult(wrPayFragment, 1, false, null);
            }
        }
    }

    /**
     * payType 1 selects the Alipay confirm path and any other value the WeChat one; payState
     * chooses success or failure handling, and a non-null tip replaces the default message.
     */
    private void payResult(WeakReference<PayFrag> wrPayFrag, int payType, boolean payState, String tip) {
        if (wrPayFrag == null || wrPayFrag.get() == null || !wrPayFrag.get().isAdded()) {
            return;
        }
        final BaseActivity mAct = wrPayFrag.get().activity;
        if (!ActivityU.isActivityValid(mAct)) {
            return;
        }
        // Callers arrive from handlers; posting to the UI thread makes the confirm call, dialog
        // and callbacks run there.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String order_id = wrPayFrag.get().orderId;
                //1.验证订单接口完成验证（payType 1 为支付宝，其余为微信）
                wrPayFrag.get().payP.confirmOrder(payType == 1 ? "alipay/order_confirm" : "weixin/order_confirm", order_id, payState);
                //2.处理回调结果
                if (payState) {
                    // Success dialog uses the dialog's current duration; dismissing it finishes
                    // the activity, while the game is notified immediately.
                    mAct.getMsgDialog().show(tip == null ? mAct.getString(R.string.mts_pay_success) : tip).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!ActivityU.isActivityValid(wrPayFrag.get().activity)) {
                                return;
                            }
                            wrPayFrag.get().activity.finishActNormal();
                        }
                    });
                    CallbackGameManager.onPaySuccess(order_id);
                } else {
                    // Failure and cancel dialogs stay 5000 ms, then close the activity the same
                    // way and report onPayFail with the order id.
                    mAct.getMsgDialog().setDurationMillis(5000).show(tip == null ? mAct.getString(R.string.mts_pay_fail) : tip).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!ActivityU.isActivityValid(wrPayFrag.get().activity)) {
                                return;
                            }
                            wrPayFrag.get().activity.finishActNormal();
                        }
                    });
                    CallbackGameManager.onPayFail(order_id);
                }
            }
        });

    }


    /**
     * 微信支付回调Listener
     */
    public static OnWxPayCallback onWxPayCallback;

    public interface OnWxPayCallback {
        /**
         * Called by MTSWXPayEntryActivity with the SDK's error code and message.
         */
        void onPayFinish(WXPayResult wxTestPayResult);
    }

    private static final class OnWxPayCallbackImp implements OnWxPayCallback {

        WeakReference<PayFrag> wrPayFragment = null;

        public OnWxPayCallbackImp(PayFrag payFragment) {
            wrPayFragment = new WeakReference<>(payFragment);
        }

        @Override
        public void onPayFinish(final WXPayResult wxTestPayResult) {
            // Posts to the main looper after 100 ms, so the handling always runs on the UI thread
            // and the fragment check happens at that later moment.
            new Handler(Looper.getMainLooper()).postDelayed(() -> executeWxPayResult(wxTestPayResult), 100);
        }

        private void executeWxPayResult(WXPayResult wxTestPayResult) {
            if (wrPayFragment == null || wrPayFragment.get() == null || !wrPayFragment.get().isAdded()) {
                return;
            }
            // errCode 0 is success, -2 a cancellation with the cancel tip, -1 a failure; other
            // codes lead to no payResult call; payType 2 marks WeChat.
            if (wxTestPayResult.getErrCode() == 0) {
                wrPayFragment.get().payResult(wrPayFragment, 2, true, null);
            } else if (wxTestPayResult.getErrCode() == -2) {
                //取消支付
                wrPayFragment.get().payResult(wrPayFragment, 2, false, wrPayFragment.get().getString(R.string.mts_pay_cancel));
            } else if (wxTestPayResult.getErrCode() == -1) {
                //支付失败
                wrPayFragment.get().payResult(wrPayFragment, 2, false, null);
            }
        }
    }

}
