/*
 * View callbacks from PhoneSecurityVerifyP: the onSmsVerify pair reports sending the code, and the
 * onSecurityVerify pair reports checking it.
 */
package com.velvibex.micasdk.ui.closeaccount;

import com.velvibex.micasdk.base.IBaseView;

public interface IPhoneSecurityVerifyView extends IBaseView{
    public void onSmsVerifyFail();
    public void onSmsVerifySuccess();
    public void onSecurityVerifySuccess();
    public void onSecurityVerifyFail();
}
