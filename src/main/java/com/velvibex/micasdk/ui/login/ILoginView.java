/*
 * Callbacks a login presenter uses to hand the screen a logged-in user, or null when login fails.
 */
package com.velvibex.micasdk.ui.login;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.User;

public interface ILoginView extends IBaseView {
    /** 登录成功处理 */
    void onLoginSuccess(User user);

    void callBackToGame(User user);
}
