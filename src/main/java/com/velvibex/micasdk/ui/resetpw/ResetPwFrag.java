/*
 * Fragment for resetting a password by phone number with an SMS code, or by email. newInstance
 * reuses or creates the fragment and stores type and origin in its arguments. initViews and
 * resetUIByType read those arguments and configure the form. Text watchers keep the code and
 * submit buttons enabled or disabled. The code button goes through resetPwP, and its callbacks
 * start or stop a 60-second countdown, sometimes after an image challenge. Submit validates the
 * input and calls resetPwP; on success, phone resets log in quietly through loginP and report to
 * the SDK callback, while email resets show a notice and then leave the page.
 */
package com.velvibex.micasdk.ui.resetpw;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseMultiplePFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.enums.RealNameType;
import com.velvibex.micasdk.config.enums.ResetPwFrom;
import com.velvibex.micasdk.config.enums.ResetPwType;
import com.velvibex.micasdk.custom.notify.RestPwEmailNoticeDialog;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.micasdk.ui.imgverify.ImgVerifyDialog;
import com.velvibex.micasdk.ui.login.ILoginView;
import com.velvibex.micasdk.ui.login.LoginFrag;
import com.velvibex.micasdk.ui.login.LoginP;
import com.velvibex.micasdk.ui.realname.RealNameFrag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *          重置密码页
 */
public class ResetPwFrag extends BaseMultiplePFragment implements IResetPwView, ILoginView {
    /**
     * Argument keys under which newInstance stores the reset type and entry point; initViews reads
     * them back with the same keys.
     */
    private static final String RESET_TYPE_KEY = "reset_type";
    private static final String RESET_FROM_KEY = "reset_from";

    /**
     * 60 * 1000 = 60000 ms, so after a successful send the code button is locked for sixty
     * one-second ticks.
     */
    private static final long TIMER_MILLIS_TOTAL = 60 * 1000L; //获取验证码倒计时毫秒

    private static final long TIMER_MILLIS_INTERVAL = 1000L; //倒计时频率毫秒

    /**
     * resetPwP sends codes and submits the password change; its results come back through the
     * IResetPwView callbacks in this class.
     */
    private ResetPwP resetPwP;
    private LoginP loginP; //修改密码成功后后台默默偷偷没感觉自动登录使用

    /**
     * Built lazily on the first image challenge and then reused; its success callback is set again
     * before each show.
     */
    private ImgVerifyDialog imgVerifyDialog; //图片验证

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_warning;

    private ImageView iv_mts_ic_reset_type;
    private EditText edt_mts_account;

    private LinearLayout ll_mts_verify_code;
    private EditText edt_mts_verify_code;
    private Button btn_mts_get_verify_code;
    /**
     * At most one live countdown; cancelGetVerifyTimer nulls this field so a new timer can start
     * cleanly.
     */
    private CodeCountDownTimer timer;

    private EditText edt_mts_pw;
    private FrameLayout fl_mts_to_see_pw;
    private ImageView iv_mts_yes_or_no_see_pw;

    private Button btn_mts_reset;

    /**
     * Defaults until resetUIByType overwrites them from the arguments; every type-dependent branch
     * reads these fields.
     */
    private ResetPwType resetPwType = ResetPwType.PHONE;
    private ResetPwFrom resetPwFrom=ResetPwFrom.OTHERS;

    /**
     * Whether the password field currently shows plain text; flipped by the eye button.
     */
    private boolean isShowPw = false;

    /**
     * Stored user read in initViews; onLoginSuccess uses its presence to pick between
     * refresh/switch events and a plain login-success event.
     */
    private User preResetPwUser = null;

    private String phoneResume = ""; //隐藏切换时切记本次输入
    private String verifyResume = "";
    private String emailResume = "";

    /**
     * Created on demand by getNoticeDialog and dismissed in onDestroy through clearNoticeDialog.
     */
    private RestPwEmailNoticeDialog restPwEmailNoticeDialog;

