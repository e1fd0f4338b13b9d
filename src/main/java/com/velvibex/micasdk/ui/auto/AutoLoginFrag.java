/*
 * Hosts the auto-login step: loadData starts AutoLoginP, which reports back through the
 * IAutoLoginView methods. A successful login either returns the user to the game or detours to
 * real-name verification. A missing user sends the flow to the login screen, and a closed game
 * service just finishes the activity.
 */
package com.velvibex.micasdk.ui.auto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseBindPFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.enums.RealNameType;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.micasdk.ui.login.LoginFrag;
import com.velvibex.micasdk.ui.realname.RealNameFrag;

public class AutoLoginFrag extends BaseBindPFragment implements IAutoLoginView {
    private AutoLoginP autoLoginP;

    @NonNull
    public static AutoLoginFrag newInstance(@NonNull BaseActivity activity) {
        // Reuses a fragment tagged with the class's canonical name only while its view exists;
        // otherwise a new instance is made.
        AutoLoginFrag thisFrag = (AutoLoginFrag) activity.getSupportFragmentManager().findFragmentByTag(AutoLoginFrag.class.getCanonicalName());
        if (thisFrag == null || thisFrag.rootView == null) {
            thisFrag = new AutoLoginFrag();
        }
        return thisFrag;
    }

    @Override
    public BasePresenter initPresenter() {
        // The field is set only here, so loadData relies on initPresenter having run first.
        autoLoginP = new AutoLoginP();
        return autoLoginP;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_auto_login_frag;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setViewsEvent() {

    }

    @Override
    protected void loadData() {
        autoLoginP.load();
    }

    @Override
    public void onLoginSuccess(@NonNull User user) {
        // Real-name verification is needed only for a non-guest, unverified user when
        // ConfigsHelper marks it as mandatory. Every other case goes straight to the game.
        if (user.isGuest() || user.isReal() || !ConfigsHelper.getInstance().isMustRealName()) {
            callBackToGame(user);
        } else {
            RealNameFrag.clearOtherFragThenShow(activity, RealNameType.LOGIN);
        }
    }

    @Override
    public void callBackToGame(@Nullable User user) {
        if (user != null) {
            // Reports LOGIN_SUCCESS with the user data to the game's callback, then closes the SDK
            // activity.
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
            activity.finishActNormal();
        } else {
            LoginFrag.clearOtherFragThenShow(activity);
        }
    }

    @Override
    public void onGameServiceClosed() {
        activity.finishActNormal();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
