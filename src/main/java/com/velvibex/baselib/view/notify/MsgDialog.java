/*
 * Short-lived message dialog with up to four rows of text. It closes itself after durationMillis,
 * and the user can also close it by touching outside or pressing back. Each show(...) that takes a
 * message returns without showing when the first message is null or empty. Otherwise it closes a
 * visible instance along with its timer, fills or hides the rows, clears any cancel listener,
 * calls show() and starts a fresh DialogCountDownTimer. The plain show() hides the system bars by
 * showing unfocused first. dismiss() and cancel() both stop the timer, so an old countdown cannot
 * cancel a later showing.
 */
package com.velvibex.baselib.view.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.R;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.ViewU;

import java.lang.ref.WeakReference;

public class MsgDialog extends Dialog {
    public static final long DURATION_SHORT = 2000;
    public static final long DURATION_LOW_MEDIUM = 3000;
    public static final long DURATION_MEDIUM = 4000;
    public static final long DURATION_OVER_MEDIUM = 5000;
    public static final long DURATION_LONG = 6000;
    public static final long DURATION_SO_LONG = 8000;
    private static final long COUNT_DOWN_INTERVAL = 1000;

    private DialogCountDownTimer countDownTimer;
    /**
     * Default 2000ms; setDurationMillis changes it for every later showing of this instance, e.g.
     * LoadingDialog's cancel notice uses 4000ms.
     */
    private long durationMillis = DURATION_SHORT;
    /**
     * Null when the dialog is not built from an Activity; each timer receives it as it is.
     */
    private WeakReference<Activity> wrAct;

    private TextView tv_mts_msg_01;
    private LinearLayout ll_mts_msg_02;
    private TextView tv_mts_msg_02_01;
    private TextView tv_mts_msg_02_02;

    private TextView tv_mts_msg_03;
    private TextView tv_mts_msg_04;


    public MsgDialog(Context context) {
        super(context, R.style.BaseCommonTransDialog);
        if (context instanceof Activity) {
            this.wrAct = new WeakReference<>((Activity) context);
        }
        initViews();
    }

    public MsgDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            this.wrAct = new WeakReference<>((Activity) context);
        }
        initViews();
        ViewU.setDialogTrans(this, 0.35f);
    }

    private void initViews() {
        setContentView(R.layout.mts_base_dialog_msg);
        setCanceledOnTouchOutside(true);
        //点击外面可取消对话框显示
        setCancelable(true);

        tv_mts_msg_01 = (TextView) findViewById(R.id.tv_mts_msg_01);
        ll_mts_msg_02 = (LinearLayout) findViewById(R.id.ll_mts_msg_02);
        tv_mts_msg_02_01 = (TextView) findViewById(R.id.tv_mts_msg_02_01);
        tv_mts_msg_02_02 = (TextView) findViewById(R.id.tv_mts_msg_02_02);

        tv_mts_msg_03 = (TextView) findViewById(R.id.tv_mts_msg_03);
        tv_mts_msg_04 = (TextView) findViewById(R.id.tv_mts_msg_04);
    }

    /**
     * Must be called before show(...), because each timer keeps the duration it was created with;
     * it returns this so it can be chained.
     */
    public MsgDialog setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }


    public MsgDialog setMsg1TextViewGravity(int gravity) {
        if (tv_mts_msg_01 != null) {
            tv_mts_msg_01.setGravity(gravity);
        }
        return this;
    }

    /**
     * @param msg1 第一行播放的短促文本信息
     */
    public MsgDialog show(CharSequence msg1) {
        // This variant dismisses a visible dialog before it checks the text, so an empty message
        // closes the current one, which the String variants do not.
        if (isShowing()) {
            dismiss();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

        // Only the first row is used here; rows two to four are hidden in case an earlier call
        // showed them.
        ll_mts_msg_02.setVisibility(View.GONE);

        tv_mts_msg_03.setVisibility(View.GONE);
        tv_mts_msg_04.setVisibility(View.GONE);


        if (msg1 == null || msg1.length() == 0) {
            return this;
        }

        tv_mts_msg_01.setText(msg1);


        // With no cancel listener, a timeout, an outside touch or the back key closes the dialog
        // without running any callback.
        setOnCancelListener(null);
        show();

        countDownTimer = new DialogCountDownTimer(wrAct, this, durationMillis, COUNT_DOWN_INTERVAL);
        countDownTimer.start();

        return this;
    }

    /**
     * @param msg1 第一行播放的短促文本信息
     */
    public MsgDialog show(String msg1) {
        // Routes through the five-argument form with the other rows null, so those rows end up
        // hidden.
        return show(msg1, null, null, null);
    }


    /**
     * @param msg1 第一行播放的短促文本信息
     * @param msg3 第二行播放的长文本信息
     */
    public MsgDialog show(String msg1, String msg3) {
        return show(msg1, null, null, msg3);
    }

    public MsgDialog show(String msg1, String msg21, String msg22, String msg3) {
        return show(msg1, msg21, msg22, msg3, null);
    }


    /**
     * @param msg1 第一行播放的短促文本信息
     * @param msg21 第二行播放的长文本信息左边
     * @param msg22 第二行播放的长文本信息右边
     * @param msg3 第三行播放的长文本信息
     */
    public MsgDialog show(String msg1, String msg21, String msg22, String msg3, String msg4) {
        // Checked before anything else, so an empty first line leaves a visible dialog and its
        // timer as they are.
        if (StringU.isNullOrEmpty(msg1)) {
            return this;
        }

        if (isShowing()) {
            dismiss();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

        tv_mts_msg_01.setText(msg1);


        // The second row needs both halves, so if either one is empty the whole row is hidden,
        // e.g. ("Total", "") shows nothing there.
        if (TextUtils.isEmpty(msg21) || TextUtils.isEmpty(msg22)) {
            ll_mts_msg_02.setVisibility(View.GONE);
        } else {
            tv_mts_msg_02_01.setText(msg21);
            tv_mts_msg_02_02.setText(msg22);
            ll_mts_msg_02.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(msg3)) {
            tv_mts_msg_03.setVisibility(View.GONE);
        } else {
            tv_mts_msg_03.setText(msg3);
            tv_mts_msg_03.setVisibility(View.VISIBLE);
        }


        // The fourth row follows the same rule, and only this five-argument form can fill it.
        if (TextUtils.isEmpty(msg4)) {
            tv_mts_msg_04.setVisibility(View.GONE);
        } else {
            tv_mts_msg_04.setText(msg4);
            tv_mts_msg_04.setVisibility(View.VISIBLE);
        }


        setOnCancelListener(null);
        show();

        // With DURATION_MEDIUM, for example, the dialog is canceled about 4000ms later unless it
        // is dismissed first.
        countDownTimer = new DialogCountDownTimer(wrAct, this, durationMillis, COUNT_DOWN_INTERVAL);
        countDownTimer.start();

        return this;
    }


    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            // Showing the window unfocusable lets StatusBarNavigationBarU.hide act on it before it
            // takes focus, and the flag is cleared right after.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();

        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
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
        // The timer is stopped first; super.cancel() then calls the cancel listener, which every
        // message-taking show(...) has cleared.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.cancel();
    }
}
