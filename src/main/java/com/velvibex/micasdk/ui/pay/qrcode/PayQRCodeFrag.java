/*
 * Shows a payment QR code for one order, then waits for the order to be paid and reports the
 * result. The parameter map is read in resetByParams, which shows a loading panel and asks the
 * PayQRCodeP presenter to create either an Alipay or a WeChat order. The presenter answers through
 * the IPayQRCodeView callbacks. A successful order puts the QR image on screen and starts a timer
 * that polls the order state. Payment success, timeout, limit failures and errors each switch the
 * visible panel or close the page, and every exit path cancels both timers first.
 */
package com.velvibex.micasdk.ui.pay.qrcode;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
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
import com.velvibex.micasdk.custom.tools.QRCodeTool;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.ui.attention.AttentionGuestLoginLogoutPayLimitFrag;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

/**
 * The view has four state panels (loading, QR image, success, timeout), and each show method hides
 * the other three, so at most one of them is visible at a time.
 */
public class PayQRCodeFrag extends BaseBindPFragment implements IPayQRCodeView {

    /**
     * Bundle key under which newInstance stores the serialized parameter map and initViews reads
     * it back.
     */
    private static final String PAY_PARAMS = "pay_params";
    /**
     * The map last passed to resetByParams; later calls replace it.
     */
    private HashMap<PayParamsKey, String> payParams;

    // 3 minutes
    private static final long REQUEST_ORDER_STATE_TIMER_MILLIS_TOTAL = 1000 * 60 * 3;
    // 3 seconds
    private static final long REQUEST_ORDER_STATE_TIMER_MILLIS_INTERVAL = 1000 * 3;
    /**
     * Non-null only while polling runs; the cancel method nulls it, so calling cancel twice does
     * nothing.
     */
    private RequestOrderStateCountDownTimer requestOrderStateCountDownTimer;

    // 3 seconds
    private static final long PAY_SUCC_UNTIL_CLOSE_TIMER_MILLIS_TOTAL = 1000 * 3;
    // 1 seconds
    private static final long PAY_SUCC_UNTIL_CLOSE_TIMER_MILLIS_INTERVAL = 1000;
    /**
     * Non-null only during the few seconds between the success panel appearing and the SDK
     * activity closing.
     */
    private PaySuccUntilCloseCountDownTimer paySuccUntilCloseCountDownTimer;

    TextView tv_mts_qr_pay_amount;
    FrameLayout fl_mts_qr_pay_close;

    LinearLayout ll_mts_qr_code_loading;
    ImageView iv_mts_loading_anim;

    ImageView iv_mts_qr_code;

    LinearLayout ll_mts_qr_code_pay_success;
    TextView tv_mts_pay_by_qr_code_window_while_close;

    LinearLayout ll_mts_qr_code_timeout;

    TextView tv_mts_pay_qr_code_scan_notice;

    TextView tv_mts_pay_qr_code_problem_notice;


    /**
     * Kept typed here as well as returned from initPresenter, so the order and polling calls can
     * reach PayQRCodeP directly.
     */
    private PayQRCodeP payQRCodeP;

    // 正常整数方式，单位：分
    private long amount = -1;
    /**
     * The productId, subject, adId and adDevice fields are taken as they stand from the map and
     * may become null when a key is absent.
     */
    private String productId = "";
    private String subject = "";
    private String adId = "";
    private String adDevice = "";
    /**
     * True only when PAY_WAY equals the Alipay QR value; any other value, including a missing one,
     * selects WeChat.
     */
    private boolean isQRAliPay;

    public PayQRCodeFrag() {
    }

