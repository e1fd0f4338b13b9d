// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (QQ SDK is not served by any registry here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int code);
}
