/*
 * Logs any uncaught exception with the thread name and package name, then passes it on to the
 * handler that was the default when this object was created, so the usual crash behavior still
 * follows. getInstance builds one shared instance from the first context it receives and ignores
 * every later context.
 */
package com.velvibex.baselib.base.app;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录崩溃日志后交给原来的默认处理器，保证应用照常退出
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "mts_crash";
    private static CrashHandler instance;

    private final Context appContext;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The handler installed before this one, normally the system's, which ends the process.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "uncaughtException in thread " + thread.getName() + ", package = " + appContext.getPackageName(), throwable);
        // The check against this stops the handler from forwarding to itself, which would loop
        // forever.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
