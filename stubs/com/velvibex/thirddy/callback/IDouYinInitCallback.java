// Stand-in for the in-house Douyin module com.velvibex.thirddy (absent from this tree): init callback.
package com.velvibex.thirddy.callback;

public interface IDouYinInitCallback {
    void onSuccess();

    void onFailed(int errorCode, String errorMsg);
}
