/*
 * Runs a password-reset screen in one of two modes, phone or email, taken from the fragment
 * arguments and reapplied when an existing instance is reused. In phone mode the user asks for an
 * SMS code, possibly after an image check. That starts a 60-second countdown on the code button,
 * and the phone, new password and code then go to the reset presenter. When the success message is
 * cancelled, the same phone and password go to the login presenter. In email mode only the address
 * and password are sent, and cancelling the notice dialog either finishes the activity or opens
 * the login screen with the address filled in. Text watchers enable the code and submit buttons
 * only while their fields are filled, and per-mode fields keep typed values while the fragment is
 * hidden.
 */
package com.velvibex.micasdk.ui.psw;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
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
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseMultiplePFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.enums.ResetPwFrom;
import com.velvibex.micasdk.config.enums.ResetPwType;
import com.velvibex.micasdk.custom.notify.RestPwEmailNoticeDialog;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.ui.imgverify.ImgVerifyDialog;
import com.velvibex.micasdk.ui.login.ILoginView;
import com.velvibex.micasdk.ui.login.LoginFrag;
import com.velvibex.micasdk.ui.login.LoginP;
import com.velvibex.micasdk.ui.realname.RealNameFrag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both view interfaces so that the reset presenter and the login presenter both report
 * back to this fragment.
 */
public class ResetPwFrag extends BaseMultiplePFragment implements IResetPwView, ILoginView {

    /**
     * Bundle keys written by newInstance and read back in initViews.
     */
    private static final String RESET_TYPE_KEY = "reset_type";
    private static final String RESET_FROM_KEY = "reset_from";

    private ResetPwP resetPwP;
    private LoginP loginP;

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_warning;
    private ImageView iv_mts_ic_reset_type;
    private EditText edt_mts_account;
    private LinearLayout ll_mts_verify_code;
    private EditText edt_mts_verify_code;
    private Button btn_mts_get_verify_code;
    private EditText edt_mts_pw;
    private FrameLayout fl_mts_to_see_pw;
    private ImageView iv_mts_yes_or_no_see_pw;
    private Button btn_mts_reset;

    /**
     * Defaults only; resetUIByType overwrites both fields, and isPhoneType and most handlers read
     * them.
     */
    private ResetPwType resetPwType = ResetPwType.PHONE;
    private ResetPwFrom resetPwFrom = ResetPwFrom.OTHERS;
    /**
     * True while the password field shows plain text; the eye button flips it.
     */
    private boolean isShowPw = false;
    private ImgVerifyDialog imgVerifyDialog;
    /**
     * Non-null only while a countdown is running, because cancelGetVerifyTimer nulls it after
     * cancelling.
     */
    private CodeCountDownTimer timer;
    /**
     * The stored user read in initViews, before any reset; onLoginSuccess uses it to choose
     * between an account-refresh and a login callback to the game.
     */
    private User preResetPwUser = null;
    private RestPwEmailNoticeDialog restPwEmailNoticeDialog;

    // 手机/邮箱切换时保存之前输入的手机号/邮箱
    private String phoneResume = "";
    /**
     * Holds the code typed in phone mode, saved on hide; emailResume holds the account typed in
     * email mode.
     */
    private String verifyResume = "";
    private String emailResume = "";

