/*
 * Hides the status and navigation bars of an activity or window by setting system UI flags on its
 * decor view. The LAYOUT flags keep content laid out behind the bars, and the sticky immersive
 * flag lets a swipe show them briefly before they hide again.
 */
package com.velvibex.baselib.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * 隐藏状态栏与导航栏（沉浸式，滑出后自动再隐藏）
 */
public class StatusBarNavigationBarU {

    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        hide(activity.getWindow());
    }

    public static void hide(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
