/*
 * Every call goes to one uploader, which get() creates on first use. Callers call init and set
 * callbacks before upIts, and release to drop the instance.
 */
package com.velvibex.cs.repository.upload;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Static facade over one AliYunOSSUpload. release drops the instance, so the next init starts
 * from a fresh uploader instead of one that still reports init success without a client.
 */
public class UpLoadPicU {
    private static UpLoadI upLoadI;

    private UpLoadPicU() {
    }

    /**
     * This method and release share the class lock, so creating the instance and dropping it never
     * interleave.
     */
    private static synchronized UpLoadI get() {
        if (upLoadI == null) upLoadI = new AliYunOSSUpload();
        return upLoadI;
    }

    public static void init(Context context) {
        get().init(context);
    }

    public static boolean isInitSuccess() {
        return get().isInitSuccess();
    }

    public static void setOnInitCallback(OnInitCallback onInitCallback) {
        get().setOnInitCallback(onInitCallback);
    }

    public static void setUpCallback(UpCallback upCallback) {
        get().setUpCallback(upCallback);
    }

    public static void upIts(WeakReference<Activity> wrActivity, String prefix, List<String> pathList) {
        get().upIts(wrActivity, prefix, pathList);
    }

    public static synchronized void release() {
        if (upLoadI == null) return;
        // Callbacks are cleared before release, so the old listeners get nothing while the
        // uploader shuts down.
        upLoadI.setOnInitCallback(null);
        upLoadI.setUpCallback(null);
        upLoadI.release();
        upLoadI = null;
    }
}
