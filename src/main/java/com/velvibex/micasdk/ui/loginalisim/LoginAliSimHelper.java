/*
 * Runs a one-tap phone-number login through PhoneNumberAuthHelper and trades the carrier token for
 * a user from the SDK's own account server. The class is a process-wide singleton. init checks
 * whether the environment supports one-tap login and, on a device with no saved account,
 * pre-fetches the number. login then configures the authorization page, registers token and click
 * listeners and requests the token, while a delayed loading dialog covers the wait. Listener
 * results are re-posted to SdkStatics.mainHandler, so flags and dialogs are touched on that
 * handler's thread. Outcomes reach the caller only through the OnCallback from the latest login
 * call, and the host must forward onStop so the page closes when it leaves the screen, except
 * right after a protocol tap.
 */
package com.velvibex.micasdk.ui.loginalisim;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.ApiClientAccount;
import com.velvibex.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.micasdk.ui.closeaccount.CancelCloseAccountHelper;
import com.velvibex.micasdk.ui.privacy.ProtocolU;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【阿里云一键登录】
 */
public class LoginAliSimHelper {

    /**
     * Replaced on each login call. Every outcome (success, both failure kinds, switch to other
     * login, page shown) goes to whichever callback was passed last, and a null callback drops
     * them.
     */
    private OnCallback mOnCallback;

    /**
     * 是否支持一键登录
     */
    private boolean isAliSimLoginSupported = false;

    /**
     * 是否 点击了隐私协议，为了避免 点击 隐私协议时触发 【quitLoginPage】
     */
    private boolean isClickPrivicy = false;

    /**
     * 为true 时 loading 已被 dismiss，延迟显示时不再展示
     */
    private boolean isNotNeedLoadingDialogAlready = false;

    /**
     * Created lazily by the first init that succeeds and reused afterwards. login installs its own
     * auth listener before requesting a token, and the success and failure paths set that listener
     * back to null.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    /**
     * Both cached dialogs are rebuilt whenever the Activity asked for differs from the one stored
     * in loadingDialogActivity or msgDialogActivity, because an Android dialog is bound to the
     * Activity it was created with.
     */
    private LoadingDialog loadingDialog;
    private MsgDialog msgDialog;
    private Activity loadingDialogActivity;
    private Activity msgDialogActivity;

    // 预取号及拉起授权页的超时时间（毫秒）
    private static final int show_auth_ui_time_out = 5000;

