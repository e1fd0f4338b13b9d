/*
 * Callbacks a real-name presenter uses to report success, ask for a fresh login, or return a user
 * to the game.
 */
package com.velvibex.micasdk.ui.realname;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.User;

public interface IRealNameView extends IBaseView {
    void onRealNameSuccess(User user);
    void onRealNameFailNotifyToReLogin();
    void callBackToGame(User user);
}
