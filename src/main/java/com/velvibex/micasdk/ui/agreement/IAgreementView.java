/*
 * Callbacks through which AgreementP reports a download failure, the agreement text, or a read
 * failure.
 */
package com.velvibex.micasdk.ui.agreement;

import com.velvibex.micasdk.base.IBaseView;

/**
 * @Dissertation 用户协议 文档查看
 */
public interface IAgreementView extends IBaseView {
    void onDownLoadFail(Throwable throwable);
    void onReadAgreementSuccess(String agreement);
    void onReadAgreementFail(Throwable throwable);
}
