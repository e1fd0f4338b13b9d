/*
 * LinearLayoutManager whose smoothScrollToPosition starts a LinearSmoothScroller with its own time
 * per pixel. The scroller turns that speed into a duration for each scroll, so a larger constant
 * makes every smooth scroll slower in proportion.
 */
package com.velvibex.cs.custom;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smoothScrollToPosition scrolls slower than the default.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    // 每像素滚动耗时(毫秒/dpi)，默认值为25f
    private static final float MILLISECONDS_PER_INCH = 50f;

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel at this screen density: at 480 dpi, 50 / 480 ≈ 0.104 ms,
                // so a 1000 px scroll takes about 104 ms, twice the time taken with 25.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        // A new scroller is made on each call; startSmoothScroll stops any smooth scroll still
        // running before this one starts.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
