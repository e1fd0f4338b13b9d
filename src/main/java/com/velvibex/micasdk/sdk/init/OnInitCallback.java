/*
 * Reports a config request's outcome in four cases: no network, failed request, unusable server
 * result, or success with the parsed config.
 */
package com.velvibex.micasdk.sdk.init;

import com.velvibex.micasdk.repository.bean.SdkInitConfigBean;

public interface OnInitCallback {

    /**
     * 结果和网络都成功
     */
    void onSuccess(SdkInitConfigBean mSdkInitConfigBean);

    /**
     * 请求成功，但结果失败
     */
    void onFailed();

    /**
     * 网络不可用
     */
    void onErrorNetConnect();

    /**
     * 网络请求出错
     */
    void onErrorRequest();
}
