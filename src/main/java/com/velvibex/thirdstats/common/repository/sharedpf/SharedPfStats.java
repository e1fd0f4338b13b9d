/*
 * Persists tracking state in a private SharedPreferences file: the register data that failed to
 * upload, and whether the activation report has been sent. A single instance, created lazily by a
 * holder class, serves all callers. Each accessor is synchronized on it and looks up the
 * preferences from the Context it is given. Writes use apply(), which queues the disk write while
 * in-memory reads see the new value at once.
 */
package com.velvibex.thirdstats.common.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于保存本地数据
 */
public class SharedPfStats {

    private final static String FILE_NAME = "file_mts_stats_save";
    private final static String KEY_STATS_REGISTER_FAILED_DATA = "key_stats_register_failed_data";
    private final static String KEY_STATS_IS_ACTIVE_HAD_REPORTED = "key_stats_is_active_had_reported";

    private SharedPfStats() {

    }

    public static SharedPfStats getInstance() {
        return Singleton.INSTANCE;
    }

    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void saveStatsRegisterFailedData(Context context, String data) {
        getSP(context).edit().putString(KEY_STATS_REGISTER_FAILED_DATA, data).apply();
    }

    public synchronized String getStatsRegisterFailedData(Context context) {
        // Returns "" when nothing was saved, the same value clearStatsRegisterFailedData writes.
        return getSP(context).getString(KEY_STATS_REGISTER_FAILED_DATA, "");
    }

    public synchronized void clearStatsRegisterFailedData(Context context) {
        // Clears by storing "" rather than removing the key, so the getter returns "" in both
        // cases.
        getSP(context).edit().putString(KEY_STATS_REGISTER_FAILED_DATA, "").apply();
    }

    public synchronized void setActiveHadReported(Context context) {
        // Only ever set to true; no method here resets it.
        getSP(context).edit().putBoolean(KEY_STATS_IS_ACTIVE_HAD_REPORTED, true).apply();
    }

    public synchronized boolean isActiveHadReported(Context context) {
        return getSP(context).getBoolean(KEY_STATS_IS_ACTIVE_HAD_REPORTED, false);
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance() call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class Singleton {
        private static final SharedPfStats INSTANCE = new SharedPfStats();
    }
}
