/*
 * Callbacks a register presenter uses to report sign-up, SMS code and image-check outcomes back to
 * its screen.
 */
package com.velvibex.micasdk.ui.register;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.ImgVerifyData;

/**
 * 注册页的view
 */
public interface IRegisterView extends IBaseView {
 
    void onRegisterSuccess();
 
    void onRegisterFail();
 
    void onNeedShowImgVerify(ImgVerifyData imgVerifyData);
 
    void onSmsVerifySuccess();
 
    void onSmsVerifyFail();
}
