/*
 * Derives a grid column count from the screen width.
 */
package com.velvibex.cs.tools.matisse.internal.utils;

import android.content.Context;

/**
 * Utils for UI related work
 */
public class UIUtils {

    public static int spanCount(Context context, int gridExpectedSize) {
        int screenWidth = Math.round((float) (context.getResources().getDisplayMetrics().widthPixels)/gridExpectedSize);

        // For example, 1080 px over 360 gives 3; a screen under half a cell wide rounds to 0, so 1
        // is used.
        int spanCount = screenWidth == 0 ? 1 : screenWidth;

        return spanCount;
    }
}
