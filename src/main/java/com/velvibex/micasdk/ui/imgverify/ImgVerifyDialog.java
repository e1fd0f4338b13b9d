/*
 * Shows a slider image puzzle in a WebView inside a modal dialog and relays the result between the
 * page and an SMS verification-code endpoint. The page URL is built from a configured base URL
 * plus the graphic, slider and y values of the current ImgVerifyData. The page reports the dragged
 * x position through the "mtSdkVerify" bridge, and the dialog sends that x, the phone number and
 * the area code to an endpoint chosen by verify type. Code 0 tells the page state 1. A
 * graphic-verify code brings new puzzle data that replaces the current data and tells the page
 * state 2. When the page then reports status 1, the dialog closes and fires the success callback
 * at most once per show.
 */
package com.velvibex.micasdk.ui.imgverify;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.micasdk.repository.http.ApiClientRegister;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.repository.http.response.ResponseCode;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.sdk.SdkStatics;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;

public class ImgVerifyDialog extends Dialog {

    /**
     * Bound to the looper of the thread that loads the class. The bridge methods post their work
     * here before touching views or dialogs.
     */
    private static final Handler mainHandler = new Handler(Looper.myLooper());
    private OnImgVerifyDialogCallback onImgVerifyDialogCallback;
    private WebView webview_mts_content;
    private ImgVerifyData mImgVerifyData;
    private MsgDialog msgDialog;
    /**
     * Set only by onSmsVerifySuccess, and cleared by show(ImgVerifyData). closeDialogAndCallback
     * reports success only while it is true.
     */
    private boolean isImgVerifyOK;
    /**
     * Keeps onImgVerifySuccess from firing twice for one show. It is cleared again by
     * show(ImgVerifyData).
     */
    private boolean isHadCallbackSuccess;
    /**
     * Holds the subscriptions of in-flight verification requests: onSubscribe adds them, and
     * onStop disposes and clears them.
     */
    private HashSet<Disposable> disposableSet = new HashSet<>();

    public ImgVerifyDialog(Context context) {
        super(context);
        initViews();
    }

