/*
 * Shows an HTML announcement from ConfigsHelper in a WebView inside a scroll view, and keeps a
 * vertical seek bar and a fast-scroll control in step with that scroll view through
 * ScrollViewSeekBarFastScrollTool. initViews finds the views, sets up the WebView and then loads
 * the stored announcement. The WebViewClient shows the activity's loading dialog only if a page is
 * still loading after 500 ms, and opens tapped http or https links outside the app. A checkbox row
 * toggles whether the notice is hidden for today. The confirm button saves that choice if it is
 * checked, finishes the activity and starts login on the game activity.
 */
package com.velvibex.micasdk.ui.announce;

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
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.micasdk.custom.views.AgreementScrollView;
import com.velvibex.micasdk.custom.views.FastScrollControllerView;
import com.velvibex.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;

/**
 * 公告界面
 */

public class AnnounceFrag extends BaseFragment implements IBaseView {

    private AgreementScrollView sv_mts_announce;
    private WebView wv_mts_announce_detail;
    private VerticalRangeSeekBar seek_mts_announce;
    private FastScrollControllerView fscv_mts_fast_scroll_for_content;

    private LinearLayout ll_mts_to_click_today_no_notice;
    private ImageView iv_mts_is_today_notice;
    private TextView tv_mts_is_today_notice;

    private Button btn_mts_announce_make_sure;

    /**
     * Flipped by the checkbox row; only the confirm button reads it, to decide whether to mark the
     * announcement as read.
     */
    private boolean isCheckTodayNo = false;

    /**
     * Set true in initWebView and cleared by onPageFinished or by the delayed task in
     * onPageStarted, so the loading dialog is shown at most once after initWebView.
     */
    private boolean isLoadingStillNeed = true;
    /**
     * Kept in a field so onStop can dismiss the bad-link dialog if it is still open.
     */
    private MsgDialog msgDialog;