    /**
     * Reuses a fragment found under the class's canonical name if its view already exists; in that
     * case resetByParams runs at once and creates a new order on the existing views. A fresh
     * fragment instead reads the map in initViews, once its views are built.
     */
    public static PayQRCodeFrag newInstance(BaseActivity activity, HashMap<PayParamsKey, String> payParams) {
        PayQRCodeFrag frag = (PayQRCodeFrag) activity.getSupportFragmentManager().findFragmentByTag(PayQRCodeFrag.class.getCanonicalName());
        // A found fragment without a rootView has no views for resetByParams to write to, so it is
        // replaced by a new one.
        if (frag == null || frag.rootView == null) {
            frag = new PayQRCodeFrag();
        } else {
            frag.resetByParams(payParams);
        }
        Bundle args = new Bundle();
        args.putSerializable(PAY_PARAMS, payParams);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public BasePresenter initPresenter() {
        return this.payQRCodeP = new PayQRCodeP();
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_pay_by_qr_code_frag;
    }

    /**
     * All views are looked up before the arguments are checked, so even an early return leaves the
     * fields non-null for the close handler.
     */
    @Override
    protected void initViews() {
        tv_mts_qr_pay_amount = (TextView) rootView.findViewById(R.id.tv_mts_qr_pay_amount);
        fl_mts_qr_pay_close = (FrameLayout) rootView.findViewById(R.id.fl_mts_qr_pay_close);
        ll_mts_qr_code_loading = (LinearLayout) rootView.findViewById(R.id.ll_mts_qr_code_loading);
        iv_mts_loading_anim = (ImageView) rootView.findViewById(R.id.iv_mts_loading_anim);
        iv_mts_qr_code = (ImageView) rootView.findViewById(R.id.iv_mts_qr_code);
        ll_mts_qr_code_pay_success = (LinearLayout) rootView.findViewById(R.id.ll_mts_qr_code_pay_success);
        tv_mts_pay_by_qr_code_window_while_close = (TextView) rootView.findViewById(R.id.tv_mts_pay_by_qr_code_window_while_close);
        ll_mts_qr_code_timeout = (LinearLayout) rootView.findViewById(R.id.ll_mts_qr_code_timeout);
        tv_mts_pay_qr_code_scan_notice = (TextView) rootView.findViewById(R.id.tv_mts_pay_qr_code_scan_notice);
        tv_mts_pay_qr_code_problem_notice = (TextView) rootView.findViewById(R.id.tv_mts_pay_qr_code_problem_notice);

        if (getArguments() == null) {
            LogU.e("some necessary order parameters are missing!!!");
            return;
        }
        Serializable payParamsSer = getArguments().getSerializable(PAY_PARAMS);
        if (payParamsSer == null) {
            LogU.e("some necessary order parameters are missing!!!");
            return;
        }

        HashMap<PayParamsKey, String> payParams = new HashMap<>();
        try {
            // A payload that is not a HashMap throws here; the error dialog then closes the page
            // when it is cancelled.
            payParams = (HashMap<PayParamsKey, String>) payParamsSer;
        } catch (ClassCastException e) {
            e.printStackTrace();
            onErrorNeedShowNotify();
            return;
        }

        resetByParams(payParams);
    }

    /**
     * Requires the views from initViews, because it writes the amount and help text and starts the
     * loading panel before the order request goes out.
     */
    private void resetByParams(HashMap<PayParamsKey, String> payParams) {
        this.payParams = payParams;

        String amountStr = this.payParams.get(PayParamsKey.PAY_AMOUNT);
        this.productId = this.payParams.get(PayParamsKey.PAY_PRODUCT_ID);
        this.subject = this.payParams.get(PayParamsKey.PAY_SUBJECT);
        this.isQRAliPay = Objects.equals(this.payParams.get(PayParamsKey.PAY_WAY), PayWayType.ALI_QR_CODE.getValue());
        this.adId = this.payParams.get(PayParamsKey.PAY_AD_CHANNEL_ID);
        this.adDevice = this.payParams.get(PayParamsKey.PAY_AD_DEVICE);

        // When the amount is missing or not numeric, the previous value stays, which is -1 on the
        // first call, and that value is still sent with the order.
        if (StringU.isNotNullOrEmpty(amountStr) && StringU.checkStrIsNum(amountStr)) {
            this.amount = Long.parseLong(amountStr);
        }
        // Converts fen to yuan for display, e.g. 1990 becomes 19.9, then passes the text through
        // StringU.removeDoubleZeroAndDot before it fills the format string.
        String amountStrRemoveDoubleZero = StringU.removeDoubleZeroAndDot(String.valueOf(this.amount / 100.0));
        tv_mts_qr_pay_amount.setText(String.format(getString(R.string.mts_pay_by_qr_code_amount), amountStrRemoveDoubleZero));

        tv_mts_pay_qr_code_problem_notice.setText(ConfigsHelper.getInstance().getPayHelpNotice());

        showQRLoading();
        if (this.isQRAliPay) {
            this.payQRCodeP.createOrderAliByQR(this.amount, this.productId, this.subject, this.adId, this.adDevice);
        } else {
            this.payQRCodeP.createOrderWXByQR(this.amount, this.productId, this.subject, this.adId, this.adDevice);
        }

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_qr_pay_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // A visible success panel means the payment went through, so the close button ends
                // the whole SDK activity; in any other state it only goes back one page.
                if (ll_mts_qr_code_pay_success.getVisibility() == View.VISIBLE) {
                    cancelPaySuccUntilCloseCountDownTimer();
                    closeQRPayViewAndSDK();
                } else {
                    closeQRPayView();
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Leaving by the back key only hides this page, so its timers stop here too.
        if (hidden) {
            cancelPaySuccUntilCloseCountDownTimer();
            cancelRequestOrderStateCountDownTimer();
        }
    }

    /**
     * Timers are cancelled before navigating so that no later tick polls the server or switches
     * panels after the page has left.
     */
    private void closeQRPayView() {
        cancelPaySuccUntilCloseCountDownTimer();
        cancelRequestOrderStateCountDownTimer();
        hideAllChildViews();
        activity.fragBackTool.back();
    }

    /**
     * Same cleanup as closeQRPayView, but finishes the activity instead of popping one page.
     */
    private void closeQRPayViewAndSDK() {
        cancelPaySuccUntilCloseCountDownTimer();
        cancelRequestOrderStateCountDownTimer();
        hideAllChildViews();
        activity.finishActNormal();
    }

    private void hideAllChildViews() {
        hideQRLoading();
        hideQRCodeImg();
        hideQRPaySucc();
        hideQRTimeout();
        hideScanNotice();
    }

    private void showQRLoading() {
        hideQRCodeImg();
        hideQRPaySucc();
        hideQRTimeout();
        showScanNoticeWithPayType();

        // Only starts the frame animation if it is not already running, so calling this twice does
        // not restart it.
        AnimationDrawable loadingAnimDrawable = (AnimationDrawable) iv_mts_loading_anim.getDrawable();
        if (loadingAnimDrawable != null && !loadingAnimDrawable.isRunning()) {
            loadingAnimDrawable.start();
        }
        ll_mts_qr_code_loading.setVisibility(View.VISIBLE);
    }

    private void hideQRLoading() {
        AnimationDrawable loadingAnimDrawable = (AnimationDrawable) iv_mts_loading_anim.getDrawable();
        if (loadingAnimDrawable != null && loadingAnimDrawable.isRunning()) {
            loadingAnimDrawable.stop();
        }
        ll_mts_qr_code_loading.setVisibility(View.GONE);
    }

    private void showQRCodeImg(String qrUrl) {
        hideQRLoading();
        hideQRPaySucc();
        hideQRTimeout();
        showScanNoticeWithPayType();

        // Encodes the URL as a 400 by 400 image with error correction level Q, which lets the code
        // still scan while the centre icon covers part of it.
        Bitmap bitmap = QRCodeTool.getInstance().createQRImage(qrUrl, 400, 400, 1, ErrorCorrectionLevel.Q, Color.argb(0,0,0,0), Color.argb(0, 255, 255, 255));
        // If either bitmap step fails, the user sees an error dialog and the page goes back, and
        // the polling timer has not yet started.
        if (bitmap == null) {
            noticeCreateOrderErrorAndBackPage(getString(R.string.mts_create_order_unknown_error));
            return;
        }

        int iconRid = this.isQRAliPay ? R.drawable.mts_ic_ali_qr : R.drawable.mts_ic_wx_qr;
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), iconRid);
        // Overlays the Alipay or WeChat logo at the centre, with 0.2 passed as the size ratio.
        Bitmap bitmapWithIcon = QRCodeTool.getInstance().addIconInCenter(bitmap, iconBitmap, 0.2f);
        if (bitmapWithIcon == null) {
            noticeCreateOrderErrorAndBackPage(getString(R.string.mts_create_order_unknown_error));
            return;
        }

        iv_mts_qr_code.setImageBitmap(bitmapWithIcon);
        iv_mts_qr_code.setVisibility(View.VISIBLE);
    }

