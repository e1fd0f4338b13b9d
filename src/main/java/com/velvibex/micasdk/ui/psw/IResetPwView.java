/*
 * Callbacks a reset-password view receives for SMS verification, password change results and image
 * verification requests.
 */
package com.velvibex.micasdk.ui.psw;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;

public interface IResetPwView extends IBaseView {
    void onSmsVerifySuccess();

    void onSmsVerifyFail();

    void onChangePwSuccess();

    void onChangePwFail();

    void onNeedShowImgVerify(ImgVerifyData data);
}
