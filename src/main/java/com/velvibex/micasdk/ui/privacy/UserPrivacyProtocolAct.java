/*
 * Screen that asks the user to accept the user agreement and privacy policy before going on.
 * Tapping either link plays a text-scale animation and, once it ends, opens the document through
 * ProtocolU. Reject opens a two-button dialog whose left button exits the app through
 * SDKActivityCache; accept stores consent in ConfigsHelper, sets the result code
 * FOR_RESULT_CODE_WITH_USER_AGREEMENT_ACT and finishes through SDKActivityCache. The activity
 * registers itself in that cache on creation and consumes the back key.
 */
package com.velvibex.micasdk.ui.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.config.ActTransParamKey;
import com.velvibex.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;

public class UserPrivacyProtocolAct extends Activity {
    private MsgDialog msgDialog;
    private TwoBtnNoticeDialog twoBtnNoticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_user_privacy_protocol_act);

        // Registered here so SDKActivityCache can finish this activity on accept and close it
        // along with the rest on exitApp.
        SDKActivityCache.getInstance().addActivity(this);

        TextView tvUserAgreement = findViewById(R.id.tv_to_see_user_agreement);
        TextView tvUserPrivacy = findViewById(R.id.tv_to_see_user_privacy);
        Button btnReject = findViewById(R.id.btn_mts_user_privacy_reject);
        Button btnAccept = findViewById(R.id.btn_mts_user_privacy_accept);

        //点击协议
        tvUserAgreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                //启动协议文字缩放动画
                TouchFeedbackAnimationTool.startTextScaleAnim(view, new TouchFeedbackAnimationTool.AnimListener(){
                    // The document opens only when the scale animation ends, not on the tap
                    // itself.
                    @Override
                    public void onAnimEnd(Animation animation) {
                        //在webview中显示用户协议
                        ProtocolU.showToSystemBrowser(
                                ProtocolType.AGREEMENT_PROTOCOL, UserPrivacyProtocolAct.this);
                    }
                });
            }
        });
        //点击隐私
        tvUserPrivacy.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                //启动协议文字缩放动画
                TouchFeedbackAnimationTool.startTextScaleAnim(view, new TouchFeedbackAnimationTool.AnimListener(){
                    @Override
                    public void onAnimEnd(Animation animation) {
                        //在webview中显示隐私协议
                        ProtocolU.showToSystemBrowser(
                                ProtocolType.PRIVACY_PROTOCOL, UserPrivacyProtocolAct.this);
                    }
                });
            }
        });

        //点击拒绝
        btnReject.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // Created on the first reject tap and reused afterwards; its text and buttons are
                // set again on every tap.
                if (twoBtnNoticeDialog == null) {
                    twoBtnNoticeDialog = new TwoBtnNoticeDialog(UserPrivacyProtocolAct.this, R.style.CommonTransHalfDialog);
                }
                twoBtnNoticeDialog.setContent(getResources().getString(R.string.mts_user_privacy_dialog_msg));
                twoBtnNoticeDialog.setBtnText(
                        getResources().getString(R.string.mts_user_privacy_dialog_exit),
                        getResources().getString(R.string.mts_user_privacy_dialog_cancel)
                );
                twoBtnNoticeDialog.show(new TwoBtnNoticeDialog.OnDialogClick(){
                    @Override
                    public void onLeftBtnClick() {
                        // The left button is the exit text, so choosing it leaves the whole app
                        // instead of just this screen.
                        SDKActivityCache.getInstance().exitApp();
                    }
                    // The right button runs no code, leaving the user on this screen to decide
                    // again.
                    @Override
                    public void onRightBtnClick() {

                    }
                });
            }
        });

        //点击同意
        btnAccept.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // Consent is saved only while the activity is still valid.
                if (ActivityU.isActivityValid(UserPrivacyProtocolAct.this)       ) {
                    // Both the accepted local version and the had-agreed flag are stored before
                    // the result is set.
                    ConfigsHelper.getInstance().refreshAgreePrivacyProtocolLocalVersion(UserPrivacyProtocolAct.this);
                    //记录用户已经同意了
                    ConfigsHelper.getInstance().setHadAgreePrivacyProtocol(UserPrivacyProtocolAct.this);
                    Intent intent = new Intent();
                    // setResult comes before the activity is finished so the caller receives this
                    // result code.
                    setResult(ActTransParamKey.FOR_RESULT_CODE_WITH_USER_AGREEMENT_ACT, intent);
                    SDKActivityCache.getInstance().finishActivity(UserPrivacyProtocolAct.this);
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the first back key-up without calling super, so back alone does not close the
        // screen; repeated events still reach super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;//屏蔽back键
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars again on every resume, for example after returning from a protocol
        // page.
        StatusBarNavigationBarU.hide(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
        // Closes a visible reject dialog when the screen stops; the dialog object is kept for
        // reuse.
        if (twoBtnNoticeDialog != null && twoBtnNoticeDialog.isShowing()) {
            twoBtnNoticeDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // The fade transition is applied after finish so it replaces the default exit animation.
        super.finish();
        //淡入淡出的退出动画
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
