/*
 * View callbacks for the agreement step, covering a time check, sending a verification mail and a
 * UI reset on precondition failure.
 */
package com.velvibex.micasdk.ui.closeaccount;

import com.velvibex.micasdk.base.IBaseView;

public interface IAgreementView extends IBaseView {
    public void onTimeCheckSuccess();
    public void onTimeCheckFail();
    public void onSendDeleteVerifyMailFail();
    public void onSendDeleteVerifyMailSuccess();
    public void onPreFailToCtrlUI();
}
