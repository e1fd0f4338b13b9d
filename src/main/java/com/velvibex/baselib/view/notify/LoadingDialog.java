/*
 * Full-screen loading dialog with a frame animation and a progress text, which the user cannot
 * close by touching outside or pressing back, and which closes itself after a maximum time. Both
 * show methods go through showAndStartTimer. It restarts a visible dialog, shows it unfocused so
 * the system bars can be hidden first, then starts a DialogCountDownTimer for mDurationMaxMs. When
 * that timer finishes, it calls cancel(), which stops the timer and fires the cancel listener, if
 * one was added. That listener shows the notice text in a MsgDialog. dismiss() stops the timer
 * without firing the listener.
 */
package com.velvibex.baselib.view.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvibex.baselib.R;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.ViewU;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog {
    public static final long DURATION_MAX_DEFAULT = 15000;
    private static final long COUNT_DOWN_INTERVAL = 1000;

    private TextView tv_mts_loading_progress;
    private DialogCountDownTimer countDownTimer;

    public long mDurationMaxMs = DURATION_MAX_DEFAULT;//对话框最多显示时间ms, 超过这个时间强制隐藏, 默认是15秒.

    /**
     * When false, showAndStartTimer starts no timer, and the dialog stays open until code
     * dismisses or cancels it.
     */
    public boolean isNeedCountDownTimer = true;
    /**
     * Assigned only when the Context is an Activity; otherwise it stays null, and the timer and
     * the cancel listener then receive null.
     */
    private WeakReference<Activity> wrAct;

    public LoadingDialog(Context context) {
        super(context, R.style.BaseCommonTransDialog);
        if (context instanceof Activity) {
            this.wrAct = new WeakReference<>((Activity) context);
        }
        initViews("");
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            this.wrAct = new WeakReference<>((Activity) context);
        }
        initViews("");
        ViewU.setDialogTrans(this, 0.35f);
    }

    public LoadingDialog(Context context, int theme,String loadingCanceledNotifyText) {
        super(context, theme);
        if (context instanceof Activity) {
            this.wrAct = new WeakReference<>((Activity) context);
        }
        initViews(loadingCanceledNotifyText);
        ViewU.setDialogTrans(this, 0.35f);
    }

    public LoadingDialog(Context context,String loadingCanceledNotifyText) {
        super(context, R.style.BaseCommonTransDialog);
        if (context instanceof Activity) {
            this.wrAct = new WeakReference<>((Activity) context);
        }
        initViews(loadingCanceledNotifyText);
    }


    public void setNeedCountDownTimer(boolean needCountDownTimer) {
        isNeedCountDownTimer = needCountDownTimer;
    }


    private void initViews(String loadingCanceledNotifyText) {
        setContentView(R.layout.mts_base_dialog_loading);
        setCanceledOnTouchOutside(false);
        //点击外面不可取消对话框显示
        setCancelable(false);
        if(StringU.isNotNullOrEmpty(loadingCanceledNotifyText)){
            // Every constructor assigns wrAct before calling initViews, so the listener receives
            // the Activity here.
            setOnCancelListener(new MyDialogOnCancelListener(wrAct != null ? wrAct.get() : null,loadingCanceledNotifyText));
        }
        tv_mts_loading_progress = (TextView) findViewById(R.id.tv_mts_loading_progress);

        Window window = getWindow();
        if (null != window) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }

        ImageView imageView = (ImageView) findViewById(R.id.iv_mts_loading_anim);
        // The layout's ImageView must hold an AnimationDrawable, otherwise this cast throws
        // ClassCastException; the animation starts once here, not on each show.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    public void setLoadingText(String msg) {
        if (tv_mts_loading_progress == null) {
            return;
        }
        tv_mts_loading_progress.setText(msg);
    }


    public void show(long durationMaxMs) {
        // The limit applies to this showing only, e.g. show(30000) closes after about 30s, but a
        // later plain show() resets it to 15000.
        mDurationMaxMs = durationMaxMs;
        showAndStartTimer();
    }

    @Override
    public void show() {
        mDurationMaxMs = DURATION_MAX_DEFAULT;
        showAndStartTimer();
    }


    private void showAndStartTimer() {
        // Showing again while visible first dismisses and drops the old timer, so only one timer
        // runs at a time.
        if (isShowing()) {
            dismiss();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

        Window window = getWindow();
        if (window != null) {
            // 显示期间暂时不可获取焦点, 以便先隐藏状态栏和导航栏
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();

        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            // Focus is given back only after the bars have been hidden.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        if (isNeedCountDownTimer) {
            // For example, 15000ms with a 1000ms interval ignores the ticks and calls cancel()
            // after about 15s, if the dialog is still showing and the Activity is valid.
            countDownTimer = new DialogCountDownTimer(wrAct,this, mDurationMaxMs, COUNT_DOWN_INTERVAL);
            countDownTimer.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    public void cancel() {
        // The timer is stopped before super.cancel(), which is what fires the cancel listener.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.cancel();
    }

    private static final class MyDialogOnCancelListener implements OnCancelListener {
        private final WeakReference<Activity> wrActInCallback;
        private String mLoadingCanceledNotifyText = "";
        public MyDialogOnCancelListener(Activity activity,String loadingCanceledNotifyText){
            wrActInCallback = new WeakReference<>(activity);
            mLoadingCanceledNotifyText = loadingCanceledNotifyText;
        }


        @Override
        public void onCancel(DialogInterface dialog) {
            // The notice appears only while the Activity is still valid, in a MsgDialog that
            // closes itself after 4000ms.
            if(ActivityU.isActivityValid(wrActInCallback) && StringU.isNotNullOrEmpty(mLoadingCanceledNotifyText)){
                Activity activity = wrActInCallback.get();
                new MsgDialog(activity).setDurationMillis(4000L).show(mLoadingCanceledNotifyText);
            }
        }
    }

}
