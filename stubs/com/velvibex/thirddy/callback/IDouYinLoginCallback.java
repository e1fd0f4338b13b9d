// Stand-in for the in-house Douyin module com.velvibex.thirddy (absent from this tree): login callback.
package com.velvibex.thirddy.callback;

public interface IDouYinLoginCallback {
    void onSuccess();

    void onFailed();
}
