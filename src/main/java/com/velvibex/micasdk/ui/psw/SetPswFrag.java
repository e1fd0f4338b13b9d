/*
 * Screen that lets the cached user set a password or skip setting one, and then passes the login
 * result to the game. A typed password is checked locally and sent through SetPswP. On success the
 * skip-or-set flag is saved and LoginP logs in by phone with the new password; that login's
 * success finishes the activity and calls CallbackGameManager.onLogin. Skipping also finishes the
 * activity and saves the same flag, then goes through callBackToGame, which opens a pre-filled
 * login screen when no user is cached. The User read from UserHelper at each step and the isShowPw
 * flag are the state these steps share.
 */
package com.velvibex.micasdk.ui.psw;

import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseMultiplePFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.ui.FoundationActivity;
import com.velvibex.micasdk.ui.login.ILoginView;
import com.velvibex.micasdk.ui.login.LoginFrag;
import com.velvibex.micasdk.ui.login.LoginP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetPswFrag extends BaseMultiplePFragment implements ISetPswView, ILoginView {
    /**
     * A single handler on the main looper, shared by all instances, used to delay button actions
     * briefly after the keyboard is hidden.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reuses the fragment already registered under this class's canonical name when its views
     * exist, clearing its input first. Otherwise it builds a fresh one, which gets its views later
     * from initViews.
     */
    private static SetPswFrag getInstance(BaseActivity activity) {
        SetPswFrag setPswFrag = (SetPswFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(SetPswFrag.class.getCanonicalName());

        if (setPswFrag == null || setPswFrag.rootView == null) {
            setPswFrag = new SetPswFrag();
        } else {
            setPswFrag.resetUI();
        }

        return setPswFrag;
    }

    /**
     * Removes every other fragment from fragBackTool and shows this one in SDKConfig.CONTAINER_ID.
     * The background is set first, but only when the activity is a FoundationActivity. The
     * activity must not be null, because fragBackTool is read from it.
     */
    public static void clearOtherFragThenShow(BaseActivity activity) {
        if (activity != null && activity instanceof FoundationActivity) {
            FoundationActivity foundationActivity = (FoundationActivity) activity;
            foundationActivity.setBackground();
        }

        SetPswFrag setPswFrag = getInstance(activity);
        activity.fragBackTool.clear(setPswFrag);
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, setPswFrag, true);
    }

    private TextView tv_mts_warning;
    private EditText edt_mts_pw;
    private FrameLayout fl_mts_to_see_pw;
    /**
     * True while the password field shows plain text; the eye button toggles it and clearUI sets
     * it back to false.
     */
    private boolean isShowPw = false;
    private ImageView iv_mts_yes_or_no_see_pw;

    private LoginP loginP;
    private SetPswP setPswP;

    @Override
    protected int layoutRId() {
        return R.layout.mts_set_psw_frag;
    }

    @Override
    public List<BasePresenter> initPresenter() {
        setPswP = new SetPswP();
        loginP = new LoginP();
        List<BasePresenter> basePresenters = new ArrayList<>();
        basePresenters.add(setPswP);
        basePresenters.add(loginP);
        return basePresenters;
    }

    @Override
    protected void initViews() {
        FrameLayout fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        // The back button is hidden and close is shown, so the only exit from the title bar is
        // close, which skips through ignoreSetPsw.
        fl_mts_title_back.setVisibility(View.GONE);

        FrameLayout fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        fl_mts_title_close.setVisibility(View.VISIBLE);
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                ignoreSetPsw();
            }
        });

        //顯示警告
        tv_mts_warning = rootView.findViewById(R.id.tv_mts_warning);
        //设置密码
        edt_mts_pw = rootView.findViewById(R.id.edt_mts_pw);

        //查看密碼
        fl_mts_to_see_pw = rootView.findViewById(R.id.fl_mts_to_see_pw);
        iv_mts_yes_or_no_see_pw = rootView.findViewById(R.id.iv_mts_yes_or_no_see_pw);
        fl_mts_to_see_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsShowPswUI(!isShowPw);
            }
        });


        //忽略
        Button btn_mts_ignore = rootView.findViewById(R.id.btn_mts_ignore);
        btn_mts_ignore.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                //隐藏键盘
                SoftKeyboardU.hideSoftKeyboard(activity);
                // The action runs 50 ms later on the main thread, after the keyboard hide request,
                // instead of inside the same click.
                mainHandler.postDelayed(() -> ignoreSetPsw(), 50);
            }
        });

        //设置密码并且登录
        Button btn_mts_set_psw_and_login = rootView.findViewById(R.id.btn_mts_set_psw_and_login);
        btn_mts_set_psw_and_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                //隐藏键盘
                SoftKeyboardU.hideSoftKeyboard(activity);
                mainHandler.postDelayed(() -> toSetPsw(), 50);
            }
        });

        resetUI();
    }

    private void resetUI() {
        clearUI();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_to_see_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same toggle as setIsShowPswUI, written inline: the cursor position is
                // read before the transformation changes and restored afterwards.
                int selectionStart = edt_mts_pw.getSelectionStart();
                isShowPw = !isShowPw;
                iv_mts_yes_or_no_see_pw.setImageResource(isShowPw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);

                if (isShowPw) {
                    edt_mts_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //设置新的selection光标
                edt_mts_pw.setSelection(selectionStart);
            }
        });
    }

    private void setIsShowPswUI(boolean isShowPsw) {
        // Changing the transformation method rewrites the displayed text, so the cursor start is
        // saved here and put back afterwards to keep it from jumping.
        int selectionStart = edt_mts_pw.getSelectionStart();
        this.isShowPw = isShowPsw;
        iv_mts_yes_or_no_see_pw.setImageResource(isShowPsw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);
        if (isShowPw) {
            edt_mts_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        //设置新的selection光标
        edt_mts_pw.setSelection(selectionStart);
    }

    private void toSetPsw() {
        // Checks run in this order: network, empty input, then format. The first failed check
        // stops the method, and only a password that passes StringU.isPassword clears the warning
        // and reaches the server.
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        String pw = edt_mts_pw.getText().toString();
        if (StringU.isNullOrEmpty(pw)) {
            setTextViewWarning(R.string.mts_please_input_pw);
            return;
        }
        if (!StringU.isPassword(pw)) {
            setTextViewWarning(R.string.mts_pw_format_error);
            return;
        }
        clearTextViewWarning();

        User user = UserHelper.getInstance().getUser(activity);
        // With no cached user, the token stays an empty string and the request is still sent.
        String ucAccountToken = "";
        if (user != null) {
            ucAccountToken = user.getUcAccountToken();
        }
        setPswP.setPsw(ucAccountToken, pw);
    }

    private void ignoreSetPsw() {
        // The activity is finished before the flag is saved and the callback runs. The flag is
        // keyed by the user's openId, so it is written only when a cached user exists.
        activity.finishActNormal();
        User user = UserHelper.getInstance().getUser(activity);
        if (user != null) {
            //这里在sharePf保存用户已经跳过设置密码设置了用户
            UserHelper.getInstance().saveSkipOrHadSettedPsw(activity, user.getOpenId());
        }
        callBackToGame(user);
    }

    @Override
    public void onSetPswSuccess(String psw) {
        activity.getMsgDialog().show(getString(R.string.mts_set_psw_suc));
        User user = UserHelper.getInstance().getUser(activity);
        String phone = "";
        if (user != null) {
            phone = user.getPhoneNum();
            //这里在sharePf保存用户已经跳过设置密码设置了用户
            UserHelper.getInstance().saveSkipOrHadSettedPsw(activity, user.getOpenId());
        }
        // With no cached user, phone stays empty and the login is still attempted, with the fixed
        // prefix shown here.
        loginP.phoneLogin(phone, "+86", psw);
    }

    @Override
    public void onSetPswFail() {
    }

    @Override
    public void onLoginSuccess(User user) {
        activity.finishActNormal();
        callBackToGame(user);
    }

    @Override
    public void callBackToGame(User user) {
        if (user != null) {
            CallbackGameManager.onLogin(user);
        } else {
            User cacheUser = UserHelper.getInstance().getUser(activity);
            String account = "";
            if (cacheUser != null) {
                account = cacheUser.getPhoneNum();
            }
            String psw = edt_mts_pw.getText().toString();
            HashMap<LoginFrag.PswLoginParamKeys, String> hashMap = new HashMap<LoginFrag.PswLoginParamKeys, String>();

            hashMap.put(LoginFrag.PswLoginParamKeys.ACCOUNT_NAME, account);
            hashMap.put(LoginFrag.PswLoginParamKeys.PSW, psw);

            LoginFrag.clearOtherFragThenShow(activity, hashMap);
        }
    }

    @Override
    public void onDetach() {
        // Empties the field and hides the password before detaching, so stale input is not left in
        // the views.
        clearUI();
        super.onDetach();
    }

    private void clearUI() {
        if (edt_mts_pw != null) {
            edt_mts_pw.setText("");
        }

        if (iv_mts_yes_or_no_see_pw != null) {
            // Goes through setIsShowPswUI so that the icon, the transformation and the isShowPw
            // flag are reset together.
            setIsShowPswUI(false);
        }

        clearTextViewWarning();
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
}
