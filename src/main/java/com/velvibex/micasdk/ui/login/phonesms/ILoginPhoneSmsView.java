/*
 * Callbacks that the phone SMS login presenter uses to report whether sending the login code
 * succeeded, failed, or first needs an image check.
 */
package com.velvibex.micasdk.ui.login.phonesms;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;

public interface ILoginPhoneSmsView extends IBaseView{

    public void onSendPhoneLoginSmsSucc();

    public void onSendPhoneLoginSmsFail();

    public void onSendPhoneLoginSmsButNeedShowImgVerify(ImgVerifyData data);
}
