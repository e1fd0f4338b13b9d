package com.velvibex.baselib.view.callback;

import android.view.View;

/**
 * 长间隔的防重复点击：isIntercept() 为 true 时直接回调且不计时（由调用方自己提示），
 * 否则距离上一次被接受的点击不足 2500 ms 的点击会被丢弃
 */
public abstract class OnceClickLongListener implements View.OnClickListener {

    private static final long LIMIT_TIME_MS = 2500;
    private long lastMS = 0;

    public abstract boolean isIntercept();

    public abstract void onOnceClick(View v);

    @Override
    public void onClick(View v) {
        if (isIntercept()) {
            onOnceClick(v);
            return;
        }
        long nowMS = System.currentTimeMillis();
        if (nowMS - lastMS >= 0 && nowMS - lastMS < LIMIT_TIME_MS) {
            return;
        }
        lastMS = nowMS;
        onOnceClick(v);
    }
}
