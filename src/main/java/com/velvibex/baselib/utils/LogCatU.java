/*
 * Writes debug, info and error lines under one fixed tag, only while the public isOpenLog flag is
 * true; String.valueOf lets a null message print as null.
 */
package com.velvibex.baselib.utils;

import android.util.Log;

/**
 * 简单的 Logcat 输出，默认关闭，打开后才输出
 */
public class LogCatU {

    private static final String TAG = "mts_logcat";

    public static boolean isOpenLog = false;

    public static void d(String msg) {
        if (isOpenLog) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isOpenLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isOpenLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
