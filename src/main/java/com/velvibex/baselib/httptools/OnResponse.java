/*
 * Defines the callback for HTTP results: subclasses implement one failure method and one success
 * method. OnResponseString also keeps the calling activity weakly, so a late result can check
 * whether that screen still exists.
 */
package com.velvibex.baselib.httptools;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 网络请求结果回调，两个方法都在主线程回调
 */
public abstract class OnResponse<T> {

    /**
     * @param code   HTTP 状态码，请求异常时为 -1
     * @param errMsg 错误信息
     */
    public abstract void onFailure(int code, String errMsg);

    public abstract void onResponse(T res);

    /**
     * 字符串结果的回调，弱引用持有发起请求的 Activity，回调里用 wrActivity 判断页面是否还在
     */
    public static abstract class OnResponseString extends OnResponse<String> {

        protected WeakReference<Activity> wrActivity;

        public OnResponseString(Activity activity) {
            this.wrActivity = new WeakReference<>(activity);
        }
    }
}
