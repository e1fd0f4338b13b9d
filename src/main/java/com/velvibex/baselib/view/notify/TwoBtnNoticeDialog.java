/*
 * Shows a full-window, non-cancelable notice with a title, a content line and two buttons, and
 * reports which button was pressed. Construction inflates the layout and caches the four views,
 * and the setters then fill them, doing nothing if a view was not found. show(OnDialogClick) wires
 * both buttons and then calls the overridden show(). That override attaches the window while it
 * cannot take focus, passes it to StatusBarNavigationBarU.hide, and only then makes it focusable.
 * Each button click closes the dialog before calling its callback.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.R;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.baselib.view.callback.OnceClickListener;

/**
 * 一般弹窗
 */
public class TwoBtnNoticeDialog extends Dialog {
    private TextView tv_mts_two_btn_title_notice;
    private TextView tv_mts_content;
    private Button btn_mts_left;
    private Button btn_mts_right;

    private OnDialogClick onDialogClick;

    /**
     * Uses the library's BaseCommonTransDialog style; unlike the two-argument constructor it does
     * not call ViewU.setDialogTrans.
     */
    public TwoBtnNoticeDialog(Context context) {
        super(context, R.style.BaseCommonTransDialog);
        initViews();
    }

    public TwoBtnNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
        // Runs after initViews, so the content view and window layout are already in place when
        // 0.35f is applied.
        ViewU.setDialogTrans(this,0.35f);
    }

    private void initViews() {
        setContentView(R.layout.mts_base_dialog_two_btn_notice);
        setCanceledOnTouchOutside(false);
        // With both set to false, back presses and outside touches leave the dialog open, so it
        // closes only through the buttons' cancel() or a caller's dismiss.
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            // Stretches the window over the whole screen; the layout decides where the visible
            // content sits inside it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }

        tv_mts_two_btn_title_notice = (TextView) findViewById(R.id.tv_mts_two_btn_title_notice);
        tv_mts_content = (TextView) findViewById(R.id.tv_mts_two_btn_content);
        btn_mts_left = (Button) findViewById(R.id.btn_mts_two_btn_left);
        btn_mts_right = (Button) findViewById(R.id.btn_mts_two_btn_right);
    }

    public void setTitleVisible(boolean isTitleVisible) {
        if (tv_mts_two_btn_title_notice == null) {
            return;
        }

        // GONE rather than INVISIBLE, so a hidden title gives up its space in the layout.
        tv_mts_two_btn_title_notice.setVisibility(isTitleVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        if (tv_mts_two_btn_title_notice == null) {
            return;
        }

        tv_mts_two_btn_title_notice.setText(title);
    }

    public void setContent(String content) {
        if (tv_mts_content == null) {
            return;
        }

        tv_mts_content.setText(content);
    }

    public void setBtnText(String btn1, String btn2) {
        if (btn_mts_left != null) {
            btn_mts_left.setText(btn1);
        }

        if (btn_mts_right != null) {
            btn_mts_right.setText(btn2);
        }
    }

    /**
     * Each call sets new listeners on both buttons, replacing any from an earlier call, so the
     * latest callback is the one that runs.
     */
    public void show(final OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;

        btn_mts_left.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // cancel() comes first, so the dialog is already closing when the callback runs;
                // with a null callback a click only closes it.
                cancel();

                if (onDialogClick != null) {
                    onDialogClick.onLeftBtnClick();
                }
            }
        });

        btn_mts_right.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                cancel();

                if (onDialogClick != null) {
                    onDialogClick.onRightBtnClick();
                }
            }
        });
        // Resolves to the override below, so the focus handling applies on this path too.
        show();
    }

    @Override
    public void show() {
        // The flag is set before super.show() so the window is attached without taking focus, and
        // is cleared afterwards so the visible dialog can receive key input again.
        Window window = getWindow();
        if (window != null) {
            // view not focusable
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();

        // restore the window
        if (window != null) {
            // Runs once the window is attached, while it is still not focusable.
            StatusBarNavigationBarU.hide(window);
            // clear FLAG_NOT_FOCUSABLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Left and right refer to btn_mts_left and btn_mts_right, whatever text setBtnText gave them.
     */
    public interface OnDialogClick {
        void onLeftBtnClick();

        void onRightBtnClick();
    }
}