    /**
     * Looks up an existing instance by the class's canonical name as tag and reuses it only if it
     * has already built its root view; otherwise returns a new, empty fragment.
     */
    public static AnnounceFrag newInstance(BaseActivity activity) {
        AnnounceFrag frag = (AnnounceFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(AnnounceFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new AnnounceFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_announce_frag;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    @Override
    protected void initViews() {
        sv_mts_announce = (AgreementScrollView) rootView.findViewById(R.id.sv_mts_announce);
        wv_mts_announce_detail = (WebView) rootView.findViewById(R.id.wv_mts_announce_detail);
        seek_mts_announce = (VerticalRangeSeekBar) rootView.findViewById(R.id.seek_mts_announce);
        ll_mts_to_click_today_no_notice = (LinearLayout) rootView.findViewById(R.id.ll_mts_to_click_today_no_notice);
        iv_mts_is_today_notice = (ImageView) rootView.findViewById(R.id.iv_mts_is_today_notice);
        tv_mts_is_today_notice = (TextView) rootView.findViewById(R.id.tv_mts_is_today_notice);
        btn_mts_announce_make_sure = (Button) rootView.findViewById(R.id.btn_mts_announce_make_sure);
        fscv_mts_fast_scroll_for_content = (FastScrollControllerView) rootView.findViewById(R.id.fscv_mts_fast_scroll_for_content);

        // The settings and client must be set before setAnnounceDetail loads content, or the first
        // load would run without them.
        initWebView();
        setAnnounceDetail();
    }

    private void initWebView() {
        // A colour of 0 is fully transparent, so the layout behind the WebView shows through
        // around the HTML.
        wv_mts_announce_detail.setBackgroundColor(0);
        WebSettings settings = wv_mts_announce_detail.getSettings();
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // Fixes text zoom at 100 percent, so the system font scale does not change the size of the
        // announcement text.
        settings.setTextZoom(100);

        isLoadingStillNeed = true;
        wv_mts_announce_detail.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Delays the loading dialog by 500 ms. If onPageFinished runs first, for example
                // at 200 ms, it clears the flag and the delayed task does nothing.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isLoadingStillNeed) {
                        isLoadingStillNeed = false;
                        // The task runs later on the main looper, so the activity may already be
                        // finishing or gone by then.
                        if (!ActivityU.isActivityValid(activity)) return;
                        activity.getLoadingDialog().show();
                    }
                }, 500);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag before dismissing also stops a delayed task that is still
                // pending from showing the dialog after the page has loaded.
                isLoadingStillNeed = false;
                if (!ActivityU.isActivityValid(activity)) return;
                activity.getLoadingDialog().dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String href) {
                // The hit-test result tells a tap on a link or linked image apart from other
                // navigation; only those two types are handled here.
                WebView.HitTestResult htr = webView.getHitTestResult();
                if (htr != null) {
                    int linkType = htr.getType();
                    if (linkType == WebView.HitTestResult.SRC_ANCHOR_TYPE
                            || linkType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (!ActivityU.isActivityValid(activity))
                            return true;
                        // Links with an http or https scheme are handed to an external ACTION_VIEW
                        // activity, and any other href shows an error dialog. Both branches return
                        // true, so the WebView itself never navigates to a tapped link.
                        if (href.contains("https://") || href.contains("http://")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(href));
                            activity.startActivity(intent);
                        } else {
                            msgDialog = new MsgDialog(activity).show(getString(R.string.mts_announce_href_is_wrong));
                        }
                        return true;
                    }
                }
                // Navigation that was not a tap on an anchor falls through to the default
                // WebViewClient behaviour.
                return super.shouldOverrideUrlLoading(webView, href);
            }

        });
    }

    private void setAnnounceDetail() {
        // If the stored announcement is null or empty, nothing is loaded and the update time is
        // left unchanged.
        String announce = ConfigsHelper.getInstance().getAnnounce();
        if (!StringU.isNullOrEmpty(announce)) {
            String announceNew = HtmlAdaptU.adapt(announce, null);
            // The content is passed as plain text in UTF-8, not as URL data.
            wv_mts_announce_detail.loadDataWithBaseURL(null, announceNew, "text/html", "UTF-8", null);
            // The update time is saved only after content has been handed to the WebView.
            ConfigsHelper.getInstance().saveAnnounceUpdateTime(activity);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        // All three listeners route through ScrollViewSeekBarFastScrollTool, so whichever of the
        // scroll view, seek bar or fast-scroll control moves, the other two are brought to match.
        sv_mts_announce.setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //滚动scrollView来滚动seekBar
                ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_announce, seek_mts_announce);
            }
        });
        seek_mts_announce.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                //滑动seekBar来滚动scrollView
                ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_announce, seek_mts_announce, leftValue, isFromUser);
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
            public void offsetY(int offsetY) {
                //快速滚动scrollView和seekBar
                ScrollViewSeekBarFastScrollTool.fastToScrollSeekAndScrollView(offsetY, sv_mts_announce, seek_mts_announce);
            }

            @Override
            public void offsetX(int offsetX) {
            }
        });
        ll_mts_to_click_today_no_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and updates the icon and text colour together, so the
                // row always shows the current state.
                isCheckTodayNo = !isCheckTodayNo;
                iv_mts_is_today_notice.setImageResource(isCheckTodayNo ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
                tv_mts_is_today_notice.setTextColor(getResources().getColor(isCheckTodayNo ? R.color.mts_red_highlight : R.color.mts_white_FFF));
            }
        });
        btn_mts_announce_make_sure.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // When the box is unchecked nothing is written, so an earlier read mark is neither
                // cleared nor renewed.
                if (isCheckTodayNo) {
                    ConfigsHelper.getInstance().setAnnounceRead(activity);
                }
                // Login is started on the game activity held by InterfaceImpl, not on this
                // activity, which has just been asked to finish.
                activity.finishActNormal();
                InterfaceImpl.getInstance().loginOrAutoToken(
                        InterfaceImpl.getInstance().getGameActivity());
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed on stop so the dialog does not stay attached to an activity that is going
        // away.
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The null check and the null assignment make a second call a no-op. Loading is stopped
        // before destroy, and both happen before super.onDestroy.
        if (wv_mts_announce_detail != null) {
            wv_mts_announce_detail.stopLoading();
            wv_mts_announce_detail.destroy();
            wv_mts_announce_detail = null;
        }
        super.onDestroy();
    }
}
