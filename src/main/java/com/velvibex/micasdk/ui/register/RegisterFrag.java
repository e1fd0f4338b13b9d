/*
 * Drives the phone sign-up screen: it validates account, password and SMS code input, asks
 * RegisterP for a code and for registration, then uses LoginP to log in with the same fields and
 * hands the result to CallbackGameManager. The fragment is the view for both presenters, so their
 * callbacks arrive here and steer the flow. A sent code starts a 60-second countdown on the
 * get-code button, and an image check opens ImgVerifyDialog first. Registration success shows a
 * message whose cancel triggers login, and login success either opens real-name entry or finishes
 * the activity. Text watchers keep both buttons' background and clickability in step with the
 * fields, while the countdown label itself stops typing from re-enabling the get-code button.
 */
package com.velvibex.micasdk.ui.register;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseMultiplePFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.ui.imgverify.ImgVerifyDialog;
import com.velvibex.micasdk.ui.login.ILoginView;
import com.velvibex.micasdk.ui.login.LoginFrag;
import com.velvibex.micasdk.ui.login.LoginP;
import com.velvibex.micasdk.ui.privacy.ProtocolType;
import com.velvibex.micasdk.ui.privacy.ProtocolU;
import com.velvibex.micasdk.ui.realname.RealNameFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注册
 */
public class RegisterFrag extends BaseMultiplePFragment implements IRegisterView, ILoginView {

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_warning;
    private EditText edt_mts_account;
    private EditText edt_mts_verify_code;
    private Button btn_mts_get_verify_code;
    private EditText edt_mts_pw;
    private FrameLayout fl_mts_to_see_pw;
    private ImageView iv_mts_yes_or_no_see_pw;
    private Button btn_mts_register_and_login;
    private LinearLayout ll_mts_is_agree_user_private;
    private ImageView iv_mts_is_agree;
    private TextView tv_mts_to_user_agreement;
    private TextView tv_mts_to_user_private;

    private RegisterP registerP;
    private LoginP loginP;
    /**
     * The running countdown, or null when none; cancelGetVerifyTimer clears it so at most one
     * timer updates the button label.
     */
    private CodeCountDownTimer timer;
    /**
     * Created on the first image check and reused by later ones.
     */
    private ImgVerifyDialog imgVerifyDialog;

    /**
     * Returns the fragment already registered under this class's canonical name if it has built
     * its rootView; otherwise, including when none is registered, returns a fresh instance.
     */
    public static RegisterFrag newInstance(BaseActivity ctx) {
        RegisterFrag frag = (RegisterFrag) ctx.getSupportFragmentManager().findFragmentByTag(RegisterFrag.class.getCanonicalName());
        if (null == frag || null == frag.rootView) {
            return new RegisterFrag();
        }
        return frag;
    }