    private void hideQRCodeImg() {
        // Replaces the generated bitmap with a system drawable so the view no longer holds the old
        // code image.
        iv_mts_qr_code.setImageResource(android.R.drawable.alert_dark_frame);
        iv_mts_qr_code.setVisibility(View.GONE);
    }

    private void showScanNoticeWithPayType() {
        // Wraps the wallet name in red font markup, then inserts it into the notice format string,
        // which Html.fromHtml renders as styled text.
        String payTypeStr = "<font color='#DE3326'>" + getString(this.isQRAliPay ? R.string.mts_phone_alipay : R.string.mts_phone_wxpay) + "</font>";
        tv_mts_pay_qr_code_scan_notice.setText(Html.fromHtml(String.format(getString(R.string.mts_pay_qr_code_scan_notice_01), payTypeStr)));
        tv_mts_pay_qr_code_scan_notice.setVisibility(View.VISIBLE);
    }

    private void showScanNoticePayTimeout() {
        // The timeout notice is made red as a whole, unlike the scan notice, where only the wallet
        // name is red.
        String noticeStr = "<font color='#DE3326'>" + getString(R.string.mts_pay_qr_code_scan_notice_pay_timeout) + "</font>";
        tv_mts_pay_qr_code_scan_notice.setText(Html.fromHtml(noticeStr));
        tv_mts_pay_qr_code_scan_notice.setVisibility(View.VISIBLE);
    }

