/*
 * Hosts every SDK page in one activity and picks the page to show from a FragPageEnum. Each static
 * start method either updates the fields of an already running FoundationActivity and swaps its
 * page in place, or launches a new instance with the enum and its parameters as intent extras.
 * initViews reads those extras back and calls switchStartFrag, which puts the matching fragment
 * into SDKConfig.CONTAINER_ID through fragBackTool. Back presses are handled there first, and only
 * some pages let the activity close. A kick-out listener is registered under the class name on
 * creation and removed under that name in onDestroy.
 */
package com.velvibex.micasdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.config.ActTransParamKey;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.config.enums.AttentionLoginLogoutPayLimitType;
import com.velvibex.micasdk.config.enums.PayParamsKey;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.ui.announce.AnnounceFrag;
import com.velvibex.micasdk.ui.attention.AttentionGuestLoginLogoutPayLimitFrag;
import com.velvibex.micasdk.ui.attention.AttentionNonagePayNoticeFrag;
import com.velvibex.micasdk.ui.login.LoginFrag;
import com.velvibex.micasdk.ui.login.phonesms.LoginPhoneSmsFrag;
import com.velvibex.micasdk.ui.pay.PayFrag;
import com.velvibex.micasdk.ui.psw.SetPswFrag;
import com.velvibex.micasdk.ui.realname.RealNameFrag;
import com.velvibex.micasdk.ui.realname.RealNameHadOKFrag;
import com.velvibex.micasdk.ui.switchaccount.SwitchAccountFrag;
import com.velvibex.micasdk.ui.usercenter.UserCenterFrag;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Summary：SDK 的承载界面，支持 SDK 界面的完美沉浸
 */
public class FoundationActivity extends BaseActivity {
    /**
     * Root layout whose background colour setBackground and clearBackground switch.
     */
    private LinearLayout ll_mts_sdk_act_page;
    /**
     * Page to show; written by the start methods on the in-place path or read from the intent in
     * initViews, then dispatched on by switchStartFrag.
     */
    private FragPageEnum fragPageEnum;
    /**
     * Stays null unless a pay flow supplied parameters; the PAY and NONAGE_PAY_NOTICE_FRAG cases
     * show nothing while it is null or empty.
     */
    private HashMap<PayParamsKey, String> payParams;
    /**
     * Activity 启动 Key
     */
    private static final String FRAG_ENUM_KEY = "fragEnum";
    private static final String LOGIN_PHONE_SMS_IS_SHOW_SIM_LOGIN_BTN_KEY = "login_phone_sms_is_show_sim_login_btn_key";
    private static final String PAY_PARAMS_KEY = "pay_params";

