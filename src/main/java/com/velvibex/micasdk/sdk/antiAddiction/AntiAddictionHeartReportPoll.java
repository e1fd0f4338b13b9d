/*
 * Runs the heartbeat on one process-wide java.util.Timer. start checks a chain of preconditions,
 * cancels any earlier timer, then schedules a task that calls
 * AntiAddictionHeartReportClient.report at once and then once per minute. The activity is kept
 * only through wrAct, which the running task reads and each start rewrites. A kick-out from the
 * server cancels the timer before the caller's onKickOut runs, while passes are forwarded on every
 * tick. Both stop and a new start go through release.
 */
package com.velvibex.micasdk.sdk.antiAddiction;

import android.app.Activity;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.micasdk.sdk.init.InitHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 防沉迷心跳轮询上报
 *
 *  需要初始化完成，渠道配置要求防沉迷，用户处于登录状态。
 *  轮询内通过 WeakReference 持有 Activity，防止内存泄漏。
 */
public class AntiAddictionHeartReportPoll
{
    /**
     * 每1分钟上报一次的周期
     */
    public final static long PERIOD = 1000 * 60;

    /**
     * 开始防沉迷时，不延迟
     */
    private final static long DELAY = 0;

    /**
     * The timer task reads this on each tick, so it always uses the activity from the latest
     * start.
     */
    private WeakReference<Activity> wrAct;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * 单例实例持有者，保证线程安全性，仅加载一次
     */
    private static class SingleHolder
    {
        private static final AntiAddictionHeartReportPoll INSTANCE = new AntiAddictionHeartReportPoll();
    }

    public static AntiAddictionHeartReportPoll getInstance() {
        return SingleHolder.INSTANCE;
    }

    private AntiAddictionHeartReportPoll() {
    }

    /**
     * 开始防沉迷心跳任务
     *  备注：可能会多次调用，开始前会先释放之前的轮询。
     * @param activity 活动
     * @param onAntiAddictionHeartCallback 防沉迷心跳回调
     */
    public void start(Activity activity, final OnAntiAddictionHeartCallback onAntiAddictionHeartCallback){
        LogU.d("AntiAddictionHeartReportPoll start()");

        // Each guard returns silently with no callback and leaves any earlier timer running. The
        // checks run in this order: activity, channel config, init, stored user, login state, pi
        // for adults, then fcm_url.
        if (!ActivityU.isActivityValid(activity)) {
            LogU.d("start fail isActivityValid not valid");
            return;
        }

        if (!ConfigsHelper.getInstance().isMustAntiAddiction()){
            LogU.d("start fail isMustAntiAddiction is false");
            return;
        }

        if (InitHelper.getInstance().isNotInited()) {
            LogU.d("start fail isInitSuccess is false");
            return;
        }

        User user = UserHelper.getInstance().getUser(activity);
        if(user == null){
            LogU.d("user is null");
            return;
        }

        boolean isOnLoginState = UserHelper.getInstance().getIsOnLoginState();
        if(!isOnLoginState){
            LogU.d("IsOnLoginState is false");
            return;
        }

        // An adult user with no pi is not polled. A user who is not adult is polled even with an
        // empty pi.
        boolean isAdult = user.isAdult(); //已成年
        if (isAdult && StringU.isNullOrEmpty(user.getPi())) {
            LogU.d("不是游客（账号登录的用户） ；且已成年，但是没有pi，不执行");
            return;
        }

        if(StringU.isNullOrEmpty(SdkStatics.fcm_url)){ //是必须存在的地址
            LogU.d("SDK_ANTI_BASE_URL isNullOrEmpty is null");
            return;
        }

        wrAct = new WeakReference<>(activity);
        //关闭轮询
        LogU.d("AntiAddictionHeartReportPoll release mTimer pre start");
        // Cancelling first keeps repeated start calls from leaving two timers running.
        release();
        LogU.d("AntiAddictionHeartReportPoll start mTimer");
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // A dead activity only skips this tick; the timer keeps firing until release or a
                // kick-out.
                if(ActivityU.isActivityValid(wrAct)){
                    // PERIOD is in milliseconds, so the client receives 60 seconds.
                    AntiAddictionHeartReportClient.report(wrAct.get(), (int)(PERIOD / 1000), new OnAntiAddictionHeartCallback() {
                        @Override
                        public void onKickOut(int code, String msg) {
                            // Stops further ticks before the caller handles the kick-out.
                            if(mTimer != null){
                                mTimer.cancel();
                            }
                            if (mTimerTask != null){
                                mTimerTask.cancel();
                            }
                            onAntiAddictionHeartCallback.onKickOut(code, msg);
                        }

                        @Override
                        public void onPass() {
                            onAntiAddictionHeartCallback.onPass();
                        }
                    });
                }
            }
        };
        // With DELAY 0 the first heartbeat goes out at once. The Timer then runs the task on its
        // own background thread every PERIOD ms.
        mTimer.schedule(mTimerTask, DELAY, PERIOD);
    }

    /**
     * 关闭防沉迷心跳任务
     * @param activity 活动
     */
    public void stop(Activity activity){
        // An invalid activity makes stop return without releasing the timer.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        LogU.d("AntiAddictionHeartReportPoll stop");

        release();
    }

    /**
     * 是否开启了防沉迷 轮询
     */
    public boolean isStart(){
        return mTimerTask != null && mTimer != null;
    }

    /**
     * 释放防沉迷 轮询 TimerTask
     */
    private void release(){
        // Cancelling both the timer and the task ends the schedule. Nulling both makes isStart
        // false and lets start create fresh ones.
        if(mTimer != null){
            mTimer.cancel();
        }
        if (mTimerTask != null){
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
    }
}
