/*
 * Shows a phone-number form that checks the number and the agreement checkbox, then asks
 * LoginPhoneSmsP to send a login code. The presenter answers through the ILoginPhoneSmsView
 * callbacks. On success the flow moves to InputSmsLoginFrag with the typed number. A request for
 * image verification opens ImgVerifyDialog, and passing it leads to the same screen. The arguments
 * carry a prefilled number and whether the SIM login row is shown; resetUI applies them whether
 * the views are new or an existing instance is reused. Other controls switch to password login,
 * open the agreement pages, or start LoginAliSimHelper's SIM login, which continues on the game
 * activity.
 */
package com.velvibex.micasdk.ui.login.phonesms;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseBindPFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.micasdk.custom.views.EditTextWithFilterSpace;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.micasdk.ui.FoundationActivity;
import com.velvibex.micasdk.ui.FragPageEnum;
import com.velvibex.micasdk.ui.imgverify.ImgVerifyDialog;
import com.velvibex.micasdk.ui.login.LoginFrag;
import com.velvibex.micasdk.ui.login.inputsms.InputSmsLoginFrag;
import com.velvibex.micasdk.ui.loginalisim.LoginAliSimHelper;
import com.velvibex.micasdk.ui.privacy.ProtocolType;
import com.velvibex.micasdk.ui.privacy.ProtocolU;

import java.util.HashMap;

public class LoginPhoneSmsFrag extends BaseBindPFragment implements ILoginPhoneSmsView{

    /**
     * Bundle keys for the prefilled number and the SIM row flag, written in newInstance and read
     * back in initViews.
     */
    private static final String PHONE_NUM_KEY = "phone_num_key";
    private static final String IS_SHOW_SIM_LOGIN_BTN_KEY = "is_show_sim_login_btn_key";

    private TextView tv_mts_warning;
    private LinearLayout ll_mts_to_local_phone_login;
    private EditTextWithFilterSpace edt_mts_phone_num;
    private ImageView iv_mts_is_agree;
    private RelativeLayout rl_mts_account_bg;
    /**
     * Mirrors the checkbox; phoneNumLogin will not request a code while this is false, and every
     * resetUI sets it back to false.
     */
    private boolean isAgreeUserPrivate = false;
    private LoginPhoneSmsP loginPhoneSmsP;
    /**
     * Created on the first image-verification request and reused after that; its callback is
     * replaced on each request.
     */
    private ImgVerifyDialog imgVerifyDialog;

    /**
     * Builds or reuses the fragment, clears fragBackTool's stack with it, then shows it in the SDK
     * container. The FoundationActivity check tolerates null, but context is used right after, so
     * callers must pass a live activity.
     */
    public static void clearOtherFragThenShow(BaseActivity context,String phoneNum,boolean isShowSimLoginBtn) {
        if (context != null && context instanceof FoundationActivity){
            ((FoundationActivity)context).setBackground();
        }
        LoginPhoneSmsFrag fragment = LoginPhoneSmsFrag.newInstance(context,phoneNum,isShowSimLoginBtn);
        context.fragBackTool.clear(fragment);
        context.fragBackTool.show(SDKConfig.CONTAINER_ID,
                fragment, true);
    }

    /**
     * Looks up an existing instance by its canonical class name as tag. If that instance still has
     * a rootView, it is reset in place so its views show the new values at once; otherwise a new
     * fragment is made and initViews applies the arguments when its views are built. A null number
     * is turned into an empty string first.
     */
    private static LoginPhoneSmsFrag newInstance(BaseActivity context,String phoneNum,boolean isShowSimLoginBtn) {
        phoneNum = phoneNum == null?"":phoneNum;
        LoginPhoneSmsFrag fragment = (LoginPhoneSmsFrag) context.getSupportFragmentManager().findFragmentByTag(LoginPhoneSmsFrag.class.getCanonicalName());
        if (fragment == null || fragment.rootView == null){
            fragment = new LoginPhoneSmsFrag();
        }else{
            fragment.resetUI(phoneNum,isShowSimLoginBtn);
        }
        // These arguments are what initViews reads to fill the form.
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUM_KEY, phoneNum);
        bundle.putBoolean(IS_SHOW_SIM_LOGIN_BTN_KEY, isShowSimLoginBtn);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps a typed reference so that phoneNumLogin can call sendPhoneLoginSms directly; the base
     * class gets the same instance.
     */
    @Override
    public BasePresenter initPresenter() {
        loginPhoneSmsP = new LoginPhoneSmsP();
        return loginPhoneSmsP;
    }


