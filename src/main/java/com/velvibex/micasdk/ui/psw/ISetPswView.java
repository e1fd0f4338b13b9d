/*
 * Callbacks for setting a password; success hands back the password string.
 */
package com.velvibex.micasdk.ui.psw;

import com.velvibex.micasdk.base.IBaseView;

public interface ISetPswView extends IBaseView {

    void onSetPswSuccess(String psw);

    void onSetPswFail();
}