    private void hideScanNotice() {
        tv_mts_pay_qr_code_scan_notice.setVisibility(View.GONE);
    }

    private void showQRTimeout() {
        hideQRLoading();
        hideQRCodeImg();
        hideQRPaySucc();
        showScanNoticePayTimeout();
        ll_mts_qr_code_timeout.setVisibility(View.VISIBLE);
    }

    private void hideQRTimeout() {
        ll_mts_qr_code_timeout.setVisibility(View.GONE);
    }

    /**
     * Unlike the other panel switches, this one also starts the countdown that closes the SDK on
     * its own.
     */
    private void showQRPaySucc() {
        hideQRLoading();
        hideQRCodeImg();
        hideQRTimeout();
        hideScanNotice();
        ll_mts_qr_code_pay_success.setVisibility(View.VISIBLE);
        startPaySuccUntilCloseCountDownTimer();
    }

    private void hideQRPaySucc() {
        ll_mts_qr_code_pay_success.setVisibility(View.GONE);
    }

    /**
     * Any earlier close timer is cancelled and the label is reset to the full count before the new
     * timer starts.
     */
    private void startPaySuccUntilCloseCountDownTimer() {
        resetPaySuccUntilCloseCountDownTimer();
        this.paySuccUntilCloseCountDownTimer = new PayQRCodeFrag.PaySuccUntilCloseCountDownTimer(PAY_SUCC_UNTIL_CLOSE_TIMER_MILLIS_TOTAL, PAY_SUCC_UNTIL_CLOSE_TIMER_MILLIS_INTERVAL);
        this.paySuccUntilCloseCountDownTimer.start();
    }

    private void resetPaySuccUntilCloseCountDownTimer() {
        cancelPaySuccUntilCloseCountDownTimer();
        if (tv_mts_pay_by_qr_code_window_while_close != null) {
            // Shows the starting count: 3000 / 1000 gives 3 seconds.
            tv_mts_pay_by_qr_code_window_while_close.setText(String.format(getString(R.string.mts_pay_by_qr_code_window_while_close), String.valueOf(PAY_SUCC_UNTIL_CLOSE_TIMER_MILLIS_TOTAL / 1000)));
        }
    }

    private void cancelPaySuccUntilCloseCountDownTimer() {
        if (this.paySuccUntilCloseCountDownTimer != null) {
            paySuccUntilCloseCountDownTimer.cancel();
            paySuccUntilCloseCountDownTimer = null;
        }
    }