    @NonNull
    public static ResetPwFrag newInstance(@NonNull BaseActivity activity, @NonNull ResetPwType resetPwType ,@NonNull ResetPwFrom resetPwFrom) {
        // An instance found under the canonical class name tag is reused only if its rootView
        // exists, because resetUIByType writes to views that a never-inflated instance does not
        // have.
        ResetPwFrag resetPwFrag = (ResetPwFrag) activity.getSupportFragmentManager().findFragmentByTag(ResetPwFrag.class.getCanonicalName());
        if (resetPwFrag == null || resetPwFrag.rootView == null) {
            resetPwFrag = new ResetPwFrag();
        } else {
            // A reused fragment does not run initViews again, so its UI is switched to the new
            // type directly here.
            resetPwFrag.resetUIByType(resetPwType,resetPwFrom);
        }
        // Arguments are replaced in both cases, so any later initViews reads the latest type and
        // origin.
        Bundle bundle = new Bundle();
        bundle.putSerializable(RESET_TYPE_KEY, resetPwType);
        bundle.putSerializable(RESET_FROM_KEY,resetPwFrom );
        resetPwFrag.setArguments(bundle);
        return resetPwFrag;
    }

    @Override
    public List<BasePresenter> initPresenter() {
        // Both presenters are created here and returned together; the fields keep direct
        // references for the calls made later in this class.
        resetPwP = new ResetPwP();
        loginP=new LoginP();

        List<BasePresenter> basePresenterList = new ArrayList<>();
        basePresenterList.add(resetPwP);
        basePresenterList.add(loginP);
        return basePresenterList;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_reset_pw_frag;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, the account text is saved under the active type, and for phone the code too. On
        // show, they are restored, and the password is emptied rather than restored.
        if (hidden) {
            if (resetPwType == ResetPwType.PHONE) {
                phoneResume = edt_mts_account.getText().toString();
                verifyResume = edt_mts_verify_code.getText().toString();
            } else {
                emailResume = edt_mts_account.getText().toString();
            }
        } else {
            if (resetPwType == ResetPwType.PHONE) {
                edt_mts_account.setText(phoneResume);
                edt_mts_verify_code.setText(verifyResume);
            } else {
                edt_mts_account.setText(emailResume);
            }
            edt_mts_pw.setText("");
        }
        // Cleared on both hide and show so an old validation message does not reappear.
        clearTextViewWarning();
    }

    @Override
    protected void loadData() { }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_warning = rootView.findViewById(R.id.tv_mts_warning);

        iv_mts_ic_reset_type = rootView.findViewById(R.id.iv_mts_ic_reset_type);
        edt_mts_account = rootView.findViewById(R.id.edt_mts_account);

        ll_mts_verify_code = rootView.findViewById(R.id.ll_mts_verify_code);
        edt_mts_verify_code = rootView.findViewById(R.id.edt_mts_verify_code);
        btn_mts_get_verify_code = rootView.findViewById(R.id.btn_mts_get_verify_code);

        edt_mts_pw = rootView.findViewById(R.id.edt_mts_pw);
        fl_mts_to_see_pw = rootView.findViewById(R.id.fl_mts_to_see_pw);
        iv_mts_yes_or_no_see_pw = rootView.findViewById(R.id.iv_mts_yes_or_no_see_pw);

        btn_mts_reset = rootView.findViewById(R.id.btn_mts_reset);

        fl_mts_title_back.setVisibility(View.VISIBLE);
        tv_mts_title_name.setText(R.string.mts_reset_pw);

        // Relies on the arguments that newInstance always sets.
        Serializable resetTypeSerial = getArguments().getSerializable(RESET_TYPE_KEY);
        Serializable resetFromSerial = getArguments().getSerializable(RESET_FROM_KEY);

        ResetPwType resetPwType = ResetPwType.PHONE;
        ResetPwFrom resetPwFrom = ResetPwFrom.OTHERS;

