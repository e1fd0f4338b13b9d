/*
 * Declares the two callbacks that report the result of a phone SMS login back to the page.
 */
package com.velvibex.micasdk.ui.login.inputsms;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.User;

public interface IInputSmsLoginView extends IBaseView {

    void onLoginSuccess(User user);

    void onLoginFail();
}
