/*
 * A ScrollView that forwards every scroll change to one optional listener, after the base class
 * has handled it.
 */
package com.velvibex.micasdk.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 协议/公告用的滚动视图, 把滚动变化转给监听(低于 API 23 也可用)
 */
public class AgreementScrollView extends ScrollView {
    private OnCustomScrollChangeListener onCustomScrollChangeListener;

    public AgreementScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one, and null stops
     * forwarding.
     */
    public void setOnCustomScrollChangeListener(OnCustomScrollChangeListener onCustomScrollChangeListener) {
        this.onCustomScrollChangeListener = onCustomScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs first. The listener then gets the same new and old offsets it
        // received.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onCustomScrollChangeListener != null) {
            onCustomScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public interface OnCustomScrollChangeListener {
        /**
         * Arguments follow the order of View.OnScrollChangeListener: new x, new y, old x, old y.
         */
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
