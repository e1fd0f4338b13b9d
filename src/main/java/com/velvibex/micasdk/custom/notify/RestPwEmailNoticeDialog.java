/*
 * One-button notice that puts the given email address into its text and shows itself with no
 * button handler, so closing is left to the cancel path.
 */
package com.velvibex.micasdk.custom.notify;

import android.content.Context;

import com.velvibex.baselib.view.notify.OneBtnNoticeDialog;
import com.velvibex.micasdk.R;

/**
 * 邮箱重置密码: 提示重置邮件已发送. 确定键和返回键都用 cancel() 关闭, 调用方在 OnCancelListener 里跳转
 */
public class RestPwEmailNoticeDialog extends OneBtnNoticeDialog {

    public RestPwEmailNoticeDialog(Context context) {
        super(context);
        //返回键也可关闭
        setCancelable(true);
    }

    public RestPwEmailNoticeDialog show(String email) {
        setContent(getContext().getString(R.string.mts_reset_pw_email_notice_content, email));
        // The cast picks the base show overload that takes OnDialogClick; a bare null would be
        // ambiguous with show(String).
        show((OnDialogClick) null);
        return this;
    }
}
