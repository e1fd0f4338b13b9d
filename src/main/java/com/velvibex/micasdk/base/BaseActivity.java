/*
 * Base screen for the SDK's activities. In onCreate it builds a loading dialog and a message
 * dialog, then calls the subclass hooks initLayout and initViews, and turns off autofill for the
 * whole window on Android 8.0 and later. The dialogs are dismissed on every stop and dropped on
 * destroy, while getLoadingDialog and getMsgDialog rebuild them on demand, so fragments can reach
 * them at any time. Every IBaseView toast method shows a long toast, whatever its level. A touch
 * that reaches the activity while a view holds focus hides the soft keyboard instead of being
 * handled normally.
 */
package com.velvibex.micasdk.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.velvibex.baselib.base.kit.FragBackTool;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.micasdk.R;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

public abstract class BaseActivity extends RxFragmentActivity implements IBaseView {

    /**
     * Created during field initialisation, before onCreate runs, and set to null in clear, so code
     * that reads it after destroy must check for null as finishActNormal does.
     */
    public FragBackTool fragBackTool = new FragBackTool(getSupportFragmentManager(), true);

    private LoadingDialog loadingDialog;

    private MsgDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the subclass hooks run, so code in initLayout or initViews finds both
        // dialogs non-null.
        loadingDialog = new LoadingDialog(this, getString(R.string.mts_need_check_net_setting));
        msgDialog = new MsgDialog(this);
        initLayout();
        initViews();

        //关闭系统自动填充
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Excludes the decor view and all its descendants from autofill; this constant does
            // not exist before API 26, hence the version check.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only dismissed here, not dropped, so the same dialog can be shown again after the
        // activity restarts.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        if (null != msgDialog) {
            msgDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    private void clear() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (null != msgDialog) {
            msgDialog.dismiss();
            msgDialog = null;
        }

        if (null != fragBackTool) {
            fragBackTool = null;
        }
    }

    @Override
    public void toastI(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void toastW(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void toastE(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void toastI(int strId) {
        toastI(getResources().getString(strId));
    }

    @Override
    public void toastE(int strId) {
        toastE(getResources().getString(strId));
    }

    @Override
    public void toastW(int strId) {
        toastW(getResources().getString(strId));
    }

    /**
     * Recreates the dialog if clear has already set it to null, so callers never receive null.
     */
    public LoadingDialog getLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this, getString(R.string.mts_need_check_net_setting));
        }
        return loadingDialog;
    }

    public MsgDialog getMsgDialog() {
        if (null == msgDialog) {
            msgDialog = new MsgDialog(this);
        }
        return msgDialog;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //有焦点时点击外部关闭键盘
        if (this.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The touch is consumed here: the result is whether the keyboard was actually hidden,
            // and super.onTouchEvent is not called on this path.
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    public abstract void initViews();

    public abstract void initLayout();

    /**
     * 外部普通调用关闭Activity
     * (注:常规关闭Activity请调此方法)
     */
    public void finishActNormal() {
        if (null != fragBackTool) {
            // The helper may already be null after onDestroy, hence the check before clearing it
            // and finishing.
            fragBackTool.clear();
        }
        finish();
    }
}