        // The origin is read from the arguments only when a type was stored; otherwise the pair
        // stays PHONE and OTHERS.
        if (resetTypeSerial != null) {
            resetPwType = (ResetPwType) resetTypeSerial;
            resetPwFrom = (ResetPwFrom) resetFromSerial;
        }

        // Must run after every view above is found, since it writes to them.
        resetUIByType(resetPwType,resetPwFrom);

        // This runs after resetUIByType. When a user is stored, its phone number or email replaces
        // the account text that resetUIByType filled in.
        preResetPwUser = UserHelper.getInstance().getUser(activity);
        if (preResetPwUser != null) {
            if (resetPwType == ResetPwType.PHONE) {
                edt_mts_account.setText(preResetPwUser.getPhoneNum());
            } else {
                edt_mts_account.setText(preResetPwUser.getEmail());
            }
        }
    }

    private boolean isPhoneType() {
        return resetPwType == ResetPwType.PHONE;
    }

    /**
     * Switches every type-dependent part of the form: icon, visibility of the code row, button
     * label, hint and keyboard. For example, EMAIL hides the code row and uses a text
     * email-address input type, while PHONE shows the row with a number keyboard. Opening from
     * USER_CENTER disables the account field, so the prefilled account cannot be edited. It is
     * called from initViews and, for a reused instance, from newInstance.
     */
    public void resetUIByType(ResetPwType resetPwType,ResetPwFrom resetPwFrom) {
        this.resetPwType = resetPwType;
        this.resetPwFrom=resetPwFrom;

        iv_mts_ic_reset_type.setImageResource(isPhoneType() ? R.drawable.mts_ic_phone : R.drawable.mts_ic_email);

        //仅限手机类型才显示验证码
        ll_mts_verify_code.setVisibility(isPhoneType() ? View.VISIBLE : View.GONE);

        btn_mts_reset.setText(isPhoneType() ? R.string.mts_reset_pw : R.string.mts_reset_pw_send_email);
        edt_mts_account.setHint(isPhoneType() ? R.string.mts_edit_account_phone_hint : R.string.mts_edit_account_email_hint);
        edt_mts_account.setInputType(isPhoneType() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        if(this.resetPwFrom==ResetPwFrom.USER_CENTER){
            edt_mts_account.setEnabled(false);
        }else {
            edt_mts_account.setEnabled(true);
        }
        
        // If the stored user has a non-empty account, it is prefilled and the code button state is
        // refreshed at once instead of waiting for typing.
        User user=UserHelper.getInstance().getUser(activity);
        if(user!=null){
            String account=user.getAccount();
            if(StringU.isNotNullOrEmpty(account)){
                edt_mts_account.setText(account);

                //直接判断验证码图标是否可点击
                judgeGetCodeIsCanClick();
            }
        }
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

        fl_mts_to_see_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caret position is captured before swapping the transformation method and
                // restored after, so it stays where the user was typing.
                int selectionStart=edt_mts_pw.getSelectionStart();
                isShowPw = !isShowPw;
                iv_mts_yes_or_no_see_pw.setImageResource(isShowPw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);
                if (isShowPw) {
                    // HideReturnsTransformationMethod shows the characters plainly;
                    // PasswordTransformationMethod masks them.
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

        // Account edits refresh both buttons: the code button needs a non-empty account, and
        // submit needs the account as well as the other fields.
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

        // Password edits affect only the submit button.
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

        // Code edits also affect only the submit button, which needs a code in phone mode.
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

    /**
     * Solid red and clickable when the account is non-empty, outlined and unclickable when it is
     * empty. Email mode has no code row, so the method returns at once. Only emptiness is checked;
     * the phone format is checked on click in getVerifyCode.
     */
    private void judgeGetCodeIsCanClick() {
        if(resetPwType==ResetPwType.EMAIL){
            return;
        }

        String codeText=btn_mts_get_verify_code.getText().toString();
        if(codeText.contains(getString(R.string.mts_retry_get_verify))){ //已经在倒计时中就返回，省得背景重置影响
            return;
        }
        String account=edt_mts_account.getText().toString();
        if(StringU.isNotNullOrEmpty(account)){
            btn_mts_get_verify_code.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10);
            btn_mts_get_verify_code.setClickable(true);
        }else {
            btn_mts_get_verify_code.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_frame);
            btn_mts_get_verify_code.setClickable(false);
        }
    }

    /**
     * Example: in phone mode with account and password filled but the code empty, the button stays
     * gray and unclickable; the same input in email mode turns red and clickable. Formats are not
     * checked here but on click.
     */
    private void judgeSubmitIsCanClick(){
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();
        String verify = edt_mts_verify_code.getText().toString();

        if (StringU.isNotNullOrEmpty(account) && StringU.isNotNullOrEmpty(pw)) { //两个输入框至少不为空
            //手机账号类型要判断验证码是否为空
            if(resetPwType==ResetPwType.PHONE && StringU.isNullOrEmpty(verify)){
                //重置按钮不能点
                btn_mts_reset.setBackgroundResource(R.drawable.mts_bg_gray_btn_radius_10);
                btn_mts_reset.setClickable(false);
            }else{
                //重置按钮可以点
                btn_mts_reset.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10);
                btn_mts_reset.setClickable(true);
            }
        } else {
            //重置按钮不能点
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
     * The checks run in order and stop at the first failure, each writing one warning: network,
     * empty phone, phone format, empty password, password format, empty code. Only when all pass
     * is the warning cleared and the request sent with a fixed area code.
     */
    private void phoneChangePw() {

        if(!NetU.isNetOK(activity)){
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        String phoneAccount = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();
        String verifyCode = edt_mts_verify_code.getText().toString();

        if (StringU.isNullOrEmpty(phoneAccount)) {
            setTextViewWarning(R.string.mts_please_input_phone);
            return;
        }
        if(!StringU.isPhone(phoneAccount)){
            setTextViewWarning(R.string.mts_phone_error);
            return;
        }
        if (StringU.isNullOrEmpty(password)) {
            setTextViewWarning(R.string.mts_please_input_pw);
            return;
        }
        if(!StringU.isPassword(password)){
            setTextViewWarning(R.string.mts_pw_format_error);
            return;
        }

        if (StringU.isNullOrEmpty(verifyCode)) {
            setTextViewWarning(R.string.mts_please_input_verify_code);
            return;
        }

        clearTextViewWarning();

        resetPwP.phoneChangePassword(phoneAccount, "+86", password, verifyCode);
    }

    /**
     * There is no separate empty check for the account; StringU.isEmail alone decides, and a
     * failure shows the email error. No code is required for this path.
     */
    private void emailChangePw() {
        if(!NetU.isNetOK(activity)){
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        String emailAccount = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        if (!StringU.isEmail(emailAccount)) {
            setTextViewWarning(R.string.mts_email_error);
            return;
        }

        if (StringU.isNullOrEmpty(password)) {
            setTextViewWarning(R.string.mts_please_input_pw);
            return;
        }
        if(!StringU.isPassword(password)){
            setTextViewWarning(R.string.mts_pw_format_error);
            return;
        }

        clearTextViewWarning();

        resetPwP.emailChangePassword(emailAccount, password);
    }

    @Override
    public void onSmsVerifyFail() {
        stopCountDownTimerAndDisableBtn();
    }

    @Override
    public void onNeedShowImgVerify(ImgVerifyData imgVerifyData) {
        if (!ActivityU.isActivityValid(getActivity())) {
            //hint: 生命周期判断，接口访问太耗时，可能弹出窗体时页面已销毁。
            return;
        }
        // A null challenge is reported as a service error and no dialog opens.
        if (imgVerifyData == null) {
            activity.getMsgDialog().show(getResources().getString(R.string.mts_service_error));
            return;
        }
        //设置参数
        imgVerifyData.setPhoneNumber(edt_mts_account.getText().toString());
        imgVerifyData.setAreaCode("+86");
        imgVerifyData.setVerifyType(2);

        // The dialog is built once, but the callback is set on every call, so passing the
        // challenge always leads into onSmsVerifySuccess and the countdown.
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
    public void onSmsVerifySuccess() {
        startCountDownTimerAndDisableBtn();
    }

    /**
     * 开始get验证码读秒功能
     */
    private void startCountDownTimerAndDisableBtn() {
        // Any running timer is cancelled first, so two timers never write to the button at the
        // same time.
        cancelGetVerifyTimer();
        this.timer = new CodeCountDownTimer(TIMER_MILLIS_TOTAL, TIMER_MILLIS_INTERVAL);
        timer.start();
        // Only clickability changes here; onTick replaces the label each second.
        btn_mts_get_verify_code.setClickable(false);
    }

    /**
     * 停止get验证码读秒功能
     */
    private void stopCountDownTimerAndDisableBtn() {
        cancelGetVerifyTimer();

        // The null check lets this run even when the button view was never found.
        if (btn_mts_get_verify_code != null) {
            btn_mts_get_verify_code.setText(getString(R.string.mts_get_verify_code));
            btn_mts_get_verify_code.setClickable(true);
        }
    }

    /**
     * 取消计时器
     */
    private void cancelGetVerifyTimer() {
        // Nulling the field marks that no countdown is running for the next start or for
        // onDestroy.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * 修改密码成功后使用，后台默默偷偷没感觉自动登录
     */
    private void backgroundLogin(){
        // Re-validates the account and password still in the fields before logging in; any failure
        // only writes a warning, and no login happens. It is reached only for phone resets, from
        // onChangePwSuccess.
        String phoneAccount = edt_mts_account.getText().toString();
        String password = edt_mts_pw.getText().toString();

        if (StringU.isNullOrEmpty(phoneAccount)) {
            setTextViewWarning(R.string.mts_please_input_phone);
            return;
        }
        if(!StringU.isPhone(phoneAccount)){
            setTextViewWarning(R.string.mts_phone_error);
            return;
        }
        if (StringU.isNullOrEmpty(password)) {
            setTextViewWarning(R.string.mts_please_input_pw);
            return;
        }
        if(!StringU.isPassword(password)){
            setTextViewWarning(R.string.mts_pw_format_error);
            return;
        }
        clearTextViewWarning();

        // Same fixed area code as the reset request; the outcome arrives through the ILoginView
        // methods below.
        loginP.phoneLogin(phoneAccount,"+86",password);
    }

    /**
     * 修改密码成功：手机类型提示后后台自动登录，邮箱类型提示查收邮件后返回
     */
    @Override
    public void onChangePwSuccess() {
        if (isPhoneType()) {
            // Each follow-up runs in the dialog's cancel listener, so nothing happens until the
            // dialog is cancelled. The email path first checks that the activity is still valid.
            activity.getMsgDialog().setDurationMillis(3000L).show(getString(R.string.mts_reset_pw_success)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    backgroundLogin();
                }
            });
        } else {
            String emailAccount = edt_mts_account.getText().toString();
            getNoticeDialog().show(emailAccount).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (ActivityU.isActivityValid(activity)) {
                        if(resetPwFrom==ResetPwFrom.USER_CENTER){
                            activity.finishActNormal();
                        }else {
                            LoginFrag.clearOtherFragThenShow(activity);//显示登录页
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless an account switch is in progress. Then the stored pre-switch user is
     * saved back and ACCOUNT_SWITCH_FAIL is sent. callBackToGame also calls this when no user
     * comes back.
     */
    @Override
    public void onChangePwFail() {
        if(InterfaceImpl.getInstance().isAccountSwitchOperation()){ //账号切换回调
            InterfaceImpl.getInstance().saveBeforeAccountSwitchUserInSP(activity); //操作失败刷新switch的暂存用户
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.ACCOUNT_SWITCH_FAIL, CallbackDataCreateU.emptyData());
        }
    }

    @Override
    public void onLoginSuccess(@NonNull User user) {
        // When real-name verification is mandatory and the user is not verified, the real-name
        // page is shown and no callback fires. Otherwise the event depends on the user stored
        // before the reset: with one, ACCOUNT_SWITCH_SUCCESS during a switch or
        // ACCOUNT_INFO_REFRESH otherwise; without one, LOGIN_SUCCESS. The activity then finishes.
        if(!user.isReal() && ConfigsHelper.getInstance().isMustRealName()){
            RealNameFrag.clearOtherFragThenShow(activity, RealNameType.LOGIN);
        }else{
            if(preResetPwUser != null){
                if(InterfaceImpl.getInstance().isAccountSwitchOperation()){
                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.ACCOUNT_SWITCH_SUCCESS, CallbackDataCreateU.userData(user));
                }else {
                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.ACCOUNT_INFO_REFRESH, CallbackDataCreateU.userData(user));
                }
            }else{
                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
            }
            activity.finishActNormal();
        }
    }

    @Override
    public void callBackToGame(@Nullable User user) {
        if(user == null){ //登录失败或取消，有账号切换回调给个失败
            onChangePwFail();
        }
    }

    /**
     * Same network and phone checks as phoneChangePw, but without the password or code; the
     * countdown starts only once onSmsVerifySuccess is called.
     */
    private void getVerifyCode() {
        if(!NetU.isNetOK(activity)){
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        String phoneAccount = edt_mts_account.getText().toString();
        if (StringU.isNullOrEmpty(phoneAccount)) {
            setTextViewWarning(R.string.mts_please_input_phone);
            return;
        }
        if(!StringU.isPhone(phoneAccount)){
            setTextViewWarning(R.string.mts_phone_error);
            return;
        }
        clearTextViewWarning();

        resetPwP.getVerifyCode(phoneAccount, "+86");
    }

    private void clearTextViewWarning() {
        tv_mts_warning.setText("");
    }

    /**
     * Two overloads: one takes a string resource, the other raw text; both replace the single
     * warning line.
     */
    private void setTextViewWarning(@StringRes int pwFormatError) {
        tv_mts_warning.setText(pwFormatError);
    }

    private void setTextViewWarning(String s) {
        tv_mts_warning.setText(s);
    }

    /**
     * Cancelling the timer stops ticks from touching the button after destruction; the notice
     * dialog is dismissed if it is still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelGetVerifyTimer();
        clearNoticeDialog();
    }

    /**
     * Counts down from TIMER_MILLIS_TOTAL in TIMER_MILLIS_INTERVAL steps, relabelling the code
     * button on each tick and resetting it on finish.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总时间,单位为毫秒
         * @param countDownInterval 间隔时间,单位为毫秒
         */
        public CodeCountDownTimer(Long millisInFuture, Long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds by integer division: 59400 ms left shows the retry text followed by
            // (59s). The label contains the retry text while counting, which is what
            // judgeGetCodeIsCanClick checks.
            btn_mts_get_verify_code.setText(getString(R.string.mts_retry_get_verify) + "(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            // Finishing reuses the failure path to restore the label and make the button clickable
            // again.
            onSmsVerifyFail();
        }
    }

    private void clearNoticeDialog() {
        // The field is nulled only when the dialog was showing; an instance that is not showing is
        // kept.
        if(restPwEmailNoticeDialog!=null && restPwEmailNoticeDialog.isShowing()){
            restPwEmailNoticeDialog.dismiss();
            restPwEmailNoticeDialog=null;
        }
    }

    private RestPwEmailNoticeDialog getNoticeDialog() {
        // Lazily creates one dialog bound to the activity and reuses it on later successes.
        if(restPwEmailNoticeDialog==null){
            restPwEmailNoticeDialog=new RestPwEmailNoticeDialog(activity);
        }
        return restPwEmailNoticeDialog;
    }

}