    /**
     * 初始化
     */
    public void init(final Activity activity) {
        // 检测当前环境是否可以使用一键登录功能
        TokenResultListener tokenResultListener = new TokenResultListener() {
            // This onTokenSuccess answers checkEnvAvailable. Only result code 600024 marks support
            // and starts the number pre-fetch; any other code leaves isAliSimLoginSupported as it
            // was.
            @Override
            public void onTokenSuccess(String s) {

                try {
                    LogCatU.i("ali onekey checkEnvAvailable：" + s);
                    // A parse failure, or a null TokenRet that fails on getCode, lands in the
                    // catch below, which only logs, so the support flag stays unchanged.
                    TokenRet tRet = TokenRet.fromJson(s);
                    if ("600024".equals(tRet.getCode())) //判断具体的resultCode做下一步的操作
                    {
                        isAliSimLoginSupported = true;
                        // Reuses the 5000 ms timeout of the token request and passes the original
                        // Activity so the saved-user check can read UserHelper.
                        accelerateLoginPage(show_auth_ui_time_out, activity);
                    }
                } catch (Exception e) {
                    LogCatU.e("ali onekey init() -- onTokenSuccess, but Exception!!!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String aliErrorCode) {

                String s = "ali onekey onTokenFailed";
                LogCatU.i(s);

                LogCatU.d(s + "：" + aliErrorCode);

                isAliSimLoginSupported = false;
            }
        };
        // The null check keeps one helper across repeated init calls. A later init only re-applies
        // the SDK info and reruns the environment check.
        if (mPhoneNumberAuthHelper == null) {
            mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, tokenResultListener);
        }

        // If getInstance yields null the helper stays unset; login, which retries init, then
        // reports onFail.
        if (mPhoneNumberAuthHelper == null) {
            return;
        }
        // The SDK secret from SdkStatics is applied on every init, before the environment check is
        // started on the helper.
        mPhoneNumberAuthHelper.setAuthSDKInfo(SdkStatics.ali_phone_secret);
        // The argument 2 selects the login scenario, as the trailing note says. The answer arrives
        // asynchronously in tokenResultListener above.
        mPhoneNumberAuthHelper.checkEnvAvailable(2); //登录场景

    }

    /**
     * 加速获取一键登录环境 （开始）
     */
    private void accelerateLoginPage(int timeOut, Activity activity) {

        if (mPhoneNumberAuthHelper == null) {
            return;
        }

        //----------------------------------

        User lastUser = UserHelper.getInstance().getUser(activity);
        // Pre-fetching runs only when there is neither a current user with a non-empty token nor
        // any account history, as on a fresh install. A device with one history entry skips it
        // even when nobody is logged in.
        List<User> userHistories = UserHelper.getInstance().getUserList(activity);

        //----------------------------------

        if ((lastUser == null || StringU.isNullOrEmpty(lastUser.getToken()))
                && userHistories.isEmpty()) {
            //空账户状态，才应该去加速阿里一键登录环境

            mPhoneNumberAuthHelper.accelerateLoginPage(timeOut, new PreLoginResultListener() {
                @Override
                public void onTokenSuccess(final String vendor) {
                    // Pre-fetch results are only logged. login does not depend on them and
                    // requests its own token.
                    LogCatU.i("预取号成功");
                    LogCatU.d("预取号成功: " + vendor);
                }

                @Override
                public void onTokenFailed(final String vendor, final String errorMsg) {
                    LogCatU.i("预取号失败");
                    LogCatU.d("预取号失败：" + vendor + ", " + errorMsg);
                }
            });
        }

    }

    /**
     * 阿里一键登录 -- 彻底失败
     */
    private void onLoginFail() {
        // Tells the caller the one-tap path failed and leaves the alert or fallback to it.
        // onLoginFailNoNeedAlert below is used where the caller should not alert again.
        if (mOnCallback != null) {
            mOnCallback.onFail();
        }
    }

    private void onLoginFailNoNeedAlert() {
        if (mOnCallback != null) {
            mOnCallback.onFailNoNeedAlert();
        }
    }

    private void onFailAndShowCommonErrorAlert(final Activity activity) {
        // If the Activity is no longer valid this returns silently, so no failure callback fires
        // at all.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }

        String msg = activity.getString(R.string.mts_ali_sim_login_error_common_msg_text);
        // onLoginFail is tied to cancelling the message dialog, so the caller hears about the
        // failure only when that dialog is cancelled, not when it appears.
        showMsg(activity, msg, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onLoginFail();
            }
        });
    }

    /**
     * 阿里一键登录 -- 成功
     */
    private void onLoginSuccess(final Activity activity, User user) {

        // The no-password login count for this openId and then the user are saved before the page
        // closes and before the caller is notified in onSuccess.
        UserHelper.getInstance().saveAddNoPswLoginTimeCount(activity, user.getOpenId());

        UserHelper.getInstance().saveUser(activity, user);

        //关闭阿里云的一键登录页面
        if (mPhoneNumberAuthHelper != null) {
            // On the direct token path the page was already quit; this call also covers success
            // reached through onAccountClosing.
            mPhoneNumberAuthHelper.quitLoginPage();
        }

        if (mOnCallback != null) {
            mOnCallback.onSuccess(user);
        }
    }

    /**
     * 一键登录
     */
    public void login(final Activity activity, OnCallback onCallback) {

        // Stored before any check, so even the immediate network and init failures below reach
        // this callback.
        mOnCallback = onCallback;

        // With no network, login fails at once without touching the auth SDK.
        if (!NetU.isNetOK(activity)) {
            onLoginFail();
            return;
        }

        if (mPhoneNumberAuthHelper == null) {
            //再次尝试初始化阿里云一键登录
            init(activity);
        }
        // init can still leave the helper null, so failure is reported instead of requesting a
        // token.
        if (mPhoneNumberAuthHelper == null) {
            onLoginFail();
            return;
        }

        // getLoginToken 的结果回调到 TokenResultListener.onTokenSuccess 和 onTokenFailed
        TokenResultListener tokenResultListener = new TokenResultListener() {
            // Every result is re-posted to the main handler. Successive calls to this listener can
            // carry the page-shown code 600001 and later the token code 600000, and each is
            // handled by its own if-block.
            @Override
            public void onTokenSuccess(final String aliStr) {
                SdkStatics.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Dismissing first also sets the flag that stops the pending delayed
                        // loading dialog, for when the result arrives within its 800 ms delay.
                        dismissLoading();

                        try {
                            TokenRet tokenRet = TokenRet.fromJson(aliStr);

                            if ("600001".equals(tokenRet.getCode())) {
                                //唤起授权页成功

                                LogCatU.i("唤起授权页--成功");
                                LogCatU.d("唤起授权页--成功：" + aliStr);

                                if (mOnCallback != null) {
                                    // This signals only that the page is visible; the final
                                    // success or failure comes later through another callback.
                                    mOnCallback.onAliOnekeyUIShow();
                                }

                            }
                            // The listener is detached before the page closes and the server call
                            // starts, so no further result of this request reaches it.
                            if ("600000".equals(tokenRet.getCode())) {
                                //获取token成功

                                LogCatU.i("获取token--成功");
                                LogCatU.d("获取token--成功：" + aliStr);

                                String token = tokenRet.getToken();

                                if (mPhoneNumberAuthHelper != null) {
                                    mPhoneNumberAuthHelper.setAuthListener(null);
                                    mPhoneNumberAuthHelper.quitLoginPage();
                                }

                                // The carrier token is exchanged for an SDK user. From here the
                                // outcome reaches the caller through the observer in
                                // loginSDKServerWithAliToken.
                                loginSDKServerWithAliToken(activity, token);
                            }

                            LogCatU.d("onTokenSuccess" + aliStr);

                            // For code 600002 the page is closed and no callback is made.
                            if ("600002".equals(tokenRet.getCode())) {
                                quitLoginPage();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            LogCatU.e("ali onekey onTokenSuccess, but Exception!!!");

                            // Any parse or handling error shows the common error message and
                            // reports onFail once that message is cancelled.
                            onFailAndShowCommonErrorAlert(activity);
                        }
                    }
                });


            }

            @Override
            public void onTokenFailed(String aliCode) {

                String s = "唤起授权页--失败";
                LogCatU.i(s);

                LogCatU.d(s + "：" + aliCode);

                SdkStatics.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Both this helper's loading dialog and the SDK's own login loading are
                        // cleared before the code is examined.
                        dismissLoading();

                        if (mPhoneNumberAuthHelper != null) {
                            mPhoneNumberAuthHelper.hideLoginLoading();
                        }

                        try {
                            TokenRet tokenRet = TokenRet.fromJson(aliCode);
                            if (!"700000".equals(tokenRet.getCode()))//700000：点击返回按钮，不切换到其他方式登录
                            {
                                LogCatU.i("ali onekey 一键登录失败切换到其他登录方式");

                                // Any code other than 700000 reports onFail, and an unparseable
                                // string reports onFail through the catch. So exactly one failure
                                // callback is made unless the back button was pressed.
                                onLoginFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            LogCatU.e("ali onekey onTokenFailed Exception!!");

                            onLoginFail();
                        }

                        // The page is closed and the listener cleared in every case, including
                        // 700000.
                        if (mPhoneNumberAuthHelper != null) {
                            mPhoneNumberAuthHelper.quitLoginPage();
                            mPhoneNumberAuthHelper.setAuthListener(null);
                        }
                    }
                });
            }
        };
        if (mPhoneNumberAuthHelper == null) {
            onLoginFail();
            return;
        }

        // 自定义UI配置 每次拉起授权页面须重新传入要设置的AuthUIConfig对象
        AuthUIConfig authUIConfig = getCustomAuthUIConfig(activity);
        // The freshly built config is applied on every login, before the click and auth listeners
        // are set.
        mPhoneNumberAuthHelper.setAuthUIConfig(authUIConfig);

        // 授权页点击响应方法设置
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // Click events are re-posted to the main handler and handled with the Activity
                // that was passed to login.
                SdkStatics.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAliUIClick(code, context, jsonObj, activity);
                    }
                });
            }
        });

        // The listener is set before getLoginToken so the page-shown code and later codes arrive
        // at it. 5000 ms is the timeout passed for the request.
        mPhoneNumberAuthHelper.setAuthListener(tokenResultListener);
        mPhoneNumberAuthHelper.getLoginToken(activity, show_auth_ui_time_out);