    /**
     * Looks for an existing instance under the canonical class name tag. If one exists and its
     * views are built, the new type and source are applied at once, because its view setup may not
     * run again. Otherwise a fresh fragment is created. In both cases the arguments are replaced,
     * so a later initViews reads the new type and source.
     */
    public static ResetPwFrag newInstance(BaseActivity act, ResetPwType type, ResetPwFrom from) {
        ResetPwFrag pwFrag = (ResetPwFrag) act.getSupportFragmentManager().findFragmentByTag(ResetPwFrag.class.getCanonicalName());
        // resetUIByType touches views, so it runs only when rootView exists.
        if (pwFrag != null && pwFrag.rootView != null) {
            pwFrag.resetUIByType(type, from); // 在Activity没有销毁的情况下，重复使用fragment
        } else {
            pwFrag = new ResetPwFrag(); // 新建fragment
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(RESET_TYPE_KEY, type);
        bundle.putSerializable(RESET_FROM_KEY, from);
        pwFrag.setArguments(bundle);
        return pwFrag;
    }

    @Override
    public List<BasePresenter> initPresenter() {
        // Creates both presenters and hands them back to the base fragment; resetPwP serves the
        // reset and SMS calls, and loginP serves the follow-up phone login.
        resetPwP = new ResetPwP();
        loginP = new LoginP();
        List<BasePresenter> list = new ArrayList<>();
        list.add(resetPwP);
        list.add(loginP);
        return list;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_reset_pw_frag;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (this.resetPwType == ResetPwType.PHONE) {
                this.phoneResume = this.edt_mts_account.getText().toString();
                this.verifyResume = this.edt_mts_verify_code.getText().toString();
            } else {
                this.emailResume = this.edt_mts_account.getText().toString();
            }
        } else {
            if (this.resetPwType == ResetPwType.PHONE) {
                this.edt_mts_account.setText(this.phoneResume);
                this.edt_mts_verify_code.setText(this.verifyResume);
            } else {
                this.edt_mts_account.setText(this.emailResume);
            }
            // The password is always cleared on show, so it is not restored along with the other
            // fields.
            this.edt_mts_pw.setText("");
        }
        clearTextViewWarning();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        fl_mts_title_back = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_warning = (TextView) rootView.findViewById(R.id.tv_mts_warning);
        iv_mts_ic_reset_type = (ImageView) rootView.findViewById(R.id.iv_mts_ic_reset_type);
        edt_mts_account = (EditText) rootView.findViewById(R.id.edt_mts_account);
        ll_mts_verify_code = (LinearLayout) rootView.findViewById(R.id.ll_mts_verify_code);
        edt_mts_verify_code = (EditText) rootView.findViewById(R.id.edt_mts_verify_code);
        btn_mts_get_verify_code = (Button) rootView.findViewById(R.id.btn_mts_get_verify_code);
        edt_mts_pw = (EditText) rootView.findViewById(R.id.edt_mts_pw);
        fl_mts_to_see_pw = (FrameLayout) rootView.findViewById(R.id.fl_mts_to_see_pw);
        iv_mts_yes_or_no_see_pw = (ImageView) rootView.findViewById(R.id.iv_mts_yes_or_no_see_pw);
        btn_mts_reset = (Button) rootView.findViewById(R.id.btn_mts_reset);

        fl_mts_title_back.setVisibility(View.VISIBLE);
        tv_mts_title_name.setText(R.string.mts_reset_pw);

        // If no type was stored, both values stay at PHONE and OTHERS. The source is read only
        // when a type exists; if it is missing, resetPwFrom becomes null, which is not
        // USER_CENTER, so the account field stays editable.
        Serializable typeSerializable = getArguments().getSerializable(RESET_TYPE_KEY);
        Serializable fromSerializable = getArguments().getSerializable(RESET_FROM_KEY);

        ResetPwType resetPwType = ResetPwType.PHONE;
        ResetPwFrom resetPwFrom = ResetPwFrom.OTHERS;

        if (typeSerializable != null) {
            resetPwType = (ResetPwType) typeSerializable;
            resetPwFrom = (ResetPwFrom) fromSerializable;
        }
        resetUIByType(resetPwType, resetPwFrom);

        // resetUIByType may already have put the stored account in the field; this overwrites it
        // with the stored phone number or email, chosen by the local type.
        preResetPwUser = UserHelper.getInstance().getUser(activity);
        if (preResetPwUser != null) {
            if(resetPwType == ResetPwType.PHONE){
                edt_mts_account.setText(preResetPwUser.getPhoneNum());
            } else {
                edt_mts_account.setText(preResetPwUser.getEmail());
            }
        }
    }

