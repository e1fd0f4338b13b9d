/*
 * Fragment that shows the account-closure notice as HTML in a WebView. The WebView sits inside a
 * scroll view that is kept in sync with a vertical seek bar and a fast-scroll handle, and an
 * agreement checkbox gates the next-step button. initViews reads the local user (or stops if there
 * is none), then configures the WebView and loads the notice HTML from ConfigsHelper. Next step
 * shows a loading dialog and asks CloseAccountAgreementP for a time check. On success, phone users
 * go to the phone verification fragment, and everyone else is sent a verification mail whose
 * success opens the email verification fragment. The presenter reports back through the
 * IAgreementView methods at the bottom, which close the loading dialog on their paths.
 */
package com.velvibex.micasdk.ui.closeaccount;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.HtmlAdaptU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseBindPFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.micasdk.custom.views.AgreementScrollView;
import com.velvibex.micasdk.custom.views.FastScrollControllerView;
import com.velvibex.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.ui.privacy.FullScreenWebViewAct;

public class CloseAccountAgreementFrag extends BaseBindPFragment implements IAgreementView {

    private WebView wv_mts_close_account_agreement_detail;
    private TextView tv_mts_title_name, tv_mts_to_user_close_account_agreement;
    private ImageView iv_mts_is_agree_close_account;
    private LinearLayout ll_mts__agree_clost_account_agreement;
    private Button btn_mts_close_account_cancel, btn_mts_close_account_next_step;
    private AgreementScrollView sv_mts_close_account_agreement;
    private VerticalRangeSeekBar seek_mts_close_account_agreement;
    private FastScrollControllerView fscv_mts_fast_scroll_for_content;

    /**
     * Loaded in initViews and read later by timeCheck and accountSecurityVerify for the phone
     * number, email and account type.
     */
    private User user;

    /**
     * Changed only by the agreement row. It drives the checkbox image, the button's look and
     * clickability, and the explicit check in the next-step listener.
     */
    private boolean isCheckAgreement = false;
    /**
     * Shared by onPageStarted's delayed task and onPageFinished, and whichever runs first clears
     * it. If the page finishes at 300 ms, the task at 500 ms sees false and shows nothing. If it
     * finishes at 800 ms, the task shows the loading dialog at 500 ms and onPageFinished dismisses
     * it.
     */
    private boolean isLoadingStillNeed = true;
    private CloseAccountAgreementP closeAccountAgreementP;
    /**
     * Holds only the bad-link dialog from the WebView client, so onStop can dismiss it.
     */
    private MsgDialog msgDialog;