    /**
     * 显示充值界面
     *
     * @param context   context，须为当前 Activity 的实例
     * @param payParams 支付参数
     */
    public static void startShowPay(Context context, HashMap<PayParamsKey, String> payParams) {
        // When the caller is already this activity, no new activity starts; the fields are
        // overwritten and the page is swapped. Otherwise the context is cast to Activity for the
        // fade transition, so the caller must pass an Activity.
        if (context instanceof FoundationActivity) {
            FoundationActivity foundationActivity = ((FoundationActivity) context);
            foundationActivity.fragPageEnum = FragPageEnum.PAY;
            foundationActivity.payParams = payParams;
            foundationActivity.switchStartFrag();
        } else {
            Intent intent = new Intent(context, FoundationActivity.class);
            intent.putExtra(FRAG_ENUM_KEY, FragPageEnum.PAY);
            // HashMap is Serializable, so the parameters travel as a serializable extra and
            // initViews casts them back.
            intent.putExtra(PAY_PARAMS_KEY, payParams);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Only the new-activity path uses startActivityForResult with the nonage pay request code; the
     * in-place path just swaps the page and issues no request.
     */
    public static void startShowNonagePayForResult(Activity activity, HashMap<PayParamsKey, String> payParams) {
        if (activity instanceof FoundationActivity) {
            FoundationActivity foundationActivity = ((FoundationActivity) activity);
            foundationActivity.fragPageEnum = FragPageEnum.NONAGE_PAY_NOTICE_FRAG;
            foundationActivity.payParams = payParams;
            foundationActivity.switchStartFrag();
        } else {
            Intent intent = new Intent(activity, FoundationActivity.class);
            intent.putExtra(FRAG_ENUM_KEY, FragPageEnum.NONAGE_PAY_NOTICE_FRAG);
            intent.putExtra(PAY_PARAMS_KEY, payParams);
            activity.startActivityForResult(intent, ActTransParamKey.FOR_RESULT_CODE_WITH_NONAGE_PAY_NOTICE_FRAG);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * 显示登录页
     *
     * @param activity          当前 Activity
     * @param isShowSimLoginBtn 是否显示本机号码登录按钮
     */
    public static void startShowLoginPhoneSms(Activity activity, boolean isShowSimLoginBtn) {
        if (activity instanceof FoundationActivity) {
            FoundationActivity foundationActivity = ((FoundationActivity) activity);
            foundationActivity.fragPageEnum = FragPageEnum.LOGIN_PHONE_SMS;
            // The flag is set before switchStartFrag because the LOGIN_PHONE_SMS case reads it.
            foundationActivity.mIsShowSimLoginBtn = isShowSimLoginBtn;
            foundationActivity.switchStartFrag();
        } else {
            Intent intent = new Intent(activity, FoundationActivity.class);
            intent.putExtra(FRAG_ENUM_KEY, FragPageEnum.LOGIN_PHONE_SMS);
            intent.putExtra(LOGIN_PHONE_SMS_IS_SHOW_SIM_LOGIN_BTN_KEY, isShowSimLoginBtn);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * @param context        context，须为当前 Activity 的实例
     * @param startFragEnums 打开页面
     */
    public static void startShow(Context context, FragPageEnum startFragEnums) {
        if (context instanceof FoundationActivity) {
            FoundationActivity foundationActivity = ((FoundationActivity) context);
            // payParams is left untouched, so switching in place to PAY or NONAGE_PAY_NOTICE_FRAG
            // reuses whatever parameters an earlier call stored.
            foundationActivity.fragPageEnum = startFragEnums;
            foundationActivity.switchStartFrag();
        } else {
            Intent intent = new Intent(context, FoundationActivity.class);
            intent.putExtra(FRAG_ENUM_KEY, startFragEnums);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_foundation_act);

        // Registers this activity with the shared SDKActivityCache; onDestroy clears that cache's
        // entries.
        SDKActivityCache.getInstance().addActivity(this);
    }

    @Override
    public void initViews() {
        ll_mts_sdk_act_page = (LinearLayout) findViewById(R.id.ll_mts_sdk_act_page);

        fragPageEnum = (FragPageEnum) getIntent().getSerializableExtra(FRAG_ENUM_KEY);
        if (fragPageEnum == null) {
            // A launch without an enum extra falls back to the phone SMS login page.
            fragPageEnum = FragPageEnum.LOGIN_PHONE_SMS;
        }
        Serializable serializableExtra = getIntent().getSerializableExtra(PAY_PARAMS_KEY);
        if (serializableExtra != null) {
            payParams = (HashMap<PayParamsKey, String>) serializableExtra;
        }
        // Defaults to true, matching the field's initial value when the extra is absent.
        mIsShowSimLoginBtn = getIntent().getBooleanExtra(LOGIN_PHONE_SMS_IS_SHOW_SIM_LOGIN_BTN_KEY, true);
        switchStartFrag();

        // The listener is keyed by the class's canonical name, and onDestroy removes it under the
        // same key; the validity check keeps a kick-out from calling finish on an activity that is
        // no longer valid.
        InterfaceImpl.getInstance().addKickOutExecutedListener(FoundationActivity.class.getCanonicalName(), new InterfaceImpl.KickOutExecutedListener() {
            @Override
            public void onKickOuted() {
                if (ActivityU.isActivityValid(FoundationActivity.this)) {
                    FoundationActivity.this.finish();
                }
            }
        });
    }

    private boolean mIsShowSimLoginBtn = true;

    private void switchStartFrag() {
        // Resetting the background first undoes any earlier clearBackground before the new page
        // appears.
        setBackground();
        switch (fragPageEnum) {
            case ANNOUNCE:
                fragBackTool.show(SDKConfig.CONTAINER_ID, AnnounceFrag.newInstance(this), true);
                break;
            case SWITCH_ACCOUNT:
                fragBackTool.show(SDKConfig.CONTAINER_ID, SwitchAccountFrag.newInstance(this), true);
                break;
            case USER_CENTER:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserCenterFrag.newInstance(this), true);
                break;
            case NONAGE_CANT_CHARGE:
                fragBackTool.show(SDKConfig.CONTAINER_ID, AttentionGuestLoginLogoutPayLimitFrag.newInstance(FoundationActivity.this, AttentionLoginLogoutPayLimitType.NONAGE_CANT_CHARGE), true);
                break;
            case NONAGE_PAY_NOTICE_FRAG:
                if (payParams != null && !payParams.isEmpty()) {
                    // Unlike the other shown pages, this one passes false as the third argument to
                    // show.
                    fragBackTool.show(SDKConfig.CONTAINER_ID, AttentionNonagePayNoticeFrag.newInstance(FoundationActivity.this, payParams), false);
                }
                break;
            case PAY:
                if (payParams != null && !payParams.isEmpty()) {
                    String mtsPayAmount = payParams.get(PayParamsKey.PAY_AMOUNT);
                    String productId = payParams.get(PayParamsKey.PAY_PRODUCT_ID);
                    String productName = payParams.get(PayParamsKey.PAY_SUBJECT);
                    String appId = payParams.get(PayParamsKey.WX_APP_ID);
                    String partnerId = payParams.get(PayParamsKey.WX_PARTNER_ID);
                    // Amount, product id and subject are all required; if any is null or empty,
                    // for example an amount of "", an error is logged and nothing is shown.
                    if (StringU.isNullOrEmpty(mtsPayAmount) || StringU.isNullOrEmpty(productId) || StringU.isNullOrEmpty(productName)) {
                        LogU.e("some necessary pay order parameters are missing!!!");
                        return;
                    }
                    // The WeChat app id and partner id are checked second; a missing one also
                    // aborts with only a log entry.
                    if (StringU.isNullOrEmpty(appId) || StringU.isNullOrEmpty(partnerId)) {
                        LogU.e("wx pay init parameters are missing!!!");
                        return;
                    }
                    fragBackTool.show(SDKConfig.CONTAINER_ID, PayFrag.newInstance(FoundationActivity.this, payParams), true);
                }
                break;
            case REAL_NAME:
                User user = UserHelper.getInstance().getUser(this);
                // A stored user already marked as real-named sees RealNameHadOKFrag; a missing or
                // unverified user gets the real-name form instead.
                if (user != null && user.isReal()) {
                    fragBackTool.show(SDKConfig.CONTAINER_ID, RealNameHadOKFrag.newInstance(this), true);
                    break;
                }
                // 先清再显示
                RealNameFrag.clearOtherFragThenShow(FoundationActivity.this);
                break;
            case LOGIN_PHONE_SMS:
                // 先清再显示
                LoginPhoneSmsFrag.clearOtherFragThenShow(FoundationActivity.this, null, mIsShowSimLoginBtn);
                break;
            case SET_PSW:
                // 先清再显示
                SetPswFrag.clearOtherFragThenShow(FoundationActivity.this);
                break;
        }
    }

    /**
     * activity 生命周期
     */
    @Override
    protected void onResume() {
        // Hiding the bars on every resume restores immersion after the activity returns from the
        // background.
        super.onResume();
        // 界面沉浸
        StatusBarNavigationBarU.hide(this);
    }

    public void setBackground() {
        // bg
        ll_mts_sdk_act_page.setBackgroundColor(getResources().getColor(R.color.mts_bg_foundation));
    }

    public void clearBackground() {
        // 透明背景
        ll_mts_sdk_act_page.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Activity 返回
     */
    @Override
    public void onBackPressed() {
        // 关闭键盘再说
        SoftKeyboardU.hideSoftKeyboard(this);
        // Only when fragBackTool.back() returns false does the current fragment decide what
        // happens next.
        if (!fragBackTool.back()) {
            // 实名界面返回要清除用户
            if (fragBackTool.getCurrentShowFragment() instanceof RealNameFrag) {
                // Leaving the real-name form drops the stored user and returns to the login page
                // instead of closing.
                UserHelper.getInstance().clearUser(this);
                LoginFrag.clearOtherFragThenShow(this, null);
            }
            // 除公告、未成年支付提示和设置密码页外，其余页面返回时关闭界面
            else if (fragBackTool.getCurrentShowFragment() instanceof AnnounceFrag) {
                // don't exit
            } else if (fragBackTool.getCurrentShowFragment() instanceof AttentionNonagePayNoticeFrag) {
                // don't exit
            } else if (fragBackTool.getCurrentShowFragment() instanceof SetPswFrag) {
                // don't exit
            } else {
                // Any other page closes the activity.
                onBackPressedNormal();
            }
        }
    }

    private void onBackPressedNormal() {
        // The fragment records are cleared before the default back handling runs.
        fragBackTool.clear();
        super.onBackPressed();
    }

    /**
     * 关闭时使用淡入淡出动画
     */
    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one after a kick-out, so each close uses the fade
        // animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 释放资源并移除踢下线监听
     */
    @Override
    protected void onDestroy() {
        // The activity cache is cleared before super.onDestroy, then the interface is released and
        // the kick-out listener removed.
        SDKActivityCache.getInstance().clearWrActivities();
        super.onDestroy();
        InterfaceImpl.getInstance().onDestroyRelease(this);
        InterfaceImpl.getInstance().removeKickOutExecutedListener(FoundationActivity.class.getCanonicalName());
    }
}
