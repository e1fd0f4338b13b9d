/*
 * Shows a full-window, non-cancelable notice with a title, HTML-formatted content and two buttons,
 * and reports which button was pressed. initViews inflates the layout and keeps references to the
 * title, the content and both buttons. The setters fill these views, skipping any that was not
 * found. show(OnDialogClick) attaches click handlers that close the dialog and then call back, and
 * it ends in the overridden show(). That override attaches the window while it is not focusable,
 * passes it to StatusBarNavigationBarU.hide, and then clears the flag.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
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
public class TwoBtnWithTitleNoticeDialog extends Dialog {
    private TextView tv_mts_title;
    private TextView tv_mts_content;
    private Button btn_mts_left;
    private Button btn_mts_right;

    private OnDialogClick onDialogClick;

    public TwoBtnWithTitleNoticeDialog(Context context) {
        super(context, R.style.BaseCommonTransDialog);
        initViews();
    }

    /**
     * Only this constructor applies ViewU.setDialogTrans with 0.35f; the one-argument constructor
     * leaves the window as the style sets it.
     */
    public TwoBtnWithTitleNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();

        ViewU.setDialogTrans(this, 0.35f);
    }

    private void initViews() {
        setContentView(R.layout.mts_base_dialog_two_btn_and_title_notice);
        setCanceledOnTouchOutside(false);
        // Back presses and outside touches are ignored, so the buttons' cancel() calls or an
        // external dismiss are the only ways to close it.
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            // Full-screen window; the layout places the visible card inside it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }

        tv_mts_title = (TextView) findViewById(R.id.tv_mts_base_title);
        tv_mts_content = (TextView) findViewById(R.id.tv_mts_base_two_btn_content);
        btn_mts_left = (Button) findViewById(R.id.btn_mts_base_two_btn_left);
        btn_mts_right = (Button) findViewById(R.id.btn_mts_base_two_btn_right);
    }

    public void setTitle(String title) {
        if (tv_mts_title == null) {
            return;
        }

        tv_mts_title.setText(title);
    }

    public void setContent(String content) {
        if (tv_mts_content == null) {
            return;
        }

        // The string is parsed as HTML, so tags such as <b> are rendered and characters like < or
        // & must be escaped to appear literally.
        tv_mts_content.setText(Html.fromHtml(content));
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
     * Each call installs fresh listeners on both buttons, replacing earlier ones, and then shows
     * the dialog.
     */
    public void show(final OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;

        btn_mts_left.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Closes before the callback, so the callback runs with the dialog already
                // cancelled; with a null callback the click only closes it.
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

        // Goes through the override below, not straight to Dialog.show().
        show();
    }

    @Override
    public void show() {
        // FLAG_NOT_FOCUSABLE is set before super.show() so the window attaches without focus, and
        // is cleared after StatusBarNavigationBarU.hide so the shown dialog can take key input.
        Window window = getWindow();
        if (window != null) {
            // view not focusable
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();

        // restore the window
        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            // clear FLAG_NOT_FOCUSABLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public interface OnDialogClick {
        void onLeftBtnClick();

        void onRightBtnClick();
    }
}
