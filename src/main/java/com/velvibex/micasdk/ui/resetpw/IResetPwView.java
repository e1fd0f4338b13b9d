/*
 * Callbacks a password reset flow reports to its view: the SMS verification result, the password
 * change result, and image verification data to display.
 */
package com.velvibex.micasdk.ui.resetpw;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;

public interface IResetPwView extends IBaseView {
    void onSmsVerifySuccess();
    void onSmsVerifyFail();
    void onChangePwSuccess();
    void onChangePwFail();
    void onNeedShowImgVerify(ImgVerifyData data);
}
