/*
 * Phone-or-email password login screen: it reads an account and password, checks them locally, and
 * hands them to LoginP, which reports back through onLoginSuccess or callBackToGame. getInstance
 * reuses a fragment already in the fragment manager and stores the launch params as arguments.
 * initViews binds the views and applies those params through resetUI, which also runs at once on a
 * reused fragment whose views already exist. The consent flag and the warning line are shared
 * state that each reset clears, and account edits clear the warning too.
 */
package com.velvibex.micasdk.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velvibex.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.micasdk.ui.FoundationActivity;
import com.velvibex.micasdk.ui.privacy.ProtocolType;
import com.velvibex.micasdk.ui.privacy.ProtocolU;
import com.velvibex.micasdk.ui.psw.ForgetPwFrag;
import com.velvibex.micasdk.ui.realname.RealNameFrag;
import com.velvibex.micasdk.ui.register.RegisterFrag;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 邮箱、手机号登录
 */

public class LoginFrag extends BaseBindPFragment implements ILoginView {

    /**
     * Shown or hidden by resetUI according to IS_PAGE_CAN_BACK.
     */
    private FrameLayout fl_mts_title_back;

    private TextView tv_mts_warning;
    /**
     * Frame around the account field; its background switches to the error drawable when the
     * account is empty or fails the phone or email check.
     */
    private FrameLayout fl_mts_account_bg;
    private ImageView iv_mts_ic_account_type;
    private EditText edt_mts_account;
    private EditText edt_mts_pw;
    private FrameLayout fl_mts_to_see_pw;
    private ImageView iv_mts_yes_or_no_see_pw;
    private TextView tv_mts_to_forget_pw;
    private Button btn_mts_login;
    private TextView tv_mts_to_register;
    private ImageView iv_mts_is_agree;

    /**
     * Typed handle on the presenter made in initPresenter, used by phoneLogin and emailLogin.
     */
    private LoginP loginP;

    private boolean isShowPw = false;

    /**
     * Login is refused while this is false, and every resetUI sets it back to false, so consent
     * must be given again after each reset.
     */
    private boolean isAgreeUserPrivate = false;

    /**
     * Keys of the params map that pre-fill the form and control the back button.
     */
    public enum PswLoginParamKeys {
        ACCOUNT_NAME,
        PSW,
        IS_PAGE_CAN_BACK
    }
    /**
     * The only IS_PAGE_CAN_BACK value that keeps the back button visible; any other value, such as
     * "0", hides it.
     */
    private static final String is_page_can_back_str = "1";

    /**
     * If a fragment is found under its canonical class name and its views exist, the form is reset
     * right away; otherwise a new instance is made. Either way the params go into the arguments,
     * which initViews reads when it builds the views.
     */
    public static LoginFrag getInstance(BaseActivity activity, HashMap<PswLoginParamKeys, String> params) {
        LoginFrag frag = (LoginFrag) activity.getSupportFragmentManager().findFragmentByTag(LoginFrag.class.getCanonicalName());

        if (frag != null && frag.rootView != null) {// 已存在且视图已创建时，直接重置UI
            frag.resetUI(params);
        } else {
            frag = new LoginFrag();// 首次创建frag
        }

        Bundle bundle = new Bundle();// arguments 主要用于保存fragment实例的初始构造参数
        bundle.putSerializable(PswLoginParamKeys.class.getName(), params);
        frag.setArguments(bundle);

        return frag;
    }

