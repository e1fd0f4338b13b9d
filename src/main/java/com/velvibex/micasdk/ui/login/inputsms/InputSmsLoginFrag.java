/*
 * Shows the page where a user types the SMS code sent to a phone number, runs a 60-second resend
 * countdown, and logs the user in once the code is entered. A completed code goes to
 * InputSmsLoginP, whose result comes back through onLoginSuccess or onLoginFail. The resend link
 * goes to LoginPhoneSmsP, and a successful resend, direct or after an image check, restarts the
 * countdown. Hiding or destroying the page stops the timer and shows the resend link again, while
 * showing it raises the keyboard. mPhoneNum is the number every request on this page uses.
 */
package com.velvibex.micasdk.ui.login.inputsms;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.verifycode.VerifyCodeView;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseMultiplePFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.ui.FoundationActivity;
import com.velvibex.micasdk.ui.FragPageEnum;
import com.velvibex.micasdk.ui.imgverify.ImgVerifyDialog;
import com.velvibex.micasdk.ui.login.phonesms.ILoginPhoneSmsView;
import com.velvibex.micasdk.ui.login.phonesms.LoginPhoneSmsP;
import com.velvibex.micasdk.ui.realname.RealNameFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入短信后登录页面
 */
public class InputSmsLoginFrag extends BaseMultiplePFragment implements IInputSmsLoginView, ILoginPhoneSmsView {
    /**
     * The countdown lasts 60 s and ticks once a second; the literal 60 written into the countdown
     * text elsewhere matches this total.
     */
    private static final long TIMER_MILLIS_TOTAL = 60*1000L;
    private static final long TIMER_MILLIS_INTERVAL = 1000L;
    /**
     * Static, so every instance posts its delayed keyboard call to the same main-thread handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts empty and is replaced only by resetUI, so it holds the number from the latest
     * newInstance call or from the arguments.
     */
    private String mPhoneNum = "";
    /**
     * Null whenever no countdown runs; startCountDownTimer cancels and clears any old timer before
     * creating one, so at most one is active.
     */
    private CodeCountDownTimer timer;
    private TextView tv_mts_sms_had_send_to;
    private TextView tv_mts_verify_code_count_down;
    private TextView tv_mts_resend_verify_code;
    private VerifyCodeView vcv_mts_input_code;
    private InputSmsLoginP inputSmsLoginP;
    /**
     * Created on first need and reused for later image checks, with its callback replaced each
     * time it is shown.
     */
    private ImgVerifyDialog imgVerifyDialog;
    private LoginPhoneSmsP loginPhoneSmsP;

    private static final String PHONE_NUM_KEY = "phone_num_key";
    /**
     * Reuses the fragment registered under the class's canonical name if its view already exists,
     * and restarts the countdown for the new number at once. Otherwise a fresh fragment reads the
     * number from the arguments in initViews. The arguments are set in both cases.
     */
    public static InputSmsLoginFrag newInstance(BaseActivity activity, String phoneNum) {
        InputSmsLoginFrag frag = (InputSmsLoginFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(InputSmsLoginFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new InputSmsLoginFrag();
        } else {
            frag.resetUI(phoneNum);
        }

        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUM_KEY, phoneNum);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_input_sms_frag;
    }

    @Override
    public List<BasePresenter> initPresenter() {
        // loginPhoneSmsP sends and resends the SMS, and inputSmsLoginP logs in with the typed
        // code; both are handed to the base class in one list.
        loginPhoneSmsP = new LoginPhoneSmsP();
        inputSmsLoginP = new InputSmsLoginP();

        List<BasePresenter> list = new ArrayList<>();
        list.add(loginPhoneSmsP);
        list.add(inputSmsLoginP);
        return list;
    }

