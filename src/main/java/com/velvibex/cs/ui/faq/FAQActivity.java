/*
 * Shows one FAQ entry, passed in the launching intent as a serialized object, as a title plus HTML
 * content rendered in a WebView. initViewData binds the views and configures the WebView,
 * setViewsEvent builds the loading dialog and back handler, and loadData reads the extra and fills
 * the screen. The WebView client shares the isLoadingStillNeed flag with a delayed task, so the
 * loading dialog appears only when a page takes longer than half a second. Tapped links are handed
 * to an outside viewer instead of loading in place.
 */
package com.velvibex.cs.ui.faq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.HtmlAdaptU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BaseActivity;
import com.velvibex.cs.repository.modle.FAQInfo;

import java.io.Serializable;

public class FAQActivity extends BaseActivity {
    //UI
    private LinearLayout ll_mts_cs_title_back;
    private TextView tv_mts_cs_title_back_name;
    private TextView tv_mts_cs_faq_title;
    private WebView wv_mts_cs_faq_content;
    private LoadingDialog loadingDialog;
    /**
     * Shared between onPageStarted's delayed task and onPageFinished, and whichever clears it
     * first decides whether the dialog shows. Once cleared it stays false until initWebView runs
     * again, so later page starts show no dialog.
     */
    private boolean isLoadingStillNeed = true;

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_cs_act_faq);
    }

    @Override
    public void initViewData() {
        ll_mts_cs_title_back = findViewById(R.id.ll_mts_cs_title_back);
        tv_mts_cs_title_back_name = findViewById(R.id.tv_mts_cs_title_back_name);
        tv_mts_cs_title_back_name.setText(R.string.mts_cs_faq);
        tv_mts_cs_faq_title = findViewById(R.id.tv_mts_cs_faq_title);
        wv_mts_cs_faq_content = findViewById(R.id.wv_mts_cs_faq_content);
        initWebView();
    }

    private void initWebView() {
        wv_mts_cs_faq_content.setBackgroundColor(0);
        WebSettings webSettings = wv_mts_cs_faq_content.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        isLoadingStillNeed = true;
        wv_mts_cs_faq_content.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //show dialog
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isLoadingStillNeed) {
                        isLoadingStillNeed = false;
                        // The task can fire after the activity has closed, so it stops here rather
                        // than showing a dialog on a closed screen.
                        if (!ActivityU.isActivityValid(FAQActivity.this)) return;
                        // The dialog is created in setViewsEvent, so this null check covers a page
                        // start before that hook has run.
                        if (loadingDialog != null)
                            loadingDialog.show();
                    }
                }, 500L);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag here cancels any pending delayed show.
                isLoadingStillNeed = false;
                if (!ActivityU.isActivityValid(FAQActivity.this)) return;
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult != null) {
                    int type = hitTestResult.getType();
                    // Only these two hit-test types are intercepted; any other navigation falls
                    // through to the default handling at the end.
                    if (type == 7 || type == 8) {
                        if (!ActivityU.isActivityValid(FAQActivity.this)) return true;
                        if (!url.contains("https://") && !url.contains("http://")){
                            new MsgDialog(FAQActivity.this).show(
                                    getString(R.string.mts_cs_href_is_wrong));
                            return true;
                        }
                        // Hands the link to whichever app handles ACTION_VIEW for it, leaving the
                        // FAQ page in place.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void setViewsEvent() {
        loadingDialog = new LoadingDialog(this,
                getString(R.string.mts_cs_need_check_net_setting));
        ll_mts_cs_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void loadData() {
        // A missing "faq_info" extra leaves faqInfo null, which showFAQDetailToUI turns into the
        // failure title.
        FAQInfo faqInfo = null;
        Serializable extra = getIntent().getSerializableExtra("faq_info");
        if (extra != null){
            faqInfo = (FAQInfo) extra;
        }
        showFAQDetailToUI(faqInfo);
    }

    private void showFAQDetailToUI(FAQInfo faqInfo) {
        // Without data the WebView is hidden, so only the failure message shows, in the title
        // view.
        if (faqInfo == null){
            tv_mts_cs_faq_title.setText(getString(R.string.mts_cs_faq_info_fail));
            wv_mts_cs_faq_content.setVisibility(View.GONE);
            return;
        }
        tv_mts_cs_faq_title.setText(faqInfo.getTitle());
        wv_mts_cs_faq_content.setVisibility(View.VISIBLE);
        String htmlContent = faqInfo.getContent();
        // Null or empty content is replaced by the failure text, so the WebView still has
        // something to render.
        if (StringU.isNullOrEmpty(htmlContent)) htmlContent = getString(R.string.mts_cs_faq_info_fail);
        String adaptData = HtmlAdaptU.adapt(htmlContent, null, true);
        // The content is passed as-is rather than as a data URL, with UTF-8 as its encoding.
        wv_mts_cs_faq_content.loadDataWithBaseURL(null, adaptData, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped and destroyed before the superclass teardown, and nulling the
        // field makes any later call skip this block.
        if (wv_mts_cs_faq_content != null) {
            wv_mts_cs_faq_content.stopLoading();
            wv_mts_cs_faq_content.destroy();
            wv_mts_cs_faq_content = null;
        }
        super.onDestroy();
    }
}