    @Override
    protected int layoutRId() {
        return R.layout.mts_login_phone_sms_frag;
    }

    @Override
    protected void initViews() {
        // This screen offers no back step, so the only title action is close, which ends the
        // activity through finishActNormal.
        FrameLayout ll_mts_title_back = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_back);
        ll_mts_title_back.setVisibility(View.GONE);
        FrameLayout ll_mts_title_close = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_close);
        ll_mts_title_close.setVisibility(View.VISIBLE);
        ll_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.finishActNormal();
            }
        });
        tv_mts_warning = (TextView) rootView.findViewById(R.id.tv_mts_warning);
        ll_mts_to_local_phone_login = (LinearLayout) rootView.findViewById(R.id.ll_mts_to_local_phone_login);
        TextView tv_mts_to_local_phone_login = (TextView) rootView.findViewById(R.id.tv_mts_to_local_phone_login);
        edt_mts_phone_num = (EditTextWithFilterSpace) rootView.findViewById(R.id.edt_mts_phone_num);
        LinearLayout ll_mts_is_agree_user_private = (LinearLayout) rootView.findViewById(R.id.ll_mts_is_agree_user_private);
        iv_mts_is_agree = (ImageView) rootView.findViewById(R.id.iv_mts_is_agree);
        TextView tv_mts_to_user_agreement = (TextView) rootView.findViewById(R.id.tv_mts_to_user_agreement);
        TextView tv_mts_to_user_private = (TextView) rootView.findViewById(R.id.tv_mts_to_user_private);
        final ImageView iv_mts_to_clear_input = (ImageView) rootView.findViewById(R.id.iv_mts_to_clear_input);
        Button btn_mts_phone_sms_register_and_login = (Button) rootView.findViewById(R.id.btn_mts_phone_sms_register_and_login);
        TextView tv_to_account_psw_login = (TextView) rootView.findViewById(R.id.tv_to_account_psw_login);
        rl_mts_account_bg = (RelativeLayout) rootView.findViewById(R.id.rl_mts_account_bg);

        edt_mts_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field has text. Tapping it sets empty text,
                // which runs this watcher again and hides the icon.
                iv_mts_to_clear_input.setVisibility(StringU.isNotNullOrEmpty(edt_mts_phone_num.getText().toString())?View.VISIBLE:View.GONE);
                if (iv_mts_to_clear_input.getVisibility() == View.VISIBLE){
                    iv_mts_to_clear_input.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edt_mts_phone_num.setText("");
                        }
                    });
                }
                // Any edit removes the red border and the warning set by phoneNumLogin, so an
                // error state lasts only until the user types.
                setAccountEditUIBg(false);
                clearTextViewWarning();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_mts_to_local_phone_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {

                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        // The SIM login starts only after the press animation ends; if the game
                        // activity is no longer valid by then, nothing happens.
                        if (!ActivityU.isActivityValid(InterfaceImpl.getInstance().getGameActivity())){
                            return;
                        }
                        // The login is started on the game activity rather than on this fragment's
                        // activity, because the callbacks below finish this activity and carry on
                        // from the game side.
                        LoginAliSimHelper.getInstance().login(InterfaceImpl.getInstance().getGameActivity(), new LoginAliSimHelper.OnCallback() {
                            @Override
                            public void onSuccess(User user) {
                                LogCatU.i("LoginAliSimHelper onSuccess");
                                if (ActivityU.isActivityValid(activity)){
                                    activity.finishActNormal();
                                }
                                // After a SIM login the routing is, in order: the real-name screen
                                // if the user is not real and the config requires it; otherwise
                                // the set-password screen if UserHelper asks for it and the game
                                // activity is valid; otherwise the game is told of the login.
                                if (!user.isReal() && ConfigsHelper.getInstance().isMustRealName()){
                                    FoundationActivity.startShow(InterfaceImpl.getInstance().getGameActivity(),FragPageEnum.REAL_NAME);
                                }else{
                                    if (UserHelper.getInstance().isNeedShowSetPswUI(InterfaceImpl.getInstance().getGameActivity(),user) && ActivityU.isActivityValid(InterfaceImpl.getInstance().getGameActivity())) {
                                        FoundationActivity.startShow(InterfaceImpl.getInstance().getGameActivity(),FragPageEnum.SET_PSW);
                                    }else {
                                        CallbackGameManager.onLogin(user);
                                    }
                                }

                            }

                            @Override
                            public void onAliOnekeyUIShow() {
                                // The one-tap UI has taken over, so this screen closes.
                                LogCatU.i("LoginAliSimHelper onAliOnekeyUIShow");
                                if (ActivityU.isActivityValid(activity)){
                                    activity.finishActNormal();
                                }
                            }

                            @Override
                            public void onClickOtherLoginType() {
                                // Closes this activity and reopens the phone SMS screen on the
                                // game activity with the SIM row visible.
                                if (ActivityU.isActivityValid(activity)){
                                    activity.finishActNormal();
                                }
                                LogCatU.i("LoginAliSimHelper onClickOtherLoginType");
                                FoundationActivity.startShowLoginPhoneSms(InterfaceImpl.getInstance().getGameActivity(),true);
                            }

                            @Override
                            public void onFail() {
                                LogCatU.i("LoginAliSimHelper onFail");
                                //需要在主线程处理
                                SdkStatics.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If this activity is still valid, the alert shows here;
                                        // otherwise it shows on the game activity.
                                        if (ActivityU.isActivityValid(activity)){
                                            showMsgAlertPleaseChoiceOtherLoginType(activity);
                                        }else {
                                            if (ActivityU.isActivityValid(activity)){
                                                activity.finishActNormal();
                                            }
                                            showMsgAlertPleaseChoiceOtherLoginType(InterfaceImpl.getInstance().getGameActivity());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailNoNeedAlert() {
                                // Covers failures that need no alert here; they are only logged.
                                LogCatU.i("LoginAliSimHelper onFailNoNeedAlert");
                            }
                        });
                    }
                });
            }
        });


        ll_mts_is_agree_user_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the row toggles consent; the value is read only when the
                // login button is pressed.
                setAgreeUserPrivate(!isAgreeUserPrivate);
            }
        });

        tv_mts_to_user_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                ProtocolU.showToSystemBrowser(ProtocolType.AGREEMENT_PROTOCOL,getActivity());
            }
        });

        tv_mts_to_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                ProtocolU.showToSystemBrowser(ProtocolType.PRIVACY_PROTOCOL,getActivity());
            }
        });


        btn_mts_phone_sms_register_and_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {

                // Hides the keyboard before any warning or dialog from phoneNumLogin appears.
                SoftKeyboardU.hideSoftKeyboard(activity);

                phoneNumLogin();
            }
        });

        tv_to_account_psw_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        // The typed number is passed on as the account name only when it is
                        // non-empty and passes isPhone. A partial number that fails isPhone leaves
                        // params null, so LoginFrag opens without a prefilled account.
                        String phoneNum = edt_mts_phone_num.getText().toString();
                        HashMap<LoginFrag.PswLoginParamKeys ,String> params = null;
                        if (StringU.isNotNullOrEmpty(phoneNum) && StringU.isPhone(phoneNum)) {
                            params = new HashMap<LoginFrag.PswLoginParamKeys ,String>();
                            params.put(LoginFrag.PswLoginParamKeys.ACCOUNT_NAME,phoneNum);
                        }
                        activity.fragBackTool.show(SDKConfig.CONTAINER_ID,LoginFrag.getInstance(activity,params), true);
                    }
                });
            }
        });

        // Fills the newly built views from the arguments; a missing key gives an empty number and
        // a visible SIM row.
        if (getArguments() != null){
            String phoneNum = getArguments().getString(PHONE_NUM_KEY,"");
            boolean isShowSimLoginBtn = getArguments().getBoolean(IS_SHOW_SIM_LOGIN_BTN_KEY,true);
            resetUI(phoneNum,isShowSimLoginBtn);
        }
    }

    /**
     * Returns the form to its starting state: no warning, normal border, the given number, consent
     * unchecked, and the SIM row shown or hidden. Setting the text also runs the watcher, which
     * repeats the warning and border reset and updates the clear icon. The views must already
     * exist, which is why newInstance calls this only when rootView is set.
     */
    private void resetUI(String phoneNum,boolean isShowSimLoginBtn){
        clearTextViewWarning();
        setAccountEditUIBg(false);
        edt_mts_phone_num.setText(phoneNum);
        setAgreeUserPrivate(false);
        ll_mts_to_local_phone_login.setVisibility(isShowSimLoginBtn?View.VISIBLE:View.GONE);
    }

    @Override
    protected void loadData() {

    }



    private void setAgreeUserPrivate(boolean isAgree){
        // Keeps the flag and the check icon in step; every change of consent goes through here.
        isAgreeUserPrivate = isAgree;
        iv_mts_is_agree.setImageResource(isAgree ?R.drawable.mts_ic_check_sel:R.drawable.mts_ic_check_nor);
    }

    /**
     * Shows the generic SIM login error for 3000 ms. If the dialog is cancelled, the phone SMS
     * screen opens on the same activity with the SIM row visible.
     */
    private void showMsgAlertPleaseChoiceOtherLoginType(final Activity act){
        new MsgDialog(act, R.style.CommonTransHalfDialog).setDurationMillis(3000).
                show(act.getString(R.string.mts_ali_sim_login_error_common_msg_text)).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FoundationActivity.startShowLoginPhoneSms(act,true);
            }
        });
    }


    @Override
    protected void setViewsEvent() {

    }


    /**
     * Checks run in this order: network, non-empty number, phone format, then consent. The first
     * check that fails shows its message and stops. Number errors write the inline warning and
     * turn the border red. Network and consent problems use a dialog and leave the field as it is.
     * A code is requested only when all four checks pass, and the presenter checks the network
     * once more.
     */
    private void phoneNumLogin(){
        //没网不处理直接提醒
        if (!NetU.isNetOK(activity)){
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        String phoneNum = edt_mts_phone_num.getText().toString();
        if (StringU.isNullOrEmpty(phoneNum)){
            setTextViewWarning(R.string.mts_please_input_phone);
            setAccountEditUIBg(true);
            return;
        }else if (!StringU.isPhone(phoneNum)){
            setTextViewWarning(R.string.mts_phone_error);
            setAccountEditUIBg(true);
            return;
        }
        //到这里说明号码已合法
        clearTextViewWarning();

        //需要检测已同意用户协议和隐私政策
        if (!isAgreeUserPrivate){
            activity.getMsgDialog().setDurationMillis(4000).show(getString(R.string.mts_register_agree_notice_03));
            return;
        }

        //调用接口发送验证码
        loginPhoneSmsP.sendPhoneLoginSms(phoneNum);

    }



    private void clearTextViewWarning(){
        tv_mts_warning.setText("");
    }

    private void setTextViewWarning(int id){
        tv_mts_warning.setText(id);
    }

    private void setAccountEditUIBg(boolean showError) {
        rl_mts_account_bg.setBackgroundResource(showError ?R.drawable.mts_bg_text_content_error:R.drawable.mts_bg_text_content);
    }



    /**
     * Reads the number from the edit field at the time of the call, not from the request that was
     * sent. Both the direct success path and a passed image verification end here.
     */
    @Override
    public void onSendPhoneLoginSmsSucc() {
        //跳转到验证码登录界面
        String phoneNum = edt_mts_phone_num.getText().toString();
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, InputSmsLoginFrag.newInstance(activity,phoneNum));
    }

    /**
     * Nothing to show here. For a reply code that is neither 0 nor an image-verification request,
     * the presenter has already shown the server message before calling this.
     */
    @Override
    public void onSendPhoneLoginSmsFail() {

    }

    @Override
    public void onSendPhoneLoginSmsButNeedShowImgVerify(ImgVerifyData data) {
        // Does nothing if the activity is gone. A null payload means the verification data could
        // not be read, and it is shown as a service error.
        if (!ActivityU.isActivityValid(getActivity())){
            return;
        }
        if (data == null){
            activity.getMsgDialog().show(getResources().getString(R.string.mts_service_error));
            return;
        }else {
            //补充数据
            data.setPhoneNumber(edt_mts_phone_num.getText().toString());
            data.setAreaCode("+86");
            data.setVerifyType(3);
        }
        if (imgVerifyDialog == null){
            imgVerifyDialog = new ImgVerifyDialog(getActivity(),R.style.CommonTransHalfDialog);
        }
        // The callback is set again on each request. On success the flow goes on as if the code
        // had been sent with no image check.
        imgVerifyDialog.setOnCallback(new ImgVerifyDialog.OnImgVerifyDialogCallback() {
            @Override
            public void onImgVerifySuccess() {
                //显示下一个界面
                onSendPhoneLoginSmsSucc();
            }
        });
        imgVerifyDialog.show(data);
    }
}
