/*
 * Full-screen activity that shows a titled web page, taken from the launching intent's extras, in
 * a WebView with JavaScript on and caching off. onCreate runs view lookup, WebView setup,
 * back-button wiring and then loadData, so the WebView client is in place before the page is
 * requested. A loading dialog appears only if the page has not finished within 500 ms; the
 * isLoadingStillNeed flag shared by onPageFinished and that delayed task lets whichever runs first
 * decide. isBackPress lets onStop tell a back-press exit from other stops, and only the latter
 * call LoginAliSimHelper.onStop.
 */
package com.velvibex.micasdk.ui.privacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.ui.loginalisim.LoginAliSimHelper;

public class FullScreenWebViewAct extends Activity {

    /**
     * Bound in initViews; the WebView field is set to null again in onDestroy.
     */
    LinearLayout ll_mts_full_web_title_back;
    TextView tv_mts_full_web_title;
    WebView wv_mts_full_web_content;
    //用户是不是点击了返回按钮
    private boolean isBackPress = false;

    //加载loading加载失败了就不显示loading
    private boolean isLoadingStillNeed = true;

    /**
     * Its text is the check-network string, so a slow page shows that message while it waits.
     */
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_full_screen_web_view_act);

        initViews();

        initWebView();

        setViewsEvent();

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars on every resume, not only at creation.
        StatusBarNavigationBarU.hide(this);
    }

    private void initViews() {
        ll_mts_full_web_title_back = findViewById(R.id.ll_mts_full_web_title_back);
        tv_mts_full_web_title = findViewById(R.id.tv_mts_full_web_title);
        wv_mts_full_web_content = findViewById(R.id.wv_mts_full_web_content);
        loadingDialog = new LoadingDialog(this, getString(R.string.mts_need_check_net_setting));
    }

    private void initWebView() {
        // Zero is a fully transparent color, so the layout behind the WebView shows through until
        // the page paints.
        wv_mts_full_web_content.setBackgroundColor(0);
        WebSettings webSettings = wv_mts_full_web_content.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        //禁用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //表示支持viewport
        webSettings.setLoadWithOverviewMode(true);
        //默认字号大小
        webSettings.setTextZoom(100);

        // Reset before the client is set so a fresh load can still show the delayed loading
        // dialog.
        isLoadingStillNeed = true;
        wv_mts_full_web_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only logs; it neither clears isLoadingStillNeed nor closes the loading dialog.
                LogU.d("onReceivedError");
            }

            // 页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogU.d("onPageStarted");
            }

            // 页面加载结束
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The activity may already be finishing when the WebView reports the end of a
                // page.
                if (ActivityU.isActivityValid(FullScreenWebViewAct.this) == false) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogU.d("onPageFinished");
                        // Cleared before the validity check so the 500 ms task will not show the
                        // dialog even if the activity is going away.
                        isLoadingStillNeed = false;
                        // Checked again because the activity can finish between posting this
                        // runnable and its running.
                        if (ActivityU.isActivityValid(FullScreenWebViewAct.this) == false) {
                            return;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    public void setViewsEvent() {
        ll_mts_full_web_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // Goes through onBackPressed so isBackPress is set and onStop treats this as a
                // user exit.
                onBackPressed();
            }
        });
    }

    public void loadData() {
        Intent i = getIntent();
        // A missing intent shows the service-error message for 4000 ms and leaves the screen when
        // the dialog is cancelled.
        if (i == null) {
            //显示服务器错误
            new MsgDialog(this).setDurationMillis(4000).show(getString(R.string.mts_service_error)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onBackPressed();
                }
            });
            return;
        }

        String titleName = i.getStringExtra("key_title_name");
        String webViewUrl = i.getStringExtra("key_webview_url");

        // The "name" and "url" extras are read only when both primary keys are empty; if just one
        // primary key is set, the other stays empty.
        if (StringU.isNullOrEmpty(titleName) && StringU.isNullOrEmpty(webViewUrl)) {
            titleName = i.getStringExtra("name");
            webViewUrl = i.getStringExtra("url");
        }

        LogU.d("titleName" + titleName + "; webViewUrl = " + webViewUrl);
        // An empty title hides the title view with GONE so it takes no space.
        if (StringU.isNullOrEmpty(titleName)) {
            tv_mts_full_web_title.setVisibility(View.GONE);
        } else {
            tv_mts_full_web_title.setText(titleName);
            tv_mts_full_web_title.setVisibility(View.VISIBLE);
        }

        // A missing URL shows the same service-error dialog as a missing intent, even when a title
        // was found.
        if (StringU.isNullOrEmpty(webViewUrl)) {
            //显示服务器错误
            new MsgDialog(this).setDurationMillis(4000).show(getString(R.string.mts_service_error)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onBackPressed();
                }
            });
            return;
        }

        //加载html页面
        wv_mts_full_web_content.loadUrl(webViewUrl);
        //页面500毫秒内未加载完成才显示loading
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            // If the page finished within 500 ms the flag is already false and nothing is shown;
            // clearing it here makes the task act once.
            if (isLoadingStillNeed) {
                isLoadingStillNeed = false;
                if (ActivityU.isActivityValid(this) == false) {
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and onStop comes later, so the flag is already true when
        // onStop reads it.
        super.onBackPressed();
        isBackPress = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The flag is reset here so a later stop, such as from the home key, is not taken as a
        // back press.
        if (isBackPress) {
            //用户点击返回按键的，置回状态
            isBackPress = false;
        } else {
            //不是用户点击返回按键的，则隐藏阿里的透明view
            LoginAliSimHelper.getInstance().onStop();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy, and the field set to null
        // so nothing later uses the destroyed view.
        if (wv_mts_full_web_content != null) {
            wv_mts_full_web_content.stopLoading();
            wv_mts_full_web_content.destroy();
            wv_mts_full_web_content = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The fade transition is set right after finish so it replaces the default exit animation.
        super.finish();
        //淡入淡出的退出动画
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
