/*
 * Cancels a dialog that is still showing when the countdown ends, which serves as a maximum
 * display time. The dialog and the Activity are both held weakly, and onTick does nothing.
 * onFinish skips the cancel when the dialog is gone or hidden, or when the Activity fails
 * ActivityU.isActivityValid.
 */
package com.velvibex.baselib.view.notify;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;

import com.velvibex.baselib.utils.ActivityU;

import java.lang.ref.WeakReference;

public class DialogCountDownTimer extends CountDownTimer {
    private WeakReference<Dialog> wrDialog;
    private WeakReference<Activity> wrAct;
    public DialogCountDownTimer(WeakReference<Activity> wrAct, Dialog dialog, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        wrDialog = new WeakReference<>(dialog);
        this.wrAct = wrAct;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (wrDialog.get() != null && wrDialog.get().isShowing()) {
            if (!ActivityU.isActivityValid(wrAct)) {
                return;
            }

            wrDialog.get().cancel();
        }
    }
}
