/*
 * Adds nothing to RangeSeekBar; it exposes the (Context, AttributeSet) constructor that XML
 * inflation calls.
 */
package com.velvibex.micasdk.custom.views.seek;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 纵向单滑块进度条, 顶部为 0, 底部为最大值(用作滚动位置指示)
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
