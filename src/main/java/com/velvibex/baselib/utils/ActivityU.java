/*
 * Checks whether an activity can still be used, either directly or through a weak reference. Null,
 * finishing and destroyed activities all count as unusable, so callers can skip UI work after a
 * screen is gone.
 */
package com.velvibex.baselib.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Activity 相关的工具类
 */
public class ActivityU {

    /**
     * Activity 是否还能使用：非空、未在结束中、未销毁
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * A null reference or a cleared referent counts as invalid, so this never throws.
     */
    public static boolean isActivityValid(WeakReference<? extends Activity> wrActivity) {
        return wrActivity != null && isActivityValid(wrActivity.get());
    }
}
