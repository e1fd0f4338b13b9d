package com.velvibex.cs.repository.http.poll;

import android.app.Activity;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Repeats QueryNewMsgListOnce on a java.util.Timer background thread, switching between three
 * interval tiers. Config entries 0 to 2 are tier intervals in milliseconds and entries 3 and 4 are
 * the call counts that switch tiers, so the array needs at least five entries.
 */
public class QueryNewMsgListPoll {
    private Timer mTimer;
    private TimerTask mTimerTask;

    private WeakReference<Activity> wrAct;
    private long mNextLaterByMsgId = 0;

    //default poll rule
    private long[] pollConfigs;
    public long delay;
    public long period;
    private long times = 0;
    public long timesUpLimit;
    public long timesUpUpLimit;
    private OnNewMsgListQueriedCallback onNewMsgListQueriedCallback;

    private QueryNewMsgListPoll() {
        pollConfigs = SharedPfCS.getInstance().getDefaultPollMsgListConfigs();
        delay = pollConfigs[0];
        period = pollConfigs[0];
        timesUpLimit = pollConfigs[3];
        timesUpUpLimit = pollConfigs[4];
    }

    public QueryNewMsgListPoll(Activity activity, long nextLaterByMsgId, OnNewMsgListQueriedCallback onNewMsgListQueriedCallback) {
        pollConfigs = SharedPfCS.getInstance().getDefaultPollMsgListConfigs();
        delay = pollConfigs[0];
        period = pollConfigs[0];
        timesUpLimit = pollConfigs[3];
        timesUpUpLimit = pollConfigs[4];

        wrAct = new WeakReference<>(activity);
        mNextLaterByMsgId = nextLaterByMsgId;
        this.onNewMsgListQueriedCallback = onNewMsgListQueriedCallback;

        // Stored configs override the defaults; a null or empty array falls back to them.
        pollConfigs = SharedPfCS.getInstance().getPollMsgListConfigs(activity);
        if (pollConfigs == null || pollConfigs.length == 0)
            pollConfigs = SharedPfCS.getInstance().getDefaultPollMsgListConfigs();
        delay = pollConfigs[0];
        period = pollConfigs[0];
        timesUpLimit = pollConfigs[3];
        timesUpUpLimit = pollConfigs[4];
    }

    /**
     * A cancelled Timer cannot schedule again, so every start builds a new one. Delay must be
     * non-negative and period positive, or schedule throws.
     */
    public void start() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (ActivityU.isActivityValid(wrAct))
                    QueryNewMsgListOnce.query(wrAct.get(), mNextLaterByMsgId, onNewMsgListQueriedCallback);
            }
        };
        mTimer.schedule(mTimerTask, delay, period);
    }

    public boolean isStart() {
        return (mTimerTask != null) && (mTimer != null);
    }

    public void release() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
    }

    public void setNextLaterByMsgId(long nextLaterByMsgId) {
        mNextLaterByMsgId = nextLaterByMsgId;
    }

    //need change poll rule for new msg
    public void checkChangeNewMsgPollRule() {
        // Example with limits 5 and 10: calls 6 to 10 use interval 1, and from call 11 on interval
        // 2 is used. Each call past the first limit restarts the timer, which pushes the next
        // query a full interval away.
        times++;
        if (times > timesUpLimit && times <= timesUpUpLimit) {
            delay = pollConfigs[1];
            period = pollConfigs[1];
            release();
            start();
        } else if (times > timesUpUpLimit) {
            delay = pollConfigs[2];
            period = pollConfigs[2];
            release();
            start();
        }
    }

    //reset poll rule to the first interval
    public void checkResetNewMsgPollRule() {
        times = 0;
        // Restarts only when the interval actually changes.
        if (period != pollConfigs[0]) {
            delay = pollConfigs[0];
            period = pollConfigs[0];
            release();
            start();
        }
    }
}
