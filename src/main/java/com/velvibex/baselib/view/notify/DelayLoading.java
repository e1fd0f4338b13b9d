/*
 * Shows a LoadingDialog only when a wait outlasts a given delay, and hides it again afterwards.
 * The constructor posts its setup to the UI thread, so the dialog, the weak Activity reference and
 * the main Handler exist only once that has run. Until then, or while the Activity check fails,
 * show() and dismiss() return without doing anything. show() posts a delayed Runnable,
 * interruptShow() raises a flag and removes that Runnable, and dismiss() does both before posting
 * the dialog's dismissal to the main thread.
 */
package com.velvibex.baselib.view.notify;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velvibex.baselib.utils.ActivityU;

import java.lang.ref.WeakReference;

public class DelayLoading {
    private LoadingDialog loadingDialog = null;
    private WeakReference<Activity> wrActivity = null;
    private Handler mainHandler = null;
    private Runnable showRunnable;
    private boolean isInterrupt = false;

    private DelayLoading() {}

    public DelayLoading(Activity activity, String loadingCanceledNotifyText) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wrActivity = new WeakReference<>(activity);
                loadingDialog = new LoadingDialog(activity,loadingCanceledNotifyText);
                mainHandler = new Handler(Looper.getMainLooper());
            }
        });
    }


    /**
     * @param delayMS 延时显示时间
     */
    public void show(long delayMS) {
        isInterrupt = false;

        if (!ActivityU.isActivityValid(wrActivity)) return;

        if (mainHandler == null) return;

        showRunnable = new Runnable() {
            @Override
            public void run() {
                // All conditions are checked again when the delay ends, because the Activity may
                // have become invalid or an interrupt may have come while the Runnable waited.
                if (loadingDialog != null && !loadingDialog.isShowing() && !isInterrupt
                        && ActivityU.isActivityValid(wrActivity)) {
                    loadingDialog.show();
                }
            }
        };

        mainHandler.postDelayed(showRunnable,delayMS);

    }

    //取消延时显示
    public void interruptShow(){
        isInterrupt = true;
        if (mainHandler != null) {
            // Only the newest showRunnable is removed; the isInterrupt flag also blocks any older
            // one still queued, until the next show() clears the flag.
            mainHandler.removeCallbacks(showRunnable);
        }
    }

    public void dismiss() {
        interruptShow();

        if (!ActivityU.isActivityValid(wrActivity)) return;

        if (mainHandler == null) return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    return;
                }

                loadingDialog.dismiss();
            }
        });
    }

}