    /**
     * The fields are assigned first because every isPhoneType call below reads them. Phone mode
     * shows the code row and uses numeric input. Email mode hides the code row, uses email-address
     * input and relabels the button as send email. When the source is USER_CENTER, the account
     * cannot be edited.
     */
    public void resetUIByType(ResetPwType resetPwType, ResetPwFrom resetPwFrom) {
        this.resetPwType = resetPwType;
        this.resetPwFrom = resetPwFrom;
        iv_mts_ic_reset_type.setImageResource(isPhoneType() ? R.drawable.mts_ic_phone : R.drawable.mts_ic_email);
        ll_mts_verify_code.setVisibility(isPhoneType() ? View.VISIBLE : View.GONE);
        btn_mts_reset.setText(isPhoneType() ? R.string.mts_reset_pw : R.string.mts_reset_pw_send_email);

        edt_mts_account.setHint(isPhoneType() ? R.string.mts_edit_account_phone_hint : R.string.mts_edit_account_email_hint);
        edt_mts_account.setInputType(isPhoneType() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (this.resetPwFrom == ResetPwFrom.USER_CENTER) {
            edt_mts_account.setEnabled(false);
        } else {
            edt_mts_account.setEnabled(true);
        }

        // A non-empty stored account fills the field and re-checks the code button; after
        // setViewsEvent, this setText also fires the account watcher.
        User user = UserHelper.getInstance().getUser(activity);
        if (user != null) {
            String account = user.getAccount();
            if (StringU.isNotNullOrEmpty(account)) {
                edt_mts_account.setText(account);
                judgeGetCodeIsCanClick();
            }
        }
    }

    private boolean isPhoneType() {
        return resetPwType == ResetPwType.PHONE;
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
                getVerifyCode();
            }
        });
        // The cursor position is read before the transformation method is swapped and written back
        // afterwards, so toggling visibility keeps the caret where the user left it.
        fl_mts_to_see_pw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectionStart = edt_mts_pw.getSelectionStart();
                isShowPw = !isShowPw;
                iv_mts_yes_or_no_see_pw.setImageResource(isShowPw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);
                if (isShowPw) {
                    edt_mts_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                edt_mts_pw.setSelection(selectionStart);
            }
        });
        btn_mts_reset.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                phoneOrEmailChangePw();
            }
        });

        // Account changes re-check both buttons, while the password and code watchers below
        // re-check only the submit button.
        edt_mts_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgeGetCodeIsCanClick();
                judgeSubmitIsCanClick();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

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
    }


    // 判断是否可以获取验证码
    private void judgeGetCodeIsCanClick() {
        // Email mode hides the code row, so the button state is left as is.
        if (resetPwType == ResetPwType.EMAIL) {
            return;
        }
        // During a countdown the label starts with the retry text, so returning here keeps typing
        // from re-enabling the button mid-countdown. After the countdown,
        // stopCountDownTimerAndDisableBtn restores the normal label and this check passes again.
        if (btn_mts_get_verify_code.getText().toString().contains(getString(R.string.mts_retry_get_verify))) {
            return;
        }
        if (StringU.isNotNullOrEmpty(edt_mts_account.getText().toString())) {
            btn_mts_get_verify_code.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
            btn_mts_get_verify_code.setClickable(true);
        } else {
            btn_mts_get_verify_code.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_frame_selector);
            btn_mts_get_verify_code.setClickable(false);
        }
    }

    // 判断是否可以点击修改密码按钮
    private void judgeSubmitIsCanClick() {
        // For example, in phone mode with account and password filled but the code empty, the
        // button turns gray and is not clickable. In email mode the code field is ignored, so
        // account and password alone enable it.
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();
        String verifyCode = edt_mts_verify_code.getText().toString();
        if (StringU.isNotNullOrEmpty(account) && StringU.isNotNullOrEmpty(pw)) {  // 账号和密码不为空
            if (resetPwType == ResetPwType.PHONE && StringU.isNullOrEmpty(verifyCode)) {  // 手机修改密码，且验证码为空
                btn_mts_reset.setBackgroundResource(R.drawable.mts_bg_gray_btn_radius_10);
                btn_mts_reset.setClickable(false);
            } else {
                btn_mts_reset.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
                btn_mts_reset.setClickable(true);
            }
        } else {
            btn_mts_reset.setBackgroundResource(R.drawable.mts_bg_gray_btn_radius_10);
            btn_mts_reset.setClickable(false);
        }
    }


    private void phoneOrEmailChangePw() {
        if (isPhoneType()) {
            phoneChangePw();
        } else {
            emailChangePw();
        }
    }

    /**
     * The network check comes first and shows a dialog. After that, only the first failing check
     * is shown: empty phone, phone format, empty password, password format, then empty code. Only
     * when all pass is the request sent, always with area code +86.
     */
    private void phoneChangePw() {
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();
        String verifyCode = edt_mts_verify_code.getText().toString();
        if (StringU.isNullOrEmpty(account)) {
            setTextViewWarning(R.string.mts_please_input_phone);
        } else if (!StringU.isPhone(account)) {
            setTextViewWarning(R.string.mts_phone_error);
        } else if (StringU.isNullOrEmpty(pw)) {
            setTextViewWarning(R.string.mts_please_input_pw);
        } else if (!StringU.isPassword(pw)) {
            setTextViewWarning(R.string.mts_pw_format_error);
        } else if (StringU.isNullOrEmpty(verifyCode)) {
            setTextViewWarning(R.string.mts_please_input_verify_code);
        } else {
            clearTextViewWarning();
            resetPwP.phoneChangePassword(account, "+86", pw, verifyCode);
        }
    }

    /**
     * The email format check is the only account check; after it come the password checks.
     */
    private void emailChangePw() {
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();
        if (!StringU.isEmail(account)) {
            setTextViewWarning(R.string.mts_email_error);
        } else if (StringU.isNullOrEmpty(pw)) {
            setTextViewWarning(R.string.mts_please_input_pw);
        } else if (!StringU.isPassword(pw)) {
            setTextViewWarning(R.string.mts_pw_format_error);
        } else {
            clearTextViewWarning();
            resetPwP.emailChangePassword(account, pw);
        }
    }


    /************************ 验证码相关 ***********************************/
    @Override
    public void onSmsVerifyFail() {    // 倒数计时结束或者获取验证码失败后
        // Also reached from the countdown's onFinish, so an expired countdown and a failed request
        // both restore the button.
        stopCountDownTimerAndDisableBtn();
    }

    @Override
    public void onNeedShowImgVerify(ImgVerifyData imgVerifyData) {
        // Skips everything while the host activity is not valid, because a dialog is built on it
        // below.
        if (!ActivityU.isActivityValid(getActivity())) {
            return;
        }
        if (imgVerifyData == null) {
            activity.getMsgDialog().show(getResources().getString(R.string.mts_service_error));
            return;
        }
        // The presenter's data is stamped with the typed phone, area code +86 and verify type 2
        // before the dialog shows it.
        imgVerifyData.setPhoneNumber(edt_mts_account.getText().toString());
        imgVerifyData.setAreaCode("+86");
        imgVerifyData.setVerifyType(2);
        // The dialog is created once and reused, but its callback is set again on each call; a
        // passed image check is treated like SMS success and starts the countdown.
        if (imgVerifyDialog == null) {
            imgVerifyDialog = new ImgVerifyDialog(getActivity(), R.style.CommonTransHalfDialog);
        }
        imgVerifyDialog.setOnCallback(new ImgVerifyDialog.OnImgVerifyDialogCallback() {
            @Override
            public void onImgVerifySuccess() {
                onSmsVerifySuccess();
            }
        });
        imgVerifyDialog.show(imgVerifyData);
    }

    @Override
    public void onSmsVerifySuccess() {  // 验证码成功 开始倒计时
        startCountDownTimerAndDisableBtn();
    }

    /**
     * Any running timer is cancelled first so that two timers never write the label at once; the
     * button then stays unclickable until the countdown ends.
     */
    private void startCountDownTimerAndDisableBtn() {
        cancelGetVerifyTimer();
        timer = new CodeCountDownTimer(TIMER_MILLIS_TOTAL, TIMER_MILLIS_INTERVAL);
        timer.start();
        btn_mts_get_verify_code.setClickable(false);
    }

    /**
     * Restores the normal label and clickability; the null check covers a presenter callback that
     * arrives before the views are bound.
     */
    private void stopCountDownTimerAndDisableBtn() {
        cancelGetVerifyTimer();
        if (btn_mts_get_verify_code != null) {
            btn_mts_get_verify_code.setText(getString(R.string.mts_get_verify_code));
            btn_mts_get_verify_code.setClickable(true);
        }
    }

    /**
     * Can be called repeatedly; after the first call timer is null and nothing happens.
     */
    private void cancelGetVerifyTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * A 60,000 ms countdown that ticks every 1,000 ms.
     */
    private static final long TIMER_MILLIS_TOTAL = 60000L;
    private static final long TIMER_MILLIS_INTERVAL = 1000L;

    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(Long millisInFuture, Long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds: 59,999 ms left shows as "(59s)". The
            // retry-text prefix is what judgeGetCodeIsCanClick looks for.
            btn_mts_get_verify_code.setText(getString(R.string.mts_retry_get_verify) + "(" + (millisUntilFinished / 1000) + "s)");
        }

        @Override
        public void onFinish() {
            onSmsVerifyFail();
        }
    }


    // 修改密码成功回调
    @Override
    public void onChangePwSuccess() {
        // Phone success shows a 3,000 ms message. When it is cancelled, backgroundLogin logs in
        // with the phone and password still in the fields.
        if (isPhoneType()) {
            activity.getMsgDialog().setDurationMillis(3000L).show(getString(R.string.mts_reset_pw_success)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    backgroundLogin();
                }
            });
        } else {
            // The address is captured at success time, so the listener uses it even if the field
            // changes later.
            final String email = edt_mts_account.getText().toString();
            getNoticeDialog().show(email).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The listener runs later, so the activity is checked again before it is
                    // finished or its fragments are replaced.
                    if (ActivityU.isActivityValid(activity)) {
                        if (resetPwFrom == ResetPwFrom.USER_CENTER) {   // 来源是“用户中心”
                            activity.finishActNormal();
                        } else {
                            HashMap<LoginFrag.PswLoginParamKeys, String> defaultParam = new HashMap<>();
                            defaultParam.put(LoginFrag.PswLoginParamKeys.ACCOUNT_NAME, email);
                            LoginFrag.clearOtherFragThenShow(activity, defaultParam);
                        }
                    }
                }
            });
        }
    }

    // 修改密码失败回调
    @Override
    public void onChangePwFail() {

    }

    // 后台调取登录接口操作成功回调
    @Override
    public void onLoginSuccess(User user) {
        // An unverified user is sent to the real-name screen when the config requires it, without
        // finishing the activity. Otherwise the activity finishes and the game gets a refresh
        // callback if a user was stored before the reset, or a login callback if not.
        if (!user.isReal() && ConfigsHelper.getInstance().isMustRealName()) {     // 是否需要实名认证
            RealNameFrag.clearOtherFragThenShow(activity);
        } else {
            activity.finishActNormal();
            if (preResetPwUser != null) {
                CallbackGameManager.onAccountInfoRefresh(user);
            } else {
                CallbackGameManager.onLogin(user);
            }
        }
    }

    @Override
    public void callBackToGame(User user) {
        // A null user is routed to onChangePwFail; a non-null user does nothing here.
        if (user == null) {
            onChangePwFail();
        }
    }


    // 点击获取验证码按钮
    private void getVerifyCode() {
        // Applies the same network, empty and phone-format checks as phoneChangePw before asking
        // for an SMS code with +86.
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        String account = edt_mts_account.getText().toString();
        if (StringU.isNullOrEmpty(account)) {
            setTextViewWarning(R.string.mts_please_input_phone);
        } else if (!StringU.isPhone(account)) {
            setTextViewWarning(R.string.mts_phone_error);
        } else {
            clearTextViewWarning();
            resetPwP.getVerifyCode(account, "+86");
        }
    }

    // 后台调登录接口
    private void backgroundLogin() {
        // Repeats the phone and empty-password checks, but not the password format check, before
        // logging in. Any failure shows a warning and no login request is sent.
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();
        if (StringU.isNullOrEmpty(account)) {
            setTextViewWarning(R.string.mts_please_input_phone);
        } else if (!StringU.isPhone(account)) {
            setTextViewWarning(R.string.mts_phone_error);
        } else if (StringU.isNullOrEmpty(pw)) {
            setTextViewWarning(R.string.mts_please_input_pw);
        } else {
            clearTextViewWarning();
            loginP.phoneLogin(account, "+86", pw);
        }
    }

    private void clearTextViewWarning() {
        tv_mts_warning.setText("");
    }

    private void setTextViewWarning(int strId) {
        tv_mts_warning.setText(strId);
    }

    /**
     * An overload for raw text instead of a string resource id.
     */
    private void setTextViewWarning(String str) {
        tv_mts_warning.setText(str);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops onTick from writing to the button after destruction, and a
        // notice dialog that is still showing is dismissed.
        super.onDestroy();
        cancelGetVerifyTimer();
        clearNoticeDialog();
    }

    private void clearNoticeDialog() {
        // The reference is cleared only when the dialog is showing; a dialog that is not showing
        // keeps its reference.
        if (restPwEmailNoticeDialog != null && restPwEmailNoticeDialog.isShowing()) {
            restPwEmailNoticeDialog.dismiss();
            restPwEmailNoticeDialog = null;
        }
    }

    /**
     * Created lazily on the first email success and reused afterwards.
     */
    private RestPwEmailNoticeDialog getNoticeDialog() {
        if (restPwEmailNoticeDialog == null) {
            restPwEmailNoticeDialog = new RestPwEmailNoticeDialog(activity);
        }
        return restPwEmailNoticeDialog;
    }
}
