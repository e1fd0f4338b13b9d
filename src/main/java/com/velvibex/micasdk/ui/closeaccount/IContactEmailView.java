/*
 * View callbacks that ContactEmailP calls once the contact-email submission succeeds or fails.
 */
package com.velvibex.micasdk.ui.closeaccount;

import com.velvibex.micasdk.base.IBaseView;

public interface IContactEmailView extends IBaseView{
    public void onsubmitContactEmailSuccess();
    public void onsubmitContactEmailFail();
}
