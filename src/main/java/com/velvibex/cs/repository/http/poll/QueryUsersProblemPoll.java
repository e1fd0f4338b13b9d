/*
 * Repeats the current-problem query on a timer thread and lengthens the interval as it runs. start
 * replaces any running Timer and release cancels it. checkChangeGetProblemInfoPollRule counts
 * calls and restarts the timer when a count threshold is crossed. The activity is held in a
 * WeakReference and checked on every tick, so ticks after it is gone make no request.
 */
package com.velvibex.cs.repository.http.poll;

import android.app.Activity;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Repeats QueryUsersProblemOnce on a java.util.Timer, with the same three interval tiers as
 * QueryNewMsgListPoll, read from the problem poll configs.
 */
public class QueryUsersProblemPoll {
    private Timer mTimer;
    private TimerTask mTimerTask;

    private WeakReference<Activity> wrAct;

    private long[] pollConfigs;
    public long delay;
    public long period;
    private long times = 0;
    public long timesUpLimit;
    public long timesUpUpLimit;
    private OnProblemInfoQueriedCallback onProblemInfoQueriedCallback;

    public QueryUsersProblemPoll(Activity activity, OnProblemInfoQueriedCallback onProblemInfoQueriedCallback) {
        wrAct = new WeakReference<>(activity);
        this.onProblemInfoQueriedCallback = onProblemInfoQueriedCallback;

        // Indexes 0 to 2 hold the three intervals, and 3 and 4 the call counts that switch to the
        // second and third; the array must hold at least five values.
        pollConfigs = SharedPfCS.getInstance().getPollProblemConfigs(activity);
        delay = pollConfigs[0];
        period = pollConfigs[0];
        timesUpLimit = pollConfigs[3];
        timesUpUpLimit = pollConfigs[4];
    }

    /**
     * Any running timer is released first, so calling start twice leaves one timer.
     */
    public synchronized void start() {
        release();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so QueryUsersProblemOnce.query is called
                // off the main thread.
                if (ActivityU.isActivityValid(wrAct))
                    QueryUsersProblemOnce.query(wrAct.get(), onProblemInfoQueriedCallback);
            }
        };
        // A periodic schedule with fixed delay: a late tick pushes the later ones back.
        mTimer.schedule(mTimerTask, delay, period);
    }

    public synchronized void release() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
    }

    //need change poll rule for problem info
    public synchronized void checkChangeGetProblemInfoPollRule() {
        // With limits 10 and 20, calls 11 to 20 switch to the interval at index 1 and calls from
        // 21 on to index 2. The period check stops a restart on every call after a switch.
        times++;
        // A released poll stays released; only the interval is switched.
        boolean running = mTimer != null;
        if (times > timesUpLimit && times <= timesUpUpLimit && period != pollConfigs[1]) {
            delay = pollConfigs[1];
            period = pollConfigs[1];
            if (running) start();
        } else if (times > timesUpUpLimit && period != pollConfigs[2]) {
            delay = pollConfigs[2];
            period = pollConfigs[2];
            if (running) start();
        }
    }
}
