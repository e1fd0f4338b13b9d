/*
 * Full-screen notice with one text and one button, built from its own small-button layout, and
 * closed only by that button because touching outside and pressing back are disabled. The chaining
 * setters fill the text and the label, then show(OnDialogClick) binds the button to cancel the
 * dialog and afterwards run the callback. The plain show() only displays the dialog, showing it
 * unfocused first so the system bars can be hidden.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.R;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.baselib.view.callback.OnceClickListener;

public class OneBtnNoticeSmallBtnDialog extends Dialog {
    private TextView tv_mts_content; //要显示的内容

    private Button btn_mts_to_do;

    private OnDialogClick onDialogClick;

    public OneBtnNoticeSmallBtnDialog(Context context) {
        super(context, R.style.BaseCommonTransDialog);

        initViews();
    }

    public OneBtnNoticeSmallBtnDialog(Context context, int theme) {
        super(context, theme);

        initViews();
        ViewU.setDialogTrans(this, 0.35f);
    }

    private void initViews() {
        setContentView(R.layout.mts_base_dialog_one_btn_notice_smaill_btn);
        setCanceledOnTouchOutside(false);
        //点击外面不可取消对话框显示
        setCancelable(false);
        Window window = getWindow();
        if (null != window) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }

        tv_mts_content = (TextView) findViewById(R.id.tv_mts_content);
        btn_mts_to_do = (Button) findViewById(R.id.btn_mts_to_do);
    }

    /**
     * Both views exist from construction onward, because initViews looks them up in the
     * constructor.
     */
    public OneBtnNoticeSmallBtnDialog setContent(String content) {
        tv_mts_content.setText(content);
        return this;
    }

    public OneBtnNoticeSmallBtnDialog setBtnText(String btnText) {
        btn_mts_to_do.setText(btnText);
        return this;
    }

    public void show(final OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;

        // Setting a new listener drops the one from any earlier show(OnDialogClick) call, so only
        // the latest callback fires.
        btn_mts_to_do.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Cancel comes first, so the callback runs with the dialog already closed; a null
                // callback simply closes it.
                OneBtnNoticeSmallBtnDialog.this.cancel();

                if (onDialogClick != null) {
                    onDialogClick.onBtnClick();
                }
            }
        });

        this.show();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            // The window stays unfocusable while it is shown, so the system bars can be hidden
            // before it takes focus.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();

        if (window != null) {
            StatusBarNavigationBarU.hide(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public interface OnDialogClick {
        void onBtnClick();
    }
}
