/*
 * Converts dp to whole pixels using the system display density, adding 0.5 before truncating, so
 * 10dp at density 2.75 gives 28.
 */
package com.velvibex.baselib.utils;

import android.content.res.Resources;

/**
 * dp 与 px 的转换
 */
public class PxDpU {

    /**
     * 按系统屏幕密度把 dp 转成 px（四舍五入）
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