    @Override
    public List<BasePresenter> initPresenter() {
        // The fragment is the view for both presenters, so registration and the login that follows
        // it both report back here.
        registerP = new RegisterP();
        loginP = new LoginP();

        List<BasePresenter> list = new ArrayList<>();
        list.add(registerP);
        list.add(loginP);
        return list;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_register_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_warning = (TextView) rootView.findViewById(R.id.tv_mts_warning);
        edt_mts_account = (EditText) rootView.findViewById(R.id.edt_mts_account);
        edt_mts_verify_code = (EditText) rootView.findViewById(R.id.edt_mts_verify_code);
        btn_mts_get_verify_code = (Button) rootView.findViewById(R.id.btn_mts_get_verify_code);
        edt_mts_pw = (EditText) rootView.findViewById(R.id.edt_mts_pw);
        fl_mts_to_see_pw = (FrameLayout) rootView.findViewById(R.id.fl_mts_to_see_pw);
        iv_mts_yes_or_no_see_pw = (ImageView) rootView.findViewById(R.id.iv_mts_yes_or_no_see_pw);
        btn_mts_register_and_login = (Button) rootView.findViewById(R.id.btn_mts_register_and_login);
        ll_mts_is_agree_user_private = (LinearLayout) rootView.findViewById(R.id.ll_mts_is_agree_user_private);
        iv_mts_is_agree = (ImageView) rootView.findViewById(R.id.iv_mts_is_agree);
        tv_mts_to_user_agreement = (TextView) rootView.findViewById(R.id.tv_mts_to_user_agreement);
        tv_mts_to_user_private = (TextView) rootView.findViewById(R.id.tv_mts_to_user_private);

        fl_mts_title_back.setVisibility(View.VISIBLE);
        tv_mts_title_name.setText(R.string.mts_register_pelnera_passport);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the screen is shown again the three fields are emptied, which runs the text
        // watchers: submit is disabled, and so is get-code unless a countdown label is showing.
        // Password visibility, the agreement toggle and any running countdown keep their state.
        if (!hidden) {
            edt_mts_pw.setText("");
            edt_mts_account.setText("");
            edt_mts_verify_code.setText("");
        }
        // The warning line is cleared on both hide and show.
        clearTextViewWarning();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.onBackPressed();
            }
        });

        btn_mts_get_verify_code.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The keyboard is hidden and getVerifyCode is posted 50 ms later on the main
                // handler, so it runs after this click returns rather than inside it.
                SoftKeyboardU.hideSoftKeyboard(activity);
                mainHandler.postDelayed(() -> getVerifyCode(), 50);
            }
        });

        fl_mts_to_see_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor position is read before the transformation changes and set back after
                // it, keeping the caret where the user left it.
                int src = edt_mts_pw.getSelectionStart();
                // isShowPw flips on each tap: true shows plain text with the open-eye icon, false
                // masks the text again.
                isShowPw = !isShowPw;
                iv_mts_yes_or_no_see_pw.setImageResource(isShowPw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);

                if (isShowPw) {
                    edt_mts_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                edt_mts_pw.setSelection(src);
            }
        });

        btn_mts_register_and_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                SoftKeyboardU.hideSoftKeyboard(activity);
                // Same keyboard-then-50 ms pattern as the get-code button, here leading to
                // register().
                mainHandler.postDelayed(() -> register(), 50);
            }
        });

        /* edt id */
        edt_mts_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the account field affects the get-code button; all three fields affect
                // submit.
                judgeGetCodeIsCanClick();
                judgeSubmitIsCanClick();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /* edt pd */
        edt_mts_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgeSubmitIsCanClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /* verify_code */
        edt_mts_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgeSubmitIsCanClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /* user private */
        ll_mts_is_agree_user_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement flag is only toggled here, and register() refuses to proceed until
                // it is true.
                isAgreeUserPrivate = !isAgreeUserPrivate;
                iv_mts_is_agree.setImageResource(isAgreeUserPrivate ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
            }
        });

        tv_mts_to_user_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // Both links open the protocol page through ProtocolU in the system browser and
                // leave the agreement flag unchanged.
                ProtocolU.showToSystemBrowser(ProtocolType.AGREEMENT_PROTOCOL, getActivity());
            }
        });

        tv_mts_to_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                ProtocolU.showToSystemBrowser(ProtocolType.PRIVACY_PROTOCOL, getActivity());
            }
        });
    }

    /**
     * 判断获取验证码按钮是否为可点击状态
     */
    private void judgeGetCodeIsCanClick() {
        String s = btn_mts_get_verify_code.getText().toString();
        // While the countdown label, which contains the retry text, is showing, typing must not
        // re-enable the button, so the check stops here; stopCountDownTimerAndDisableBtn puts the
        // normal label back.
        if (s.contains(getString(R.string.mts_retry_get_verify))) {
            return;
        }

        String tempId = edt_mts_account.getText().toString();
        // Outside a countdown the button is clickable exactly when the account is non-empty, with
        // the filled or outline red background to match.
        if (StringU.isNotNullOrEmpty(tempId)) {
            btn_mts_get_verify_code.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
            btn_mts_get_verify_code.setClickable(true);

        } else {
            btn_mts_get_verify_code.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_frame_selector);
            btn_mts_get_verify_code.setClickable(false);
        }
    }

    /**
     * 判断 提交按钮是否为可点击状态
     */
    private void judgeSubmitIsCanClick() {
        String tempId = edt_mts_account.getText().toString();
        String tempPw = edt_mts_pw.getText().toString();
        String tempVerifyCode = edt_mts_verify_code.getText().toString();

        // Submit is enabled only when account, password and code are all non-empty; format checks
        // happen later in register().
        if (StringU.isNotNullOrEmpty(tempId)
                && StringU.isNotNullOrEmpty(tempPw)
                && StringU.isNotNullOrEmpty(tempVerifyCode)) {

            btn_mts_register_and_login.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
            btn_mts_register_and_login.setClickable(true);
        } else {
            btn_mts_register_and_login.setBackgroundResource(R.drawable.mts_bg_gray_btn_radius_10);
            btn_mts_register_and_login.setClickable(false);
        }
    }

    /**
     * 点击 获取验证码
     */
    private void getVerifyCode() {
        //检查网络
        if (!NetU.isNetOK(activity)) {
            // Network loss is reported in a dialog, while input problems go to the warning line.
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        //检查手机号格式
        String tempId = edt_mts_account.getText().toString();
        if (StringU.isNullOrEmpty(tempId)) {
            setTextViewWarning(R.string.mts_please_input_phone);
            return;
        }
        // Format is checked with StringU.isPhone after the empty check so each case gets its own
        // message; a passing number is then sent to the presenter with area code +86.
        if (!StringU.isPhone(tempId)) {
            setTextViewWarning(R.string.mts_phone_error);
            return;
        }
        clearTextViewWarning();

        //获取验证码
        registerP.getVerifyCode(tempId, "+86");
    }

    /**
     * 点击 注册并登录
     */
    private void register() {

        // Checks run in this order and stop at the first failure: network, phone empty, phone
        // format, password empty, password format, code empty, so only the first problem is shown.
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        String tempId = edt_mts_account.getText().toString();
        String tempPw = edt_mts_pw.getText().toString();
        String tempVerifyCode = edt_mts_verify_code.getText().toString();

        //手机号
        if (StringU.isNullOrEmpty(tempId)) {
            setTextViewWarning(R.string.mts_please_input_phone);
            return;
        }

        if (!StringU.isPhone(tempId)) {
            setTextViewWarning(R.string.mts_phone_error);
            return;
        }

        //密码
        if (StringU.isNullOrEmpty(tempPw)) {
            setTextViewWarning(R.string.mts_please_input_pw);
            return;
        }

        if (!StringU.isPassword(tempPw)) {
            setTextViewWarning(R.string.mts_pw_format_error);
            return;
        }

        //验证码
        if (StringU.isNullOrEmpty(tempVerifyCode)) {
            setTextViewWarning(R.string.mts_please_input_verify_code);
            return;
        }
        // The warning is cleared before the agreement check, which reports through a 4-second
        // dialog instead of the warning line.
        clearTextViewWarning();

        //是否同意用户协议
        if (!isAgreeUserPrivate) {
            activity.getMsgDialog().setDurationMillis(4000L).show(getString(R.string.mts_register_agree_notice_03));
            return;
        }

        registerP.phoneRegister(tempId, "+86", tempPw, tempVerifyCode);
    }

    /**
     * 注册成功
     */
    @Override
    public void onRegisterSuccess() {
        // Login is started from the message dialog's cancel listener, so it runs only once that
        // 2-second dialog is cancelled, not when the response arrives.
        activity.getMsgDialog().setDurationMillis(2000L).show(getString(R.string.mts_register_success))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        login();
                    }
                });
    }

    /**
     * 注册失败
     */
    @Override
    public void onRegisterFail() {
        // A failed registration is reported to the game as a login with a null user.
        CallbackGameManager.onLogin(null);
    }

    /**
     * 注册成功后  直接 进行登录
     */
    private void login() {

        // The fields are read again here, so login uses whatever they hold when the success dialog
        // is cancelled.
        String tempId = edt_mts_account.getText().toString();
        String tempPw = edt_mts_pw.getText().toString();

        //手机号
        if (StringU.isNullOrEmpty(tempId)) {
            setTextViewWarning(R.string.mts_please_input_phone);
            return;
        }
        // Unlike register(), the password is only checked for presence, not with isPassword; the
        // login request then goes through loginP.phoneLogin with area code +86.
        if (!StringU.isPhone(tempId)) {
            setTextViewWarning(R.string.mts_phone_error);
            return;
        }

        //密码
        if (StringU.isNullOrEmpty(tempPw)) {
            setTextViewWarning(R.string.mts_please_input_pw);
            return;
        }
        clearTextViewWarning();

        //登录
        loginP.phoneLogin(tempId, "+86", tempPw);
    }

    /**
     * 登录成功
     */
    @Override
    public void onLoginSuccess(User user) {
        // A user who is not real-name verified is sent to RealNameFrag when ConfigsHelper says
        // real name is mandatory; everyone else finishes the activity and is passed to the game.
        if (!user.isReal() && ConfigsHelper.getInstance().isMustRealName()) {
            RealNameFrag.clearOtherFragThenShow(activity);
        } else {
            // The activity is finished before the game callback runs.
            activity.finishActNormal();
            callBackToGame(user);
        }
    }

    /**
     * 登录成功后 去回调
     */
    @Override
    public void callBackToGame(User user) {
        // With a user, the login result goes to the game; with null, the screen switches to
        // LoginFrag instead.
        if (null != user) {
            CallbackGameManager.onLogin(user);
        } else {
            HashMap<LoginFrag.PswLoginParamKeys, String> psw_pms = null;
            String id = edt_mts_account.getText().toString();
            // The account is prefilled as ACCOUNT_NAME only when it is a valid phone number;
            // otherwise LoginFrag gets a null map.
            if (StringU.isNotNullOrEmpty(id) && StringU.isPhone(id)) {
                psw_pms = new HashMap<>();
                psw_pms.put(LoginFrag.PswLoginParamKeys.ACCOUNT_NAME, id);
            }
            LoginFrag.clearOtherFragThenShow(activity, psw_pms);
        }
    }

    /**
     * 获取验证码失败
     */
    @Override
    public void onSmsVerifyFail() {
        // Also runs when the countdown finishes, so both a failed request and an expired timer
        // restore the get-code button.
        stopCountDownTimerAndDisableBtn();
    }

    /**
     * 需要显示图片验证码
     */
    @Override
    public void onNeedShowImgVerify(ImgVerifyData imgVerifyData) {
        // Nothing is shown if the activity is no longer valid, and a null payload shows a
        // service-error dialog instead of the image check.
        if (!ActivityU.isActivityValid(getActivity())) {
            return;
        }
        if (null == imgVerifyData) {
            activity.getMsgDialog().show(getResources().getString(R.string.mts_service_error));
            return;
        }

        // The request is filled with the current account and area code +86 before the dialog shows
        // it.
        imgVerifyData.setPhoneNumber(edt_mts_account.getText().toString());
        imgVerifyData.setAreaCode("+86");
        imgVerifyData.setVerifyType(1);//1为注册的短信验证

        if (null == imgVerifyDialog) {
            imgVerifyDialog = new ImgVerifyDialog(getActivity(), R.style.CommonTransHalfDialog);
        }

        // The callback is set on every call because the dialog is reused; a passed image check
        // leads to onSmsVerifySuccess and the countdown.
        imgVerifyDialog.setOnCallback(new ImgVerifyDialog.OnImgVerifyDialogCallback() {
            @Override
            public void onImgVerifySuccess() {
                onSmsVerifySuccess();
            }
        });

        imgVerifyDialog.show(imgVerifyData);
    }

    /**
     * 正常获取到验证码
     */
    @Override
    public void onSmsVerifySuccess() {
        startCountDownTimerAndDisableBtn();
    }

    /**
     * 触发获取过验证码的倒计时
     */
    private void startCountDownTimerAndDisableBtn() {
        // Any existing timer is cancelled first so two timers never write the button label at
        // once.
        cancelGetVerifyTimer();
        // Runs for 60000 ms with a tick every 1000 ms, so the label counts down from about 60s
        // before onFinish resets it.
        timer = new CodeCountDownTimer(TIMER_MILLIS_TOTAL, TIMER_MILLIS_INTERVAL);
        timer.start();
        // Only clickability is changed here; the label text is written by the timer's ticks.
        btn_mts_get_verify_code.setClickable(false);
    }

    /**
     * 取消获取过验证码的倒计时
     */
    private void stopCountDownTimerAndDisableBtn() {
        // Stops any countdown, restores the normal get-code label and makes the button clickable
        // whether or not the account is filled; the null check covers a call before initViews has
        // found the button.
        cancelGetVerifyTimer();
        if (null != btn_mts_get_verify_code) {
            btn_mts_get_verify_code.setText(getString(R.string.mts_get_verify_code));
            btn_mts_get_verify_code.setClickable(true);
        }
    }

    /**
     * 取消获取过验证码的倒计时
     */
    private void cancelGetVerifyTimer() {
        // Does nothing when no timer is running, so callers can invoke it unconditionally.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Countdown that rewrites the get-code label on every tick and hands its finish to
     * onSmsVerifyFail.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(Long millisInFuture, Long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining time is shown in whole seconds by integer division, e.g. 45300 ms gives
            // (45s); the retry text in this label is what judgeGetCodeIsCanClick looks for.
            btn_mts_get_verify_code.setText(getString(R.string.mts_retry_get_verify) + "(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            onSmsVerifyFail();
        }
    }

    private void clearTextViewWarning() {
        tv_mts_warning.setText("");
    }

    private void setTextViewWarning(int resId) {
        tv_mts_warning.setText(resId);
    }

    private void setTextViewWarning(String s) {
        tv_mts_warning.setText(s);
    }

    //------------------------------------------------------------------------------------

    private boolean isShowPw = false; //是否显示密码
    /**
     * Starts false, so the box must be tapped before register() sends anything.
     */
    private boolean isAgreeUserPrivate = false; //是否同意用户privilege

    private static final long TIMER_MILLIS_TOTAL = 60000L;//总计时长,
    private static final long TIMER_MILLIS_INTERVAL = 1000L;//计时间隔

    /**
     * Static handler on the main looper, used for the 50 ms delayed click actions.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from ticking against a destroyed fragment.
        cancelGetVerifyTimer();
    }
}
