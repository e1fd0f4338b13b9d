// Stand-in for the in-house Douyin module com.velvibex.thirddy (absent from this tree): pay callback.
package com.velvibex.thirddy.callback;

public interface IDouYinPayCallback {
    void onSuccess(String orderId);

    void onFailed(String orderId);
}
