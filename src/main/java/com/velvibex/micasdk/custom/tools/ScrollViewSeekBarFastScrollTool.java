/*
 * Keeps a ScrollView and a VerticalRangeSeekBar in step by mapping progress over the bar's maximum
 * to a scroll offset over the scrollable range, which is the child's measured height minus the
 * view height. seekBarToScrollScrollView moves the view from the bar, and scrollSeekBar moves the
 * bar from the view. fastToScrollSeekAndScrollView scrolls by a scaled drag, then resyncs the bar.
 * Every path reads child 0, so the ScrollView needs a measured first child.
 */
package com.velvibex.micasdk.custom.tools;

import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.velvibex.micasdk.custom.views.seek.VerticalRangeSeekBar;

public class ScrollViewSeekBarFastScrollTool {

    /**
     * 将进度域转为滚动视图
     */
    public static float seekBarToScrollScrollView(@NonNull final ScrollView scrollView,
                                                  @NonNull VerticalRangeSeekBar seekBar,
                                                  float progress, boolean scroll) {
        // Progress 50 of max 100 gives 0.5, which is returned even when scroll is false.
        final float per = progress * 1.0f / seekBar.getMaxProgress();
        if (scroll) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // The scroll is posted to the view's queue. With a child height of 2000 and a
                    // view height of 1000, a fraction of 0.5 scrolls to y 500.
                    scrollView.scrollTo(0, (int) (per * (scrollView.getChildAt(0).getMeasuredHeight()
                            - scrollView.getHeight())));
                }
            });
        }
        return per;
    }

    /**
     * 将滚动视图转为进度条
     */
    public static void scrollSeekBar(@NonNull final ScrollView scrollView,
                                     @NonNull final VerticalRangeSeekBar seekBar) {
        // Scroll 500 over a range of 1000 gives 0.5.
        final float per = scrollView.getScrollY() * 1.0f /
                (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getHeight());
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                // Truncates the result, so 0.5 of max 100 sets progress 50.
                seekBar.setProgress((int) (per * seekBar.getMaxProgress()));
            }
        });
    }

    /**
     * 快速联动
     */
    public static void fastToScrollSeekAndScrollView(int moveY,
                                                     @NonNull ScrollView scrollView,
                                                     @NonNull VerticalRangeSeekBar seekBar) {
        // A drag of 100 becomes dy -30, scaled to 30% and inverted.
        int dy = -(int) (moveY * 0.3);
        int scrollY = scrollView.getScrollY();
        int scrollerHeight = scrollView.getChildAt(0).getMeasuredHeight();
        //上下边界判断
        if (scrollY + dy < 0) {
            dy = -scrollY;
        }
        // This upper clamp uses the full child height, not the scrollable range.
        if (scrollY + dy > scrollerHeight) {
            dy = scrollerHeight - scrollY;
        }
        scrollView.smoothScrollBy(0, dy);
        scrollSeekBar(scrollView, seekBar);
    }
}
