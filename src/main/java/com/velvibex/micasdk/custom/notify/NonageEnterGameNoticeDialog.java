/*
 * Shows a full-screen notice dialog with a fixed title and one enter-game button, which the back
 * key and outside touches cannot dismiss. Callers use show(OnDialogClick), which wires the button
 * to close the dialog and then run the callback. The overridden show() opens the window without
 * focus, hides the status and navigation bars, then lets the window take focus again.
 */
package com.velvibex.micasdk.custom.notify;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;

/**
 * 未成年弹窗
 */
public class NonageEnterGameNoticeDialog extends Dialog {
    private TextView tv_mts_title_name;
    private Button btn_mts_nonage_enter_game;
    private OnDialogClick onDialogClick;

    public NonageEnterGameNoticeDialog(Context context) {
        super(context, R.style.CommonTransDialog);
        initViews();
    }

    public NonageEnterGameNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
        // Only this themed constructor applies ViewU.setDialogTrans with 0.35f; the one-argument
        // constructor uses CommonTransDialog without it.
        ViewU.setDialogTrans(this, 0.35f);
    }

    private void initViews() {
        //加载视图
        setContentView(R.layout.mts_nonage_enter_game_notice_frag);
        // With both cancel paths off, the button wired in show(OnDialogClick) is the only way this
        // class closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        //设置屏幕
        Window window = getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        //标题
        tv_mts_title_name = (TextView) this.findViewById(R.id.tv_mts_title_name);
        tv_mts_title_name.setText(getContext().getString(R.string.mts_nonage_enter_game_notice_title));
        //进入游戏
        btn_mts_nonage_enter_game = (Button) this.findViewById(R.id.btn_mts_nonage_enter_game);
    }

    public void show(final OnDialogClick onDialogClick) {
        //点击事件
        this.onDialogClick = onDialogClick;
        //进入游戏
        btn_mts_nonage_enter_game.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The dialog is cancelled before the callback runs, so the callback sees it
                // already closed; a null callback just closes it.
                cancel();
                if (null != onDialogClick) {
                    onDialogClick.onBtnClick();
                }
            }
        });
        show();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (null != window) {
            //弹出前暂时设为不可获取焦点
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // The flag is set before super.show() so the window appears without taking focus, and it
        // is cleared only after the bars are hidden.
        super.show();

        if (null != window) {
            // 隐藏虚拟按键, 并且全屏
            StatusBarNavigationBarU.hide(window);
            //窗口恢复
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    //点击回调接口
    public interface OnDialogClick {
        void onBtnClick();
    }

}
