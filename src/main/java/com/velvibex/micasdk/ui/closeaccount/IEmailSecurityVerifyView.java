/*
 * View callbacks that EmailSecurityVerifyP calls once the email verification succeeds or fails.
 */
package com.velvibex.micasdk.ui.closeaccount;

import com.velvibex.micasdk.base.IBaseView;

public interface IEmailSecurityVerifyView extends IBaseView {
    public void onEmailSecurityVerifySuccess();
    public void onEmailSecurityVerifyFail();
}