    /** 清除其他所有Frag并show当前Frag */
    public static void clearOtherFragThenShow(BaseActivity activity, HashMap<PswLoginParamKeys, String> params) {
        if (activity != null && activity instanceof FoundationActivity) {
            ((FoundationActivity)activity).setBackground();
        }

        // A null map stays null, and resetUI's defaults then leave the back button visible as
        // well.
        if (params != null) {
            params.put(PswLoginParamKeys.IS_PAGE_CAN_BACK, is_page_can_back_str);
        }

        LoginFrag instance = LoginFrag.getInstance(activity, params);
        activity.fragBackTool.clear(instance);
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, instance, true);
    }

    @Override
    public BasePresenter initPresenter() {
        loginP = new LoginP();
        return loginP;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        fl_mts_title_back.setVisibility(View.VISIBLE);
        // Back uses the activity's own back handling, while close ends the whole activity through
        // finishActNormal.
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                activity.onBackPressed();
            }
        });

        FrameLayout fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        fl_mts_title_close.setVisibility(View.VISIBLE);
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                activity.finishActNormal();
            }
        });

        tv_mts_warning = rootView.findViewById(R.id.tv_mts_warning);
        iv_mts_ic_account_type = rootView.findViewById(R.id.iv_mts_ic_account_type);
        edt_mts_account = rootView.findViewById(R.id.edt_mts_account);
        edt_mts_pw = rootView.findViewById(R.id.edt_mts_pw);
        fl_mts_to_see_pw = rootView.findViewById(R.id.fl_mts_to_see_pw);
        iv_mts_yes_or_no_see_pw = rootView.findViewById(R.id.iv_mts_yes_or_no_see_pw);
        tv_mts_to_forget_pw = rootView.findViewById(R.id.tv_mts_to_forget_pw);
        btn_mts_login = rootView.findViewById(R.id.btn_mts_login);
        tv_mts_to_register = rootView.findViewById(R.id.tv_mts_to_register);
        LinearLayout ll_mts_is_agree_user_private = rootView.findViewById(R.id.ll_mts_is_agree_user_private);
        iv_mts_is_agree = rootView.findViewById(R.id.iv_mts_is_agree);
        TextView tv_mts_to_user_agreement = rootView.findViewById(R.id.tv_mts_to_user_agreement);
        TextView tv_mts_to_user_private = rootView.findViewById(R.id.tv_mts_to_user_private);
        fl_mts_account_bg = rootView.findViewById(R.id.fl_mts_account_bg);

        // Tapping anywhere on the consent row flips the flag and its checkbox icon together.
        ll_mts_is_agree_user_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAgreeUserPrivate(!isAgreeUserPrivate);
            }
        });
        tv_mts_to_user_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                ProtocolU.showToSystemBrowser(ProtocolType.AGREEMENT_PROTOCOL, getActivity());
            }
        });
        tv_mts_to_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                ProtocolU.showToSystemBrowser(ProtocolType.PRIVACY_PROTOCOL, getActivity());
            }
        });

        /* note:数据传递，要放在初始化view之后，reset才有效果  */
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable(PswLoginParamKeys.class.getName());
            if (serializable != null) {
                HashMap<PswLoginParamKeys, String> loginMap;
                // If the stored object is not a HashMap, the cast fails and the method returns
                // without calling resetUI, leaving the views as inflated.
                try {
                    loginMap = (HashMap<PswLoginParamKeys, String>) serializable;
                } catch (ClassCastException exception) {
                    exception.printStackTrace();
                    return;
                }
                resetUI(loginMap);

                return;
            }
        }
        // With no arguments or no stored map, the form starts empty and the back button is
        // visible.
        resetUI(null);
    }

    /**
     * Missing keys fall back to an empty string, and the back button stays visible unless
     * IS_PAGE_CAN_BACK is present with a value other than "1". For example, {ACCOUNT_NAME: "abc",
     * IS_PAGE_CAN_BACK: "0"} gives account "abc", an empty password and a hidden back button. It
     * also clears the warning, restores the normal account background and unticks consent.
     */
    private void resetUI(HashMap<PswLoginParamKeys, String> loginMap) {
        String account = "";
        String pw = "";
        boolean isPageCanlBack = true;
        if (loginMap != null) {
            account = loginMap.containsKey(PswLoginParamKeys.ACCOUNT_NAME) ? loginMap.get(PswLoginParamKeys.ACCOUNT_NAME) : "";
            pw = loginMap.containsKey(PswLoginParamKeys.PSW) ? loginMap.get(PswLoginParamKeys.PSW) : "";
            if (loginMap.containsKey(PswLoginParamKeys.IS_PAGE_CAN_BACK)) {
                isPageCanlBack = is_page_can_back_str.equals(loginMap.get(PswLoginParamKeys.IS_PAGE_CAN_BACK));
            }
        }
        clearTextViewWarning();
        setAccountEditUIBg(false);
        edt_mts_account.setText(account);
        edt_mts_pw.setText(pw);
        fl_mts_title_back.setVisibility(isPageCanlBack ? View.VISIBLE : View.GONE);
        setAgreeUserPrivate(false);
    }

    @Override
    protected void setViewsEvent() {
        // Any edit to the account clears an old warning and the error background, so feedback from
        // the last attempt goes away as soon as the user types; the password field has no such
        // watcher.
        edt_mts_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearTextViewWarning();
                setAccountEditUIBg(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fl_mts_to_see_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the transformation method can move the cursor, so its position is read
                // here and restored after the switch.
                int index = edt_mts_pw.getSelectionStart();
                isShowPw = !isShowPw;
                iv_mts_yes_or_no_see_pw.setImageResource(isShowPw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);

                if(isShowPw){//显示密码
                    edt_mts_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{//隐藏密码
                    edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                edt_mts_pw.setSelection(index);//设置到当前光标所在位置
            }
        });

        tv_mts_to_forget_pw.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Navigation waits for the scale animation's end callback, so the new page appears
                // only after the feedback animation finishes; register works the same way.
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, ForgetPwFrag.newInstance(activity), true);
                    }
                });
            }
        });

        tv_mts_to_register.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, RegisterFrag.newInstance(activity), true);
                    }
                });
            }
        });

        btn_mts_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The checks in phoneOrEmailLogin run 50 ms later on SdkStatics.mainHandler, not
                // inside the click.
                SoftKeyboardU.hideSoftKeyboard(activity);
                SdkStatics.mainHandler.postDelayed(() -> phoneOrEmailLogin(), 50);// 隐藏键盘后延迟执行登录
            }
        });
    }

    private void setAgreeUserPrivate(boolean isAgree) {
        isAgreeUserPrivate = isAgree;
        iv_mts_is_agree.setImageResource(isAgree ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
    }

    /**
     * Checks run in order. An empty account sets a warning and the error background. Missing
     * consent shows a 4-second dialog and leaves the warning line as it was. Otherwise any account
     * containing "@" goes to emailLogin and any other text to phoneLogin, where StringU.isPhone
     * decides whether it is valid.
     */
    private void phoneOrEmailLogin() {
        String account = edt_mts_account.getText().toString();
        if (StringU.isNullOrEmpty(account)) {
            setTextViewWarning(R.string.mts_please_input_phone_or_email);
            setAccountEditUIBg(true);
            return;
        }
        if (!isAgreeUserPrivate) {
            activity.getMsgDialog()
                    .setDurationMillis(4000)
                    .show(getString(R.string.mts_register_agree_notice_03));
            return;
        }
        if (account.contains("@")) {
            emailLogin();
        } else {
            phoneLogin();
        }
    }

    /**
     * Checks the network, then the phone format, then a non-empty password; the warning is cleared
     * and LoginP.phoneLogin called with the fixed country code "+86" only if all three pass.
     */
    private void phoneLogin() {
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        if (!StringU.isPhone(account)) {
            setTextViewWarning(R.string.mts_account_error);
            setAccountEditUIBg(true);
            return;
        }
        if (StringU.isNullOrEmpty(pw)) {
            setTextViewWarning(R.string.mts_please_input_pw);
            return;
        }
        clearTextViewWarning();
        loginP.phoneLogin(account, "+86", pw);
    }
    /**
     * Same order as phoneLogin, but the account must pass StringU.isEmail and no country code is
     * sent.
     */
    private void emailLogin() {
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        if (!StringU.isEmail(account)) {
            setTextViewWarning(R.string.mts_account_error);
            setAccountEditUIBg(true);
            return;
        }
        if (StringU.isNullOrEmpty(pw)) {
            setTextViewWarning(R.string.mts_please_input_pw);
            return;
        }
        clearTextViewWarning();
        loginP.emailLogin(account, pw);
    }

    @Override
    public void onLoginSuccess(User user) {
        if (!user.isReal() && ConfigsHelper.getInstance().isMustRealName()) {
            RealNameFrag.clearOtherFragThenShow(activity);
        } else {
            activity.finishActNormal();
            callBackToGame(user);
        }
    }
    @Override
    public void callBackToGame(User user) {
        CallbackGameManager.onLogin(user);
    }

    private void clearTextViewWarning() {
        tv_mts_warning.setText("");
    }

    private void setTextViewWarning(int strId) {
        tv_mts_warning.setText(strId);
    }

    private void setTextViewWarning(String msg) {
        tv_mts_warning.setText(msg);
    }

    /**
     * True selects the error drawable and false the normal one; resets and account edits always
     * pass false.
     */
    private void setAccountEditUIBg(boolean isError) {
        fl_mts_account_bg.setBackgroundResource(isError ? R.drawable.mts_bg_text_content_error : R.drawable.mts_bg_text_content);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