    /**
     * Reuses the fragment found under this class's canonical-name tag only if it still has a
     * rootView. Otherwise it returns a fresh instance.
     */
    public static CloseAccountAgreementFrag newInstance(BaseActivity activity) {
        CloseAccountAgreementFrag closeAccountAgreementFrag = (CloseAccountAgreementFrag) activity.getSupportFragmentManager().
                findFragmentByTag(CloseAccountAgreementFrag.class.getCanonicalName());
        return null == closeAccountAgreementFrag || null == closeAccountAgreementFrag.rootView ? new CloseAccountAgreementFrag() : closeAccountAgreementFrag;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_agreement_frag;
    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        sv_mts_close_account_agreement = rootView.findViewById(R.id.sv_mts_close_account_agreement);
        wv_mts_close_account_agreement_detail = rootView.findViewById(R.id.wv_mts_close_account_agreement_detail);
        seek_mts_close_account_agreement = rootView.findViewById(R.id.seek_mts_close_account_agreement);
        ll_mts__agree_clost_account_agreement = rootView.findViewById(R.id.ll_mts__agree_clost_account_agreement);
        iv_mts_is_agree_close_account = rootView.findViewById(R.id.iv_mts_is_agree_close_account);
        btn_mts_close_account_cancel = rootView.findViewById(R.id.btn_mts_close_account_cancel);
        btn_mts_close_account_next_step = rootView.findViewById(R.id.btn_mts_close_account_next_step);
        fscv_mts_fast_scroll_for_content = rootView.findViewById(R.id.fscv_mts_fast_scroll_for_content);
        tv_mts_to_user_close_account_agreement = rootView.findViewById(R.id.tv_mts_to_user_close_account_agreement);

        tv_mts_title_name.setText(R.string.mts_close_account_must_know);
        user = UserHelper.getInstance().getUser(activity);
        // When no local user is stored, the check returns true and setup stops here, so the
        // WebView is never configured or loaded.
        if (InterfaceImpl.getInstance().checkLocalUserIfNoneThenLogout(user, activity)) return;

        initWebView();
        setDeleteNoticeDetail();
    }

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    private void initWebView() {
        // A color value of 0 is fully transparent, so the layout behind the WebView shows through.
        wv_mts_close_account_agreement_detail.setBackgroundColor(0);
        WebSettings webSettings = wv_mts_close_account_agreement_detail.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // The notice is always fetched fresh. Layout is single column, and text zoom is fixed at
        // 100 so the system font scale does not resize the notice.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);

        // Reset before each client is attached, so a new load can show the delayed loading dialog
        // again.
        isLoadingStillNeed = true;
        wv_mts_close_account_agreement_detail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Delays the loading dialog by 500 ms so fast loads never flash it. The flag makes
                // sure the dialog is shown at most once per reset, even if several page starts
                // queue several tasks.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isLoadingStillNeed) {
                        isLoadingStillNeed = false;
                        if (!ActivityU.isActivityValid(activity)) return;
                        activity.getLoadingDialog().show();
                    }
                }, 500);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoadingStillNeed = false;
                if (!ActivityU.isActivityValid(activity)) return;
                activity.getLoadingDialog().dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//是否允许打开外连
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult != null) {
                    int hitType = hitTestResult.getType();
                    if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                        if (!ActivityU.isActivityValid(activity)) return true;

                        if (!url.contains("https://") && !url.contains("http://")) {
                            msgDialog = new MsgDialog(activity).show(getString(R.string.mts_announce_href_is_wrong));
                            return true;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void setDeleteNoticeDetail() {
        // If the configured notice is null or empty, nothing is loaded and the WebView stays
        // blank.
        String deleteNotice = ConfigsHelper.getInstance().getDeleteNotice();
        if (!StringU.isNullOrEmpty(deleteNotice)) {
            String deleteNotice2 = HtmlAdaptU.adapt(deleteNotice, null);
            wv_mts_close_account_agreement_detail.loadData(deleteNotice2, "text/html;charset=UTF-8", null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setViewsEvent() {
        // The three controls move one another. Scrolling the content moves the seek bar, dragging
        // the seek bar scrolls the content, and the fast-scroll handle's vertical offset moves
        // both. Horizontal offsets are ignored.
        sv_mts_close_account_agreement.setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_close_account_agreement, seek_mts_close_account_agreement);
            }
        });
        seek_mts_close_account_agreement.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_close_account_agreement, seek_mts_close_account_agreement, leftValue, isFromUser);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        fscv_mts_fast_scroll_for_content.setOnMoveCallback(new FastScrollControllerView.OnMoveCallback() {
            @Override
            public void offsetX(int offsetX) {

            }

            @Override
            public void offsetY(int offsetY) {
                ScrollViewSeekBarFastScrollTool.fastToScrollSeekAndScrollView(offsetY, sv_mts_close_account_agreement, seek_mts_close_account_agreement);
            }
        });

        ll_mts__agree_clost_account_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag. Checked gives a red selectable background and a
                // clickable button, and unchecked gives a gray background and a non-clickable
                // button.
                isCheckAgreement = !isCheckAgreement;
                iv_mts_is_agree_close_account.setImageResource(isCheckAgreement ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
                if (isCheckAgreement) {
                    btn_mts_close_account_next_step.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
                    btn_mts_close_account_next_step.setClickable(true);
                } else {
                    btn_mts_close_account_next_step.setBackgroundResource(R.drawable.mts_bg_gray_btn_radius_10);
                    btn_mts_close_account_next_step.setClickable(false);
                }
            }
        });

        btn_mts_close_account_cancel.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                activity.fragBackTool.back(2);
            }
        });

        btn_mts_close_account_next_step.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // A second guard in case the button is clickable while the box is unchecked. It
                // shows the read-the-agreement notice for 4000 ms instead of continuing.
                if (!isCheckAgreement) {
                    activity.getMsgDialog().setDurationMillis(4000L)
                            .show(getString(R.string.mts_close_account_read_agreement_notice));
                    return;
                }

                timeCheck();
            }
        });

        tv_mts_to_user_close_account_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                showToSystemBrowser();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here stops the bad-link dialog from staying up after the fragment is no
        // longer visible.
        if (msgDialog != null && msgDialog.isShowing()) msgDialog.dismiss();
    }

    @Override
    public BasePresenter initPresenter() {
        // The presenter is also kept in a field, because timeCheck and accountSecurityVerify call
        // it directly.
        return closeAccountAgreementP = new CloseAccountAgreementP();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy, and the field is nulled so
        // a second call skips this block.
        if (wv_mts_close_account_agreement_detail != null) {
            wv_mts_close_account_agreement_detail.stopLoading();
            wv_mts_close_account_agreement_detail.destroy();
            wv_mts_close_account_agreement_detail = null;
        }
        super.onDestroy();
    }

    private void showToSystemBrowser() {
        String agreementUrl = ConfigsHelper.getInstance().getDeleteProtocol();
        String contractName = getString(R.string.mts_user_close_account_agreement);

        if (!agreementUrl.contains("https://") && !agreementUrl.contains("http://")) {
            activity.getMsgDialog().show(getString(R.string.mts_agreement_href_is_wrong));
            return;
        }

        if (!ActivityU.isActivityValid(getActivity())) return;

        // Opens the agreement in FullScreenWebViewAct, passing the title and URL under the extra
        // keys that activity reads, with a fade transition.
        Intent intent = new Intent(getActivity(), FullScreenWebViewAct.class);
        intent.putExtra("key_title_name", contractName);
        intent.putExtra("key_webview_url", agreementUrl);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The loading dialog shown here stays up until a later step closes it: onPreFailToCtrlUI, the
     * phone branch of accountSecurityVerify, or the mail callbacks. The time check sends the
     * user's phone number, the literal "+86" as the area code, and the email.
     */
    private void timeCheck() {
        if (ActivityU.isActivityValid(activity)) {
            activity.getLoadingDialog().show();
        }
        closeAccountAgreementP.timeCheck(user.getPhoneNum(), "+86", user.getEmail());
    }

    /**
     * Reached only after a successful time check. Phone users get the loading dialog dismissed and
     * the phone verification fragment shown in the SDK container. Other users get a verification
     * mail request whose flag is false, so this fragment's mail callbacks dismiss the loading
     * dialog.
     */
    private void accountSecurityVerify() {
        if (user.isPhoneUser()) {
            //showCloseAccountPhoneSecurityVerifyFrag

            if (!ActivityU.isActivityValid(activity)) return;

            activity.getLoadingDialog().dismiss();
            activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountPhoneSecurityVerifyFrag.newInstance(activity), true);

        } else {
            //sendDeleteVerifyMail
            closeAccountAgreementP.sendDeleteVerifyMail(user.getEmail(), false);
        }

    }

    /**
     * Called by the presenter's onResPreFailOrError, so the time-check loading dialog is closed on
     * that path.
     */
    @Override
    public void onPreFailToCtrlUI() {
        if (!ActivityU.isActivityValid(activity)) return;

        activity.getLoadingDialog().dismiss();
    }

    @Override
    public void onTimeCheckSuccess() {
        accountSecurityVerify();
    }

    @Override
    public void onTimeCheckFail() {
    }

    @Override
    public void onSendDeleteVerifyMailSuccess() {
        //showCloseAccountEmailSecurityVerifyFrag
        if (!ActivityU.isActivityValid(activity)) return;

        activity.getLoadingDialog().dismiss();
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountEmailSecurityVerifyFrag.newInstance(activity), true);

    }

    @Override
    public void onSendDeleteVerifyMailFail() {
        if (!ActivityU.isActivityValid(activity)) return;

        activity.getLoadingDialog().dismiss();
    }
}
