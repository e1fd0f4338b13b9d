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
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;

/**
 * 邮箱重置密码: 提示重置邮件已发送. 确定键和返回键都用 cancel() 关闭, 调用方在 OnCancelListener 里跳转
 */
public class RestPwEmailNoticeDialog extends Dialog {
    private TextView tv_mts_reset_pw_email_notice;

    public RestPwEmailNoticeDialog(Context context) {
        super(context, R.style.CommonTransDialog);
        //加载视图
        setContentView(R.layout.mts_reset_pw_email_notice_dialog);
        setCanceledOnTouchOutside(false);
        //设置屏幕
        Window window = getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        tv_mts_reset_pw_email_notice = (TextView) findViewById(R.id.tv_mts_reset_pw_email_notice);
        Button btn_mts_reset_pw_email_notice_ok = (Button) findViewById(R.id.btn_mts_reset_pw_email_notice_ok);
        btn_mts_reset_pw_email_notice_ok.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                cancel();
            }
        });
    }

    public RestPwEmailNoticeDialog show(String email) {
        tv_mts_reset_pw_email_notice.setText(getContext().getString(R.string.mts_reset_pw_email_notice_content, email));
        show();
        return this;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (null != window) {
            //弹出前暂时设为不可获取焦点
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();

        if (null != window) {
            // 隐藏虚拟按键, 并且全屏
            StatusBarNavigationBarU.hide(window);
            //窗口恢复
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
