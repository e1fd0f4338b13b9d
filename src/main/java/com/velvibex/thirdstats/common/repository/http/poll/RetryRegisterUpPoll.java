/*
 * Re-sends stored register JSON to the "tracking/sdk_register" endpoint on a timer until the
 * caller releases it. start() creates a Timer whose first tick comes after 180 s and then repeats
 * every 180 s. Each tick counts itself and posts through ApiClient while the weakly held Activity
 * is still valid. Once the count passes MAX_TIMES, a tick calls onMaxTimes instead of posting.
 * release() cancels the timer and task, nulls both and resets the count, so isStart() turns false
 * and start() can run again.
 */
package com.velvibex.thirdstats.common.repository.http.poll;

import android.app.Activity;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.thirdstats.common.repository.http.ApiClient;
import com.velvibex.thirdstats.common.repository.http.OnPostUpDataCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮询上报注册数据
 */
public class RetryRegisterUpPoll {

    /**
     * 180 * 1000 ms is 3 minutes before the first tick; period gives the same 3-minute gap between
     * later ticks.
     */
    public static final long delay = 180 * 1000;
    public static final long period = 180 * 1000;
    /**
     * Ticks 1 to 10 may post; tick 11, at 180 + 10 * 180 = 1980 s (33 minutes), and every later
     * tick call onMaxTimes instead.
     */
    private static final int MAX_TIMES = 10;
    /**
     * Incremented on the Timer's thread; only release() resets it.
     */
    private int times = 0;
    /**
     * Weak, so a pending tick does not hold the Activity; an invalid or cleared Activity makes a
     * tick skip the post but still count.
     */
    private WeakReference<Activity> wrAct;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private OnRetryRegisterPollCallback onRetryRegisterPollCallback;
    private String registerJsonData;

    /**
     * Hidden so a poll is always built with an Activity, data and callback.
     */
    private RetryRegisterUpPoll() {
    }

    public RetryRegisterUpPoll(Activity act,
                               String sourceFrontPageJsonData,
                               OnRetryRegisterPollCallback onRetryRegPCallback) {
        wrAct = new WeakReference<>(act);
        this.onRetryRegisterPollCallback = onRetryRegPCallback;
        registerJsonData = sourceFrontPageJsonData;
    }

    /**
     * 开始轮询
     */
    public void start() {
        // A fresh Timer per call, so release() should run before start() is called again;
        // otherwise the earlier timer keeps firing untracked.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                times++;
                if (times > MAX_TIMES) {
                    onRetryRegisterPollCallback.onMaxTimes();
                    return;
                }
                // Tick still counts even when this check fails, so an invalid Activity uses up
                // attempts.
                if (ActivityU.isActivityValid(wrAct)) {
                    ApiClient.getInstance().postJsonStrDataToServer(
                            wrAct.get(),
                            "tracking/sdk_register",
                            registerJsonData, new OnPostUpDataCallback() {
                                @Override
                                public void onSuccess() {
                                    // Does not cancel the timer; only release() stops further
                                    // ticks.
                                    onRetryRegisterPollCallback.onSuccess();
                                }
                            }
                    );
                }
            }
        };
        mTimer.schedule(mTimerTask, delay, period);
    }

    public boolean isStart() {
        // True only between start() and release().
        return mTimerTask != null && mTimer != null;
    }

    public void release() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        // Nulling both makes isStart() false and lets start() build a new pair.
        mTimer = null;
        mTimerTask = null;
        times = 0;
    }
}