//------------------------------------------------------------------------------------------------
        //显示loading

        showLoading(activity, 800);
    }

    /**
     * 阿里一键登录的授权页面
     */
    private AuthUIConfig getCustomAuthUIConfig(Context context) {

        // Sensor landscape is the default. On API 26 exactly, the page instead takes the
        // orientation of the activity behind it.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { //安卓8.0需要特殊处理
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }

        // The privacy box starts unchecked, and the login button's own toast is hidden, so
        // onAliUIClick shows its own notice when code 700002 arrives unchecked. Protocol links
        // open the Activity registered for the fullScreenWebView action.
        AuthUIConfig config = new AuthUIConfig.Builder()

                //---------------------------------------------------------------------------------

                .setDialogWidth(416)
                .setDialogHeight(255)
                .setTapAuthPageMaskClosePage(false)  //点击遮罩不关闭授权页

                //---------------------------------------------------------------------------------

                .setScreenOrientation(screenOrientation)

                .setPageBackgroundDrawable(context.getResources().getDrawable(R.drawable.mts_bg_base_02_no_shadow))

                .setNumFieldOffsetY(8)

                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)

                .setNumberSizeDp(28)
                .setNumberColor(context.getResources().getColor(R.color.mts_white_FFF))

                .setSloganOffsetY(37)
                .setSloganTextSizeDp(13)
                .setSloganText(context.getResources().getString(R.string.mts_ali_sim_slogan_text))
                .setSloganTextColor(context.getResources().getColor(R.color.mts_text_dark_white_d7))

                .setPrivacyOffsetY(88)
                .setPrivacyMargin(45)
                .setPrivacyBefore(context.getResources().getString(R.string.mts_ali_sim_login_privacy_before_text))
                .setPrivacyTextSizeDp(12)
                .setPrivacyState(false)
                .setUncheckedImgDrawable(context.getResources().getDrawable(R.drawable.mts_ic_check_nor))
                .setCheckedImgDrawable(context.getResources().getDrawable(R.drawable.mts_ic_check_sel))
                .setCheckBoxHeight(17)
                .setCheckBoxWidth(17)

                //-------------------------------------------------------------------------------------------------------------------------------------------------

                .setAppPrivacyOne(context.getResources().getString(R.string.mts_user_agreement_href), ProtocolU.getAgreementProtocolUrl())
                .setAppPrivacyTwo(context.getResources().getString(R.string.mts_user_privacy_href), ProtocolU.getPrivacyProtocolUrl())
                .setAppPrivacyColor(context.getResources().getColor(R.color.mts_white_FFF),
                        context.getResources().getColor(R.color.mts_red_notice_text))

                .setPrivacyConectTexts(new String[]{context.getResources().getString(R.string.mts_caesura_sign),
                        context.getResources().getString(R.string.mts_register_agree_notice_02)})

                .setVendorPrivacyPrefix(context.getResources().getString(R.string.mts_ali_sim_privacy_prefix_symbols)) //Vendor ~ AppPrivacy; 间隔符号前缀
                .setVendorPrivacySuffix(context.getResources().getString(R.string.mts_ali_sim_privacy_suffix_symbols)) //Vendor ~ AppPrivacy; 间隔符号后缀
                .setPrivacyOperatorIndex(0)
                .setProtocolGravity(Gravity.LEFT)

                //-------------------------------------------------------------------------------------------------------------------------------------------------

                .setLogBtnToastHidden(true)

                .setLogBtnOffsetY(130)
                .setLogBtnMarginLeftAndRight(48)
                .setLogBtnHeight(34)
                .setLogBtnBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.mts_base_bg_red_btn_radius_10_selector))
                .setLogBtnText(context.getResources().getString(R.string.mts_ali_sim_login_btn_text))
                .setLogBtnTextSizeDp(12)
                .setLogBtnTextColor(context.getResources().getColor(R.color.mts_white_FFF))

                .setLogoHidden(true)
                .setSwitchAccHidden(true)
                .setNavHidden(true)
                .setNavReturnHidden(true)

                //---------------------------------------------------------------------------------

                .setDialogBottom(false)

                //---------------------------------------------------------------------------------

                .setProtocolAction("com.velvibex.micasdk.fullScreenWebView")  //点击协议时跳转的页面 Action

                .create();

        //先移除已有的AuthRegisterXmlConfig
        if (mPhoneNumberAuthHelper != null) {
            // Any registered custom layout is removed before the new one is added, because this
            // method runs on every login call.
            mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
            mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()

                    .setLayout(R.layout.mts_login_ali_sim_custom_view, new AbstractPnsViewDelegate() {
                                @Override
                                public void onViewCreated(View view) {

                                    // The close button only quits the page. The other-login link
                                    // also quits it and then tells the caller through
                                    // onClickOtherLoginType.
                                    View mTitleClose = findViewById(R.id.fl_mts_title_close);
                                    mTitleClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LogCatU.i("用户主动点击 -- 右上角关闭按钮");

                                            onCloseClick(v);
                                        }
                                    });

                                    View toOtherLoginType = findViewById(R.id.tv_mts_to_other_login_type);
                                    toOtherLoginType.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LogCatU.i("用户主动点击 -- 其他登录");

                                            onToOtherLoginTypeClick(v);
                                        }
                                    });
                                }
                            })
                    .build());

            mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        }
        return config;
    }

    /**
     * 授权页 - 各控件点击监听
     *
     * @param code     返回code
     * @param context  授权页的上下文
     * @param jsonObj  额外的信息，如 {"isChecked":true}
     */
    private void onAliUIClick(String code, Context context, String jsonObj, Activity activity) {

        //-------------------------------------------------------

        JSONObject jsonObjJson = null;
        // A null, empty or malformed extra string ends up as an empty JSONObject, so the
        // optBoolean calls below read false instead of failing.
        try {
            if (!TextUtils.isEmpty(jsonObj)) {
                jsonObjJson = new JSONObject(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObjJson == null) {
            jsonObjJson = new JSONObject();
        }

        LogCatU.d("onAliUIClick -- code = " + code + "; jsonObj = " + jsonObjJson.toString());

        //-------------------------------------------------------

        switch (code) {
            case "700000":
                LogCatU.i("点击了授权页默认返回按钮");
                break;
            case "700001":
                LogCatU.i("点击了授权页默认切换其他登录方式");
                break;
            case "700002":
                // If the extras lack isChecked it reads as false, so the agree notice toast is
                // shown.
                boolean isChecked = jsonObjJson.optBoolean("isChecked");
                if (!isChecked) {
                    LogCatU.i("点击登录但协议未勾选");
                    Toast toast = Toast.makeText(context, R.string.mts_register_agree_notice_03, Toast.LENGTH_SHORT);
                    toast.setText(R.string.mts_register_agree_notice_03);
                    toast.show();
                }
                break;
            case "700003":
                LogCatU.i("协议checkbox状态变为" + jsonObjJson.optBoolean("isChecked"));
                break;
            case "700004":
                LogCatU.i("点击协议");
                // Marks that a protocol page is opening, so the host's next onStop does not close
                // the authorization page.
                isClickPrivicy = true;
                break;
            case "700010":
                LogCatU.i("用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                break;
            case "700011":
                LogCatU.i("用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                break;
            default:
                break;
        }
    }

    /**
     * 当前页面不是可见状态 onStop()回调
     */
    public void onStop() {
        // One onStop consumes the flag: after a protocol tap the first stop is ignored and clears
        // it, and every later stop closes the page.
        if (isClickPrivicy) { //点击隐私不应该触发 quitLoginPage()
            isClickPrivicy = false;
        } else {
            quitLoginPage();
        }
    }

    /**
     * 跳过-【alisdk控件： 点击关闭按钮】
     */
    private void onCloseClick(View v) {
        quitLoginPage();
    }

    /**
     * -【alisdk控件；点击其他登录】
     */
    private void onToOtherLoginTypeClick(View v) {
        // The page is quit first; only then is the caller told to switch login type.
        quitLoginPage();

        if (mOnCallback != null) {
            mOnCallback.onClickOtherLoginType();
        }
    }

    /**
     * 退出一键登录授权页面
     */
    private void quitLoginPage() {
        LogCatU.i("quitLoginPage()");
        // With no helper, the call only logs.
        if (mPhoneNumberAuthHelper != null) {
            LogCatU.i("quitLoginPage done");
            mPhoneNumberAuthHelper.quitLoginPage();
        }
    }

    /**
     * 用阿里token，和sdk服务端登录
     */
    private void loginSDKServerWithAliToken(final Activity activity, String token) {
        // If the Activity is no longer valid this returns without any callback, so the caller gets
        // no result for this attempt.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }

        ObserverImpl<Response<User>> observer = new ObserverImpl<Response<User>>(activity) {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);

                // The subscription is registered with InterfaceImpl under the Activity.
                InterfaceImpl.getInstance().addDisposable(d, activity);
            }

            @Override
            protected void onResSuccess(Response<User> res) {
                final User user = res.getData();
                // Server success goes through onLoginSuccess, which saves the user, closes the
                // page and then notifies the caller.
                onLoginSuccess(activity, user);
            }

            @Override
            protected void onResFail(Response<User> res) {
                // Code 10011 marks an account that is being closed. The cancel-close flow decides,
                // and if it succeeds the returned user is logged in like a normal login.
                if (res.getCode() == 10011) {  //注销中账号的处理逻辑

                    onAccountClosing(activity, res);

                } else {

                    // Other server errors and request errors use the no-alert failure, unlike the
                    // token parse error, which shows a message.
                    onLoginFailNoNeedAlert();
                }

            }

            @Override
            protected void onReqError(Throwable ex) {

                onLoginFailNoNeedAlert();
            }
        };
        // The request sends the carrier token, and its observable delivers to the observer above.
        ApiClientAccount.getInstance().phoneQuickSimLogin(activity, token).subscribe(observer);
    }

    /**
     * 【登录业务场景】 onAccountClosing
     */
    private void onAccountClosing(final Activity activity, Response<User> res) {
        // res.getData() passes the closing account's user into the cancel flow; both its failure
        // and its error end in onLoginFailNoNeedAlert.
        CancelCloseAccountHelper.getInstance().cancelCloseProcess(activity, res.getData(),
                new CancelCloseAccountHelper.OnCallback() {
                    @Override
                    public void onSuccess(User obj) {
                        onLoginSuccess(activity, obj);
                    }

                    @Override
                    public void onFail(int resultCode, String msg) {
                        onLoginFailNoNeedAlert();
                    }

                    @Override
                    public void onError() {
                        onLoginFailNoNeedAlert();
                    }
                });
    }

    /**
     * 显示提示框
     */
    private void showMsg(final Activity activity, String msg, DialogInterface.OnCancelListener onCancelListener) {

        SdkStatics.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // The Activity is checked when the post runs, not when showMsg was called.
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }

                // Created once per activity and reused while the activity stays the same.
                // loadingDialog below follows the same rule.
                if (msgDialog == null || msgDialogActivity != activity) {
                    msgDialog = new MsgDialog(activity, R.style.CommonTransHalfDialog);
                    msgDialogActivity = activity;
                }
                // setDurationMillis(3000) is applied on every show, and the cancel listener set
                // after show replaces the one from any earlier message.
                msgDialog
                        .setDurationMillis(3000)
                        .show(msg)
                        .setOnCancelListener(onCancelListener)
                ;

            }
        });

    }

    private void showLoading(final Activity activity, long delay) {

        // login passes 800 ms, so the dialog appears only if no token result arrived within that
        // delay.
        SdkStatics.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // An earlier dismissLoading set this flag. The delayed show consumes it and stops,
                // so one early dismiss cancels one pending show.
                if (isNotNeedLoadingDialogAlready) {
                    isNotNeedLoadingDialogAlready = false;
                    return;
                }

                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }

                if (loadingDialog == null || loadingDialogActivity != activity) {
                    // The loading text is the check-network-settings string.
                    loadingDialog = new LoadingDialog(activity, R.style.CommonTransHalfDialog, activity.getString(R.string.mts_need_check_net_setting));
                    loadingDialogActivity = activity;
                }
                loadingDialog.show();
            }
        }, delay);

    }

    private void dismissLoading() {

        SdkStatics.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is set even when no dialog exists yet, which is the case that stops a
                // pending delayed show.
                isNotNeedLoadingDialogAlready = true;
                if (loadingDialog == null) {
                    return;
                }
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * 统一登录回调
     */
    public interface OnCallback {

        /**
         * 通用，登录成功
         */
        void onSuccess(User user);

        /**
         * 通用, 登录失败
         */
        void onFail();

        /**
         * 通用, 登录失败, 无需再弹提示
         */
        void onFailNoNeedAlert();

        /**
         * -【alisdk控件；点击其他登录】
         */
        void onClickOtherLoginType();


        /**
         * 一键登录授权页已拉起
         */
        void onAliOnekeyUIShow();
    }

    /**
     * INSTANCE is built when getInstance first touches SingleHolder, and Java class initialization
     * guarantees that creation happens once.
     */
    private static class SingleHolder {
        private static final LoginAliSimHelper INSTANCE = new LoginAliSimHelper();
    }

    public static LoginAliSimHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private LoginAliSimHelper() {
    }

}
