/*
 * Contract for a picture uploader. It is initialized, given callbacks, handed local paths to
 * upload, and can be cancelled per path or as a whole. isInitSuccess reports the outcome of init.
 */
package com.velvibex.cs.repository.upload;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A picture uploader: init once, then upIts uploads files whose object names start with prefix.
 */
public interface UpLoadI {
    void init(Context context);

    void setUpCallback(UpCallback upCallback);

    void upIts(WeakReference<Activity> wrActivity, String prefix, List<String> pathList);

    void release();

    void cancelAll();

    void cancel(String localPath);

    void setOnInitCallback(OnInitCallback onInitCallback);

    boolean isInitSuccess();
}
