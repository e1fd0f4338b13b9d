/*
 * Logs at debug, warning and error level under a tag that init can replace, only while the public
 * isOpenLog flag is set, formatting each message through format.
 */
package com.velvibex.baselib.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * 带 tag 的日志工具，默认关闭；isOpenLog 同时决定是否打印网络请求日志
 */
public class LogU {

    /**
     * Static and not synchronized, so init should run before logging starts, because every later
     * call reads this value.
     */
    private static String tag = "mts_log";

    public static boolean isOpenLog = false;

    public static void init(String tag) {
        LogU.tag = tag;
    }

    public static void d(String msg, Object... args) {
        if (isOpenLog) {
            // Checking the flag first skips the formatting work entirely when logging is off.
            Log.d(tag, format(msg, args));
        }
    }

    public static void w(String msg, Object... args) {
        if (isOpenLog) {
            Log.w(tag, format(msg, args));
        }
    }

    public static void e(String msg, Object... args) {
        if (isOpenLog) {
            Log.e(tag, format(msg, args));
        }
    }

    /**
     * Formats only when args are given, because many messages are built by concatenating data
     * that may itself contain "%". A bad pattern logs the raw text and the args instead of
     * throwing.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg + " " + Arrays.toString(args);
        }
    }
}