    /**
     * The dialog stays for 6 seconds; cancelling it goes back one page.
     */
    private void noticeCreateOrderErrorAndBackPage(String message) {
        activity.getMsgDialog().show(message)
                .setDurationMillis(6000)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.fragBackTool.back();
                    }
                });
    }

    /**
     * Only one poller runs at a time; starting again for a new order ID cancels the old one.
     */
    private void startRequestOrderStateCountDownTimer(String orderId) {
        resetRequestOrderStateCountDownTimer();
        this.requestOrderStateCountDownTimer = new RequestOrderStateCountDownTimer(REQUEST_ORDER_STATE_TIMER_MILLIS_TOTAL, REQUEST_ORDER_STATE_TIMER_MILLIS_INTERVAL, orderId);
        this.requestOrderStateCountDownTimer.start();
    }

    private void stopRequestOrderStateCountDownTimer() {
        cancelRequestOrderStateCountDownTimer();
    }

    private void resetRequestOrderStateCountDownTimer() {
        cancelRequestOrderStateCountDownTimer();
    }

    private void cancelRequestOrderStateCountDownTimer() {
        if (this.requestOrderStateCountDownTimer != null) {
            this.requestOrderStateCountDownTimer.cancel();
            this.requestOrderStateCountDownTimer = null;
        }
    }

    /**
     * Polls the order state about every 3 seconds for at most 3 minutes, about 60 requests in all.
     * When the time runs out without a payment, the timeout panel is shown.
     */
    private class RequestOrderStateCountDownTimer extends CountDownTimer {
        private final String orderId;

        public RequestOrderStateCountDownTimer(Long millisInFuture, Long countDownInterval, String orderId) {
            super(millisInFuture, countDownInterval);
            this.orderId = orderId;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick sends a state request for the order this timer was created with. A paid
            // order comes back through orderPaySuccess, which stops the timer.
            payQRCodeP.requestQROrderState(orderId);
        }

        @Override
        public void onFinish() {
            // Clears the field so later cancel calls skip this finished timer.
            cancelRequestOrderStateCountDownTimer();
            showQRTimeout();
        }
    }

    private class PaySuccUntilCloseCountDownTimer extends CountDownTimer {

        public PaySuccUntilCloseCountDownTimer(Long millisInFuture, Long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tv_mts_pay_by_qr_code_window_while_close != null) {
                // Integer division truncates, so 2980 ms left shows as 2. After the initial 3 the
                // label then counts down from 2.
                tv_mts_pay_by_qr_code_window_while_close.setText(String.format(getString(R.string.mts_pay_by_qr_code_window_while_close), String.valueOf(millisUntilFinished / 1000)));
            }
        }

        @Override
        public void onFinish() {
            cancelPaySuccUntilCloseCountDownTimer();
            // When the countdown ends after a success, the SDK closes without a tap on the close
            // button.
            closeQRPayViewAndSDK();
        }
    }

    @Override
    public void onAliOrderSuccess(String orderQRCodeUrl, String orderId) {
        showQRCodeImg(orderQRCodeUrl);
        startRequestOrderStateCountDownTimer(orderId);
    }

    @Override
    public void onAliOrderError() {
        closeQRPayView();
    }

    @Override
    public void onWXOrderSuccess(String orderQRCodeUrl, String orderId) {
        showQRCodeImg(orderQRCodeUrl);
        startRequestOrderStateCountDownTimer(orderId);
    }

    @Override
    public void onWXOrderError() {
        closeQRPayView();
    }

    @Override
    public void orderPaySuccess() {
        // Polling stops before the success panel appears, so a late tick cannot overwrite it with
        // the timeout panel.
        stopRequestOrderStateCountDownTimer();
        showQRPaySucc();
        // The game is told of success at once, without waiting for the close countdown.
        CallbackGameManager.onPaySuccess("");
    }

    @Override
    public void onOrderFailByIsGuest() {
        closeQRPayView();
    }

    @Override
    public void onOrderFailByIsNonageBelow8() {
        // The current page is popped first, then the under-age notice page is pushed onto the same
        // container.
        closeQRPayView();
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, AttentionGuestLoginLogoutPayLimitFrag.newInstance(activity, AttentionLoginLogoutPayLimitType.NONAGE_CANT_CHARGE), true);
    }

    @Override
    public void onOrderFailByOverSinglePayLimit(String singlePayLimitAmount) {
        // Closes the page, reports the failure to the game, then shows the single-payment limit
        // for 6 seconds.
        closeQRPayView();

        CallbackGameManager.onPayFail("");

        activity.getMsgDialog()
                .setDurationMillis(6000)
                .show(
                        getString(R.string.mts_pay_day_limit_notice_01),
                        String.format(getString(R.string.mts_pay_day_limit_notice_02), singlePayLimitAmount)
                );
    }

    @Override
    public void onOrderFailByOverMonthPayLimit(String monthPayLimitAmount, String monthAlreadyPayed, String residueAmount) {
        // Same order as the single-limit case, but the dialog lists the monthly limit, the amount
        // already paid and what remains, for 8 seconds.
        closeQRPayView();

        CallbackGameManager.onPayFail("");

        activity.getMsgDialog()
                .setDurationMillis(8000)
                .show(
                        getString(R.string.mts_pay_month_limit_notice_01),
                        getString(R.string.mts_pay_month_limit_notice_02),
                        String.format(getString(R.string.mts_pay_month_limit_notice_03), monthAlreadyPayed),
                        String.format(getString(R.string.mts_pay_month_limit_notice_04), monthPayLimitAmount),
                        String.format(getString(R.string.mts_pay_month_limit_notice_05), residueAmount)
                );
    }

    @Override
    public void onErrorNeedShowNotify() {
        activity.getMsgDialog()
                .setDurationMillis(3000)
                .show(getString(R.string.mts_create_order_unknown_error))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        closeQRPayView();
                    }
                });
    }

}