    public ImgVerifyDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
        ViewU.setDialogTrans(this, 0.35f);
    }

    public ImgVerifyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    /**
     * Every constructor runs this. Back and outside touches cannot dismiss the dialog, so it
     * closes only through the close icon or a success reported by the page.
     */
    private void initViews() {
        setContentView(R.layout.mts_img_verify_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        webview_mts_content = (WebView) findViewById(R.id.webview_mts_content);
        ImageView iv_mts_title_refresh = (ImageView) findViewById(R.id.iv_mts_title_refresh);
        ImageView iv_mts_title_close = (ImageView) findViewById(R.id.iv_mts_title_close);

        webview_mts_content.setBackgroundColor(0);
        // Exposes this dialog's @JavascriptInterface methods to the page's script under the name
        // mtSdkVerify.
        webview_mts_content.addJavascriptInterface(this, "mtSdkVerify");
        WebSettings settings = webview_mts_content.getSettings();
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);//设置可以运行JS脚本
        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        settings.setSupportMultipleWindows(false);   //设置不允许弹出新的窗口，因为我们要直接在当前WebView显示内容
        settings.setJavaScriptCanOpenWindowsAutomatically(false); //不允许JavaScript自动弹出窗口
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不缓存
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //排版适应屏幕
        settings.setLoadWithOverviewMode(true);//缩放至屏幕大小,将图片调整到适合webView的大小
        settings.setTextZoom(100); //固定文字缩放比例

        iv_mts_title_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here without a prior page success dismisses the dialog but fires no
                // callback, because isImgVerifyOK stays false.
                closeDialogAndCallback();
            }
        });
        iv_mts_title_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server for a fresh puzzle and reloads the page with it.
                reImgVerifyApiRequest();
            }
        });
    }

    /**
     * Takes the data and clears both flags, so a reused dialog can report success again. It also
     * loads the page before the window appears.
     */
    public void show(ImgVerifyData imgVerifyData) {
        mImgVerifyData = imgVerifyData;
        isHadCallbackSuccess = false;
        isImgVerifyOK = false;
        loadUrlByImgVerifyData();
        // Removes any cancel listener, so the cancel() in closeDialogAndCallback only dismisses
        // and the outcome goes out only through OnImgVerifyDialogCallback.
        super.setOnCancelListener(null);
        // 沉浸式
        show();
    }

    @Override
    public void show() {
        // The window is marked not focusable while super.show() adds it and the system bars are
        // hidden. The flag is then cleared so the WebView can take input again.
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void setOnCallback(OnImgVerifyDialogCallback onImgVerifyDialogCallback) {
        this.onImgVerifyDialogCallback = onImgVerifyDialogCallback;
    }

    /**
     * 拖动图片经过js之后调用此方法，参数为拖动的x坐标
     */
    @JavascriptInterface
    public void jsCallAndroidArgs(final String arg) {
        LogU.d("jsCallAndroidArgs arg = " + arg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a numeric string leads to a request. Anything else shows a one-off
                // service-error message, and nothing is sent. For example, "137" becomes
                // ImgVerifyApiRequest(137).
                if (StringU.isNullOrEmpty(arg) || !StringU.checkStrIsNum(arg)) {
                    MsgDialog msgDialog = new MsgDialog(getContext());
                    msgDialog.show(getContext().getString(R.string.mts_service_error));
                    return;
                }
                ImgVerifyApiRequest(Integer.parseInt(arg));
            }
        });
    }

    /**
     * js调用此方法，参数为1表示验证成功，否则重新加载
     */
    @JavascriptInterface
    public void jsCallAndroidRefreshOrClose(final String arg) {
        LogU.d("jsCallAndroidRefreshOrClose arg = " + arg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (StringU.isNullOrEmpty(arg) || !StringU.checkStrIsNum(arg)) {
                    MsgDialog msgDialog = new MsgDialog(getContext());
                    msgDialog.show(getContext().getString(R.string.mts_service_error));
                    return;
                }
                // Status 1 closes the dialog with success. Any other number, for example 2,
                // reloads the page from mImgVerifyData, which ImgVerifyApiRequest may already have
                // replaced with new puzzle data.
                int status = Integer.parseInt(arg);
                if (status == 1) { //验证成功
                    onSmsVerifySuccess();
                } else {
                    loadUrlByImgVerifyData();
                }
            }
        });
    }

    /**
     * android调用js
     * 判断接口图片验证是否成功
     *
     * @param status 1 通过  2 拒绝
     */
    public void androidCallJsState(int status) {
        if (webview_mts_content == null) {
            MsgDialog msgDialog = new MsgDialog(getContext());
            msgDialog.show(getContext().getString(R.string.mts_service_error));
            return;
        }
        // Calls the page's callJs with the status as a quoted string. For status 2 the URL is
        // "javascript:callJs('2')".
        webview_mts_content.loadUrl("javascript:callJs('" + status + "')");
    }


    /**
     * 关闭当前dialog并回调
     */
    private void closeDialogAndCallback() {
        // Acts only while the dialog is showing, so a second click or a late page success after
        // closing does nothing.
        if (isShowing()) {
            // Blanks the page before dismissing, so the puzzle content is not left loaded in the
            // WebView.
            webview_mts_content.loadUrl("about:blank");
            cancel();
            //如果验证完成并且没有回调过，就回调一次
            if (isImgVerifyOK && !isHadCallbackSuccess) {
                if (onImgVerifyDialogCallback != null) {
                    // The flag is set before the call goes out, so any later close within the same
                    // show cannot fire it again.
                    isHadCallbackSuccess = true;
                    onImgVerifyDialogCallback.onImgVerifySuccess();
                }
            }
        }
    }

    /**
     * 校验并获取新的图片验证码/返回成功
     */
    private void ImgVerifyApiRequest(int x) {
        // The page is not closed here. It is told pass (1) or reject (2) and then reports back
        // through jsCallAndroidRefreshOrClose.
        checkXorGetNewImgDataRequest(x, new OnCheckXorGetNewImgDataCallback() {
            @Override
            public void onCheckPass() {
                androidCallJsState(1); //验证成功
            }

            @Override
            public void onCheckRejectedOrGetNewImgVerifyData(ImgVerifyData imgVerifyData) {
                // Copies verify type, phone number and area code from the current data onto the
                // server's new puzzle data. This keeps later requests on the same endpoint and
                // phone.
                imgVerifyData.setVerifyType(mImgVerifyData.getVerifyType());
                imgVerifyData.setPhoneNumber(mImgVerifyData.getPhoneNumber());
                imgVerifyData.setAreaCode(mImgVerifyData.getAreaCode());
                mImgVerifyData = imgVerifyData;
                androidCallJsState(2);  //验证失败
            }
        });
    }

    /**
     * 校验通过
     */
    private void onSmsVerifySuccess() {
        isImgVerifyOK = true;
        // The flag must be set before closing, since closeDialogAndCallback checks it to decide
        // whether to fire the callback.
        closeDialogAndCallback();
    }

    private void reImgVerifyApiRequest() {
        // Sends x = -1 to get new puzzle data. A pass result does nothing here, while new data
        // replaces the current data and reloads the page.
        checkXorGetNewImgDataRequest(-1, new OnCheckXorGetNewImgDataCallback() {
            @Override
            public void onCheckPass() {
            }

            @Override
            public void onCheckRejectedOrGetNewImgVerifyData(ImgVerifyData imgVerifyData) {
                imgVerifyData.setVerifyType(mImgVerifyData.getVerifyType());
                imgVerifyData.setPhoneNumber(mImgVerifyData.getPhoneNumber());
                imgVerifyData.setAreaCode(mImgVerifyData.getAreaCode());
                mImgVerifyData = imgVerifyData;
                loadUrlByImgVerifyData();
            }
        });
    }

    /**
     * Builds a URL of the form base?graphic=…&slider=…&y=…. For example, y = 40 ends the URL with
     * "&y=40". The graphic and slider values go through StringU.getLastSplitStr with "/".
     */
    private void loadUrlByImgVerifyData() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String imgVerifyHtmlBaseUrl = ConfigsHelper.getInstance().getImgVerifyHtmlBaseUrl();
            // With no configured base URL, only a service-error message is shown and the page is
            // not loaded.
            if (StringU.isNullOrEmpty(imgVerifyHtmlBaseUrl)) {
                MsgDialog msgDialog = new MsgDialog(getContext());
                msgDialog.show(getContext().getString(R.string.mts_service_error));
                return;
            }
            stringBuilder.append(imgVerifyHtmlBaseUrl)
                    .append("?")
                    .append("graphic").append("=").append(StringU.getLastSplitStr(mImgVerifyData.getGraphic(), "/"))
                    .append("&")
                    .append("slider").append("=").append(StringU.getLastSplitStr(mImgVerifyData.getSlider(), "/"))
                    .append("&")
                    .append("y").append("=").append(mImgVerifyData.getY());
            LogU.d(stringBuilder.toString());
            webview_mts_content.loadUrl(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            MsgDialog msgDialog = new MsgDialog(getContext());
            msgDialog.show(getContext().getString(R.string.mts_service_error));
        }
    }

    private void justReloadWebview() {
        if (webview_mts_content == null) {
            MsgDialog msgDialog = new MsgDialog(getContext());
            msgDialog.show(getContext().getString(R.string.mts_service_error));
            return;
        }
        webview_mts_content.reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogU.d("onStop()");
        // Disposes the pending requests when the dialog stops, so their results no longer reach
        // the handlers below.
        if (disposableSet != null && !disposableSet.isEmpty()) {
            for (Disposable disposable : disposableSet) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
            disposableSet.clear();
        }
    }

    /**
     * 检查图片验证码 并 获取新的图片验证码
     */
    private void checkXorGetNewImgDataRequest(int imgVerifyX, final OnCheckXorGetNewImgDataCallback onCheckXorGetNewImgDataCallback) {
        // 检查网络情况
        if (!NetU.isNetOK(getContext())) {
            // When offline, only a message is shown: neither callback runs, and the page keeps its
            // current state.
            showMsgDialog(getContext().getString(R.string.mts_need_check_net_setting));
            return;
        }

        final String apiMethod;
        // Maps verify type 1 to register, 2 to change-password and 3 to login. Any other value
        // falls back to the register path.
        switch (mImgVerifyData.getVerifyType()) {
            case 1:
                apiMethod = "sms/phone_register";
                break;
            case 2:
                apiMethod = "sms/phone_change_password";
                break;
            case 3:
                apiMethod = "sms/phone_login";
                break;
            default:
                apiMethod = "sms/phone_register";
                break;
        }
        LogU.d("apiMethod = %s, phone = %s, x = %s", apiMethod, mImgVerifyData.getPhoneNumber(), imgVerifyX);
        ApiClientRegister.getInstance().smsVerifyCode(getContext(), apiMethod, mImgVerifyData.getPhoneNumber(), mImgVerifyData.getAreaCode(), imgVerifyX)
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposableSet.add(d);
                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        // Drops responses that arrive after the dialog was closed.
                        if (!isShowing()) {
                            return;
                        }
                        try {
                            int code = response.getCode();
                            // Code 0 means the x position passed. NEED_GRAPHIC_VERIFY carries new
                            // puzzle data, parsed with Gson into ImgVerifyData. Any other code
                            // shows the server's own message.
                            if (code == 0) {
                                onCheckXorGetNewImgDataCallback.onCheckPass();
                            } else if (code == ResponseCode.NEED_GRAPHIC_VERIFY) {
                                // 图片验证未通过，返回新的图片验证数据
                                ImgVerifyData imgVerifyData = SdkStatics.GSON.fromJson(response.getData(),
                                        new TypeToken<ImgVerifyData>() {
                                        }.getType());
                                onCheckXorGetNewImgDataCallback.onCheckRejectedOrGetNewImgVerifyData(imgVerifyData);
                            } else {
                                showMsgDialog(response.getMsg());
                            }
                        } catch (Exception e) {
                            // A Gson parse failure or an exception thrown inside a callback lands
                            // here and shows the generic service error.
                            e.printStackTrace();
                            showMsgDialog(getContext().getString(R.string.mts_service_error));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors show only the generic message, and neither callback is
                        // called.
                        showMsgDialog(getContext().getString(R.string.mts_service_error));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showMsgDialog(String msg) {
        // Reuses a single lazily created MsgDialog for request errors and resets its duration to
        // 4000 ms before every message.
        if (msgDialog == null) {
            msgDialog = new MsgDialog(getContext());
        }
        msgDialog.setDurationMillis(4 * 1000l);
        msgDialog.show(msg);
    }

    /**
     * Internal result of one verification request: either the position passed, or the server sent
     * new puzzle data.
     */
    private interface OnCheckXorGetNewImgDataCallback {
        void onCheckPass();

        void onCheckRejectedOrGetNewImgVerifyData(ImgVerifyData imgVerifyData);
    }

    /**
     * Called at most once per show(ImgVerifyData), after the page reports status 1 and the dialog
     * closes.
     */
    public interface OnImgVerifyDialogCallback {
        void onImgVerifySuccess();
    }

}
