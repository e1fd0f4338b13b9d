/*
 * Defines the callback through which the user center presenter hands fetched account data to its
 * screen.
 */
package com.velvibex.micasdk.ui.usercenter;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.User;

public interface IUserCenterView extends IBaseView {
    //获取用户信息回调，User == null时，获取用户信息失败
    void onGetUserInfo(User user);
}
