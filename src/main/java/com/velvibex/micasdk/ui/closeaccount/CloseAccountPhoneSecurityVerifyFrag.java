/*
 * Drives the phone step of closing an account: it shows the stored user's bound phone, asks
 * PhoneSecurityVerifyP to send an SMS code, and submits the typed code through the same presenter.
 * The presenter reports back through the IPhoneSecurityVerifyView callbacks. A sent code starts a
 * 60 s countdown that locks the get-code button, and a failed send or the end of the countdown
 * unlocks it. A successful code check moves on to the contact-email step. Both requests need
 * initViews to have loaded the user first, because they quietly return when it is null.
 */
package com.velvibex.micasdk.ui.closeaccount;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseBindPFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;

public class CloseAccountPhoneSecurityVerifyFrag extends BaseBindPFragment implements IPhoneSecurityVerifyView{
    /**
     * Shared by every instance; both button handlers use it to run their request 50 ms after
     * hiding the keyboard, on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private EditText edt_mts_verify_code;
    private Button btn_mts_get_verify_code;
    private Button btn_mts_submit;
    private TextView tv_mts_bind_phone;

    private PhoneSecurityVerifyP phoneSecurityVerifyP;

    /**
     * Read once in initViews; both requests take the phone number from it and do nothing when it
     * is null.
     */
    private User user;

    /**
     * Total countdown length in milliseconds (60 s), during which the get-code button stays
     * unclickable.
     */
    private static final long TIMER_MILLIS_TOTAL = 60 * 1000;

    // 计时器毫秒单位
    private static final long TIMER_MILLIS_INTERVAL = 1000;

    // 定时器
    private CodeCountDownTimer timer;

    /**
     * Reuses the fragment that the activity's manager holds under this class's canonical name as
     * tag, but only if its view has been built; otherwise returns a fresh instance.
     */
    public static CloseAccountPhoneSecurityVerifyFrag newInstance(BaseActivity activity) {
        CloseAccountPhoneSecurityVerifyFrag frag = (CloseAccountPhoneSecurityVerifyFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountPhoneSecurityVerifyFrag.class.getCanonicalName());
        boolean isNeedNew = frag == null || frag.rootView == null;
        return isNeedNew ? new CloseAccountPhoneSecurityVerifyFrag() : frag;
    }

    @Override
    public BasePresenter initPresenter() {
        phoneSecurityVerifyP = new PhoneSecurityVerifyP();
        return phoneSecurityVerifyP;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_phone_security_verify_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        edt_mts_verify_code = (EditText) rootView.findViewById(R.id.edt_mts_verify_code);
        btn_mts_get_verify_code = (Button) rootView.findViewById(R.id.btn_mts_get_verify_code);
        btn_mts_submit = (Button) rootView.findViewById(R.id.btn_mts_submit);
        tv_mts_bind_phone = (TextView) rootView.findViewById(R.id.tv_mts_bind_phone);

        fl_mts_title_back.setVisibility(View.VISIBLE);
        tv_mts_title_name.setText(R.string.mts_account_security_verify);

        user = UserHelper.getInstance().getUser(activity);
        if (user!=null){
            tv_mts_bind_phone.setText(user.getPhoneNum());
        }

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                activity.onBackPressed();
            }
        });
        btn_mts_get_verify_code.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                SoftKeyboardU.hideSoftKeyboard(activity);
                // The request runs 50 ms later on the main thread rather than inside the click
                // callback.
                mainHandler.postDelayed(() -> getVerifyCode(), 50L);
            }
        });

        btn_mts_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                SoftKeyboardU.hideSoftKeyboard(activity);
                mainHandler.postDelayed(() -> submit_phone_verify(), 50L);
            }
        });

        edt_mts_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Reads the field's current text rather than charSequence. An empty field greys
                // the submit button and makes it unclickable, and any text restores the red style.
                // Until the first edit the button is still clickable, because setOnClickListener
                // marks it so, which is why submit_phone_verify checks for an empty code itself.
                if (StringU.isNullOrEmpty(edt_mts_verify_code.getText().toString())) {
                    btn_mts_submit.setBackgroundResource(R.drawable.mts_bg_gray_btn_radius_10);
                    btn_mts_submit.setClickable(false);
                } else {
                    btn_mts_submit.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
                    btn_mts_submit.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void loadData() {

    }

    private void submit_phone_verify() {
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        final String codein = edt_mts_verify_code.getText().toString();
        if (StringU.isNullOrEmpty(codein)) {
            // Empty input gets a 4000 ms message instead of the default duration.
            activity.getMsgDialog().setDurationMillis(4000L).show(getString(R.string.mts_please_input_verify_code));
            return;
        }

        if (user == null) {
            return;
        }
        // The area code is fixed at +86, matching getVerifyCode; the result arrives in
        // onSecurityVerifySuccess or onSecurityVerifyFail.
        phoneSecurityVerifyP.phoneSecurityVerify(user.getPhoneNum(),"+86",codein);
    }

    @Override
    public void onSmsVerifyFail() {
        stopCountDownTimerAndDisableBtn();
    }

    @Override
    public void onSmsVerifySuccess() {
        startCountDownTimerAndDisableBtn();
    }

    @Override
    public void onSecurityVerifySuccess() {
        // Shows the contact-email step in the SDKConfig.CONTAINER_ID container, passing true to
        // fragBackTool.show.
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountContactEmailFrag.newInstance(activity), true);
    }

    @Override
    public void onSecurityVerifyFail() {

    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("fuck:onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("fuck:onPause");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again the old code is cleared, and the resulting text
        // change also greys and disables submit.
        if (hidden == false) {
            edt_mts_verify_code.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so that its ticks stop touching this fragment's views after
        // destruction.
        cancelGetVerifyTimer();
    }

    /**
     * Countdown that writes the seconds left onto the get-code button.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(Long millisInFuture, Long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long timeRemaining) {
            // Integer division truncates: with 59,400 ms left the button shows 59s.
            btn_mts_get_verify_code.setText(
                    getString(R.string.mts_retry_get_verify)
                            + "("
                            + timeRemaining / 1000
                            + "s"
                            + ")");
        }

        @Override
        public void onFinish() {
            // Reaching zero takes the same reset path as a failed send, restoring the button text
            // and making it clickable again.
            onSmsVerifyFail();
        }
    }

    // 启动定时器并禁用按钮
    private void startCountDownTimerAndDisableBtn() {
        // Cancelling first means that a second successful send replaces the old countdown instead
        // of running two at once.
        cancelGetVerifyTimer();
        // 创建定时器
        timer = new CodeCountDownTimer(TIMER_MILLIS_TOTAL, TIMER_MILLIS_INTERVAL);
        timer.start(); // 开始倒计时
        btn_mts_get_verify_code.setClickable(false);
    }

    // 验证码获取失败或定时器超时时,取消定时器并重置按钮
    private void stopCountDownTimerAndDisableBtn() {
        // 取消定时器
        cancelGetVerifyTimer();
        // Skips the reset when the button was never bound.
        if (btn_mts_get_verify_code != null) {
            btn_mts_get_verify_code.setText(getString(R.string.mts_get_verify_code)); // 重置提示语
            btn_mts_get_verify_code.setClickable(true); // 重置按钮
        }
    }

    // 取消定时器
    private void cancelGetVerifyTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void getVerifyCode() {
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        if (user == null) {
            return;
        }
        // On a code-0 reply the presenter calls onSmsVerifySuccess, which starts the countdown.
        phoneSecurityVerifyP.getVerifyCode(user.getPhoneNum(), "+86");
    }
}