    @Override
    protected void initViews() {
        FrameLayout backLayout = rootView.findViewById(R.id.fl_mts_title_back);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                activity.onBackPressed();
            }
        });

        TextView tv_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_title_name.setVisibility(View.GONE);

        tv_mts_sms_had_send_to = rootView.findViewById(R.id.tv_mts_sms_had_send_to);//短信已发送到 xxx
        tv_mts_verify_code_count_down = rootView.findViewById(R.id.tv_mts_verify_code_count_down);//倒计时过程中 XXs
        tv_mts_resend_verify_code = rootView.findViewById(R.id.tv_mts_resend_verify_code);//点击重新发送
        vcv_mts_input_code = rootView.findViewById(R.id.vcv_mts_input_code);
        // Fires when the code view reports its input complete, so the login request starts without
        // a separate submit button.
        vcv_mts_input_code.setInputCompleteListener(new VerifyCodeView.OnInputCallback() {
            @Override
            public void onDone(String verfifyCode) {
                inputSmsLoginP.loginByPhoneSms(mPhoneNum, verfifyCode);
            }
        });

        //点击重新发送：获取验证码，开启60秒计时
        tv_mts_resend_verify_code.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                loginPhoneSmsP.sendPhoneLoginSms(mPhoneNum);
            }
        });

        // Without arguments the page keeps the empty number and no countdown starts.
        if (getArguments() != null) {
            resetUI(getArguments().getString(PHONE_NUM_KEY, ""));
        }
    }

    private void resetUI(String phoneNum) {
        mPhoneNum = phoneNum;
        setUIStateAndStartCountDown();
    }

    /**
     * Hiding stops the countdown, shows the resend link and clears the typed digits, so the page
     * is blank when shown again. Showing only raises the keyboard; the countdown restarts through
     * resetUI or a successful resend.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogU.d("onHiddenChanged, hidden = " + hidden);
        // Nothing is changed when ActivityU.isActivityValid rejects the host activity.
        if (!ActivityU.isActivityValid(getActivity())) {
            return;
        }

        setKeyboardShow(!hidden);
        if (hidden) {
            setUIStateAndStopCountDown();
            if (vcv_mts_input_code != null) {
                vcv_mts_input_code.clearInput();
            }
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        setKeyboardShow(false);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before super.onDestroy, so no further ticks reach this page.
        setUIStateAndStopCountDown();
        super.onDestroy();
    }

    @Override
    protected void setViewsEvent() {

    }

    private void setKeyboardShow(boolean isShow) {
       if (isShow) {
           // Showing waits 500 ms on the main thread, while hiding acts at once.
           mainHandler.postDelayed(() -> vcv_mts_input_code.showKeyboard(), 500);
       } else {
           vcv_mts_input_code.hideKeyboard();
       }
    }

    private void setUIStateAndStartCountDown() {
        setKeyboardShow(true);
        tv_mts_sms_had_send_to.setText(String.format(getString(R.string.mts_sms_had_send_to), mPhoneNum));
        // Shows the full 60 seconds until the timer's first tick replaces the text.
        tv_mts_verify_code_count_down.setText(String.format(getString(R.string.mts_sms_count_down_s),
                60));
        tv_mts_verify_code_count_down.setVisibility(View.VISIBLE);
        tv_mts_resend_verify_code.setVisibility(View.GONE);

        startCountDownTimer();
    }

    /**
     * An inner class, so its ticks can write straight into this fragment's countdown view.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(Long millisInFuture, Long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 45,700 ms left shows 45.
            tv_mts_verify_code_count_down.setText(String.format(getString(R.string.mts_sms_count_down_s), (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            if (!rootView.isShown()) {//activity还存活，但该页面已经被remove了
                LogU.d("InputSmsLoginFrag had been removed");
                return;
            }
            // When the countdown ends, the page switches to the resend state.
            setUIStateAndStopCountDown();
        }
    }

    private void startCountDownTimer() {
        cancelGetVerifyTimer();
        timer = new CodeCountDownTimer(TIMER_MILLIS_TOTAL,TIMER_MILLIS_INTERVAL);
        timer.start();
    }

    private void setUIStateAndStopCountDown() {
        cancelGetVerifyTimer();

        // These views are null before initViews has run, for example when onDestroy comes for a
        // page whose view was never built; the timer is still cancelled first.
        if (tv_mts_resend_verify_code != null && tv_mts_verify_code_count_down != null) {
            tv_mts_resend_verify_code.setVisibility(View.VISIBLE);
            tv_mts_verify_code_count_down.setVisibility(View.GONE);
            tv_mts_verify_code_count_down.setText(String.format(getString(R.string.mts_sms_count_down_s),
                    60));
        }
    }

    /**
     * 取消验证码倒计时
     */
    private void cancelGetVerifyTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onSendPhoneLoginSmsSucc() {
        // Also called by the image-check dialog on success; both paths restart the 60 s countdown
        // with the current number.
        setUIStateAndStartCountDown();
    }

    @Override
    public void onSendPhoneLoginSmsButNeedShowImgVerify(ImgVerifyData imgVerifyData) {
        if (!ActivityU.isActivityValid(getActivity())) {
            return;
        }
        // A missing image-check payload is reported as a service error, and no dialog opens.
        if (imgVerifyData == null) {
            activity.getMsgDialog().show(getResources().getString(R.string.mts_service_error));
            return;
        }

        // The payload gets the current number, a fixed area code and a fixed verify type before
        // the dialog shows it.
        imgVerifyData.setPhoneNumber(mPhoneNum);
        imgVerifyData.setAreaCode("+86");
        imgVerifyData.setVerifyType(3);
        if (imgVerifyDialog == null) {
            imgVerifyDialog = new ImgVerifyDialog(getActivity(), R.style.CommonTransHalfDialog);
        }
        imgVerifyDialog.setOnCallback(new ImgVerifyDialog.OnImgVerifyDialogCallback() {
            @Override
            public void onImgVerifySuccess() {
                onSendPhoneLoginSmsSucc();
            }

        });
        imgVerifyDialog.show(imgVerifyData);
    }

    /**
     * A failed resend leaves the UI unchanged, and the resend link stays visible for another try.
     */
    @Override
    public void onSendPhoneLoginSmsFail() {

    }

    @Override
    public void onLoginSuccess(User user) {
        // A user who is not real-named goes to the real-name page, clearing other pages, when the
        // config requires it. Otherwise the login screen closes and the game activity either opens
        // the set-password page or receives the login callback.
        if (!user.isReal() && ConfigsHelper.getInstance().isMustRealName()) {
            RealNameFrag.clearOtherFragThenShow(activity);
        } else {
            activity.finishActNormal();
            // The set-password page opens only if UserHelper asks for it and the game activity is
            // valid; otherwise the game is told of the login directly.
            if (UserHelper.getInstance().isNeedShowSetPswUI(
                    InterfaceImpl.getInstance().getGameActivity(), user)
                    && ActivityU.isActivityValid(InterfaceImpl.getInstance().getGameActivity())) {
                FoundationActivity.startShow(InterfaceImpl.getInstance().getGameActivity(), FragPageEnum.SET_PSW);
            } else {
                CallbackGameManager.onLogin(user);
            }
        }
    }

    @Override
    public void onLoginFail() {
        // Clearing the digits lets the user type a new code while the countdown keeps running.
        vcv_mts_input_code.clearInput();
    }
}
