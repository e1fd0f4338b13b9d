/*
 * Click listener that forwards to onOnceClick only when at least 1000 ms have passed since the
 * last forwarded click. lastMS belongs to the instance, so each listener throttles on its own.
 */
package com.velvibex.baselib.view.callback;

import android.view.View;

/**
 * 防重复点击：距离上一次被接受的点击不足 1000 ms 的点击会被丢弃
 */
public abstract class OnceClickListener implements View.OnClickListener {

    private static final long LIMIT_TIME_MS = 1000;
    private long lastMS = 0;

    public abstract void onOnceClick(View v);

    @Override
    public void onClick(View v) {
        long nowMS = System.currentTimeMillis();
        // A gap from 0 up to the limit is a repeat, so two taps in the same millisecond count as
        // one. A clock that went backwards still lets the click through.
        if (nowMS - lastMS >= 0 && nowMS - lastMS < LIMIT_TIME_MS) {
            return;
        }
        // Only accepted clicks reset the time: taps at 0, 600 and 1100 ms forward the first and
        // the third.
        lastMS = nowMS;
        onOnceClick(v);
    }
}
