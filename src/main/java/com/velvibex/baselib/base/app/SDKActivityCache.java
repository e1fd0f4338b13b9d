/*
 * Keeps a process-wide list of activities, held weakly, so they can be finished one at a time or
 * all together just before the process is killed. Every method is synchronized on the single
 * instance. addActivity prunes dead entries first, so the list grows only with live, distinct
 * activities.
 */
package com.velvibex.baselib.base.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录 SDK 相关的 Activity（弱引用），用于统一关闭与退出应用
 */
public class SDKActivityCache {

    /**
     * Weak references let the system reclaim a finished activity even when it was never removed
     * from this list.
     */
    private final List<WeakReference<Activity>> wrActivities = new ArrayList<>();

    private SDKActivityCache() {
    }

    public static SDKActivityCache getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final SDKActivityCache INSTANCE = new SDKActivityCache();
    }

    /**
     * 加入缓存，同一个 Activity 只记录一次
     */
    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Pruning first means the duplicate check below compares only against activities that are
        // still alive and not finishing.
        clearWrActivities();
        for (WeakReference<Activity> wr : wrActivities) {
            if (wr.get() == activity) {
                return;
            }
        }
        wrActivities.add(new WeakReference<>(activity));
    }

    /**
     * 从缓存移除并结束该 Activity
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<WeakReference<Activity>> iterator = wrActivities.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == activity) {
                iterator.remove();
            }
        }
        // The activity is finished even if it was never cached.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 只移除已被回收、正在结束或已销毁的记录，仍在使用的 Activity（例如游戏 Activity）保留
     */
    public synchronized void clearWrActivities() {
        Iterator<WeakReference<Activity>> iterator = wrActivities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                iterator.remove();
            }
        }
    }

    /**
     * 结束所有缓存的 Activity 并结束进程
     */
    public synchronized void exitApp() {
        for (WeakReference<Activity> wr : wrActivities) {
            Activity activity = wr.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        wrActivities.clear();
        // The process is killed right after the finish requests, so the activities' lifecycle
        // callbacks may not get a chance to run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
