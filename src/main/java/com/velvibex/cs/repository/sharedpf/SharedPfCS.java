/*
 * Keeps the customer-service state in one private SharedPreferences file: the current problem id,
 * the user uid, access token and game channel id, a language code, and two five-value polling
 * configurations. A single shared instance is created lazily through a holder class, and every
 * read or write method is synchronized on it except the two default-array builders. The problem id
 * and both polling arrays are also cached in memory. Setters update the cache before an
 * asynchronous apply(), so reads in the same process see a new value before it reaches disk.
 */
package com.velvibex.cs.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPfCS {

    private static final String FILE_NAME = "file_mts_cs_save";
    private static final String KEY_PROBLEM_ID = "key_problem_id";
    private static final String KEY_USER_UID = "key_user_uid";
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_GAME_CHANNEL_ID = "key_game_channel_id";
    private static final String KEY_LANGUAGE_CODE = "key_language_code";
    private static final String KEY_POLL_PROBLEM_PERIOD_DEFAULT = "key_poll_problem_period_default";
    private static final String KEY_POLL_PROBLEM_PERIOD_UP = "key_poll_problem_period_up";
    private static final String KEY_POLL_PROBLEM_PERIOD_UP_UP = "key_poll_problem_period_up_up";
    private static final String KEY_POLL_PROBLEM_UP_LIMIT = "key_poll_problem_up_limit";
    private static final String KEY_POLL_PROBLEM_UP_UP_LIMIT = "key_poll_problem_up_up_limit";
    private static final String KEY_POLL_MSG_LIST_PERIOD_DEFAULT = "key_poll_msg_list_period_default";
    private static final String KEY_POLL_MSG_LIST_PERIOD_UP = "key_poll_msg_list_period_up";
    private static final String KEY_POLL_MSG_LIST_PERIOD_UP_UP = "key_poll_msg_list_period_up_up";
    private static final String KEY_POLL_MSG_LIST_UP_LIMIT = "key_poll_msg_list_up_limit";
    private static final String KEY_POLL_MSG_LIST_UP_UP_LIMIT = "key_poll_msg_list_up_up_limit";
    /**
     * Built-in defaults, used when a key has never been stored and by the getDefault methods;
     * periods are in milliseconds, so 20000 is 20 s, and the two limits are counts.
     */
    public static final long POLL_PROBLEM_PERIOD_DEFAULT = 20000L; // 轮询周期：默认20s
    public static final long POLL_PROBLEM_PERIOD_UP = 40000L; // 轮询周期：一级上涨40s
    public static final long POLL_PROBLEM_PERIOD_UP_UP = 80000L; // 轮询周期：二级上涨80s
    public static final long POLL_PROBLEM_UP_LIMIT = 10L; // 一级上涨：10次
    public static final long POLL_PROBLEM_UP_UP_LIMIT = 20L; // 二级上涨：20次
    public static final long POLL_MSG_LIST_PERIOD_DEFAULT = 15000L; // 轮询周期：默认15s
    public static final long POLL_MSG_LIST_PERIOD_UP = 30000L; // 轮询周期：一级上涨30s
    public static final long POLL_MSG_LIST_PERIOD_UP_UP = 60000L; // 轮询周期：二级上涨60s
    public static final long POLL_MSG_LIST_UP_LIMIT = 10L; // 一级上涨：10次
    public static final long POLL_MSG_LIST_UP_UP_LIMIT = 20L; // 二级上涨：20次

    /**
     * 0 doubles as "nothing cached", so a stored problem id is only served from memory when it is
     * non-zero.
     */
    private volatile long problemIdCache = 0;
    /**
     * Five slots in this order: base period, first raised period, second raised period, first
     * raise limit, second raise limit; the message-list array uses the same layout.
     */
    private long[] pollProblemConfigs; // 获取问题id轮询参数
    private long[] pollMsgListConfigs; // 获取留言列表轮询参数

    private SharedPfCS() {

    }

    /**
     * The holder class is initialized by the JVM on first access, which creates the instance
     * lazily and exactly once without explicit locking.
     */
    public static SharedPfCS getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final SharedPfCS INSTANCE = new SharedPfCS();
    }

    /**
     * No Context is kept: each call asks the given Context for the same named file in
     * MODE_PRIVATE.
     */
    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 存储会话id
     */
    public synchronized void setProblemId(Context context, long problemId) {
        // The cache is written first, so getProblemId returns the new id even while apply() is
        // still writing to disk.
        problemIdCache = problemId;
        getSP(context).edit().putLong(KEY_PROBLEM_ID, problemId).apply();
    }

    /**
     * 获取会话id
     */
    public synchronized long getProblemId(Context context) {
        // Example: after clearProblemId the cache and the stored value are both 0, so this falls
        // through to the preferences and returns 0.
        if (problemIdCache != 0) {
            return problemIdCache;
        }
        return getSP(context).getLong(KEY_PROBLEM_ID, 0);
    }

    /**
     * 删除会话id
     */
    public synchronized void clearProblemId(Context context) {
        problemIdCache = 0;
        getSP(context).edit().putLong(KEY_PROBLEM_ID, 0).apply();
    }

    /**
     * 保存作为身份验证的sdk参数
     */
    public synchronized void setUsersParams(Context context, long gameUId, String accessToken) {
        // Uid and token go through one editor, so both are committed together by the same apply().
        getSP(context).edit()
                .putLong(KEY_USER_UID, gameUId)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .apply();
    }

    /**
     * 保存游戏渠道id
     */
    public synchronized void setGameChanelId(Context context, int gameChannelId) {
        getSP(context).edit().putInt(KEY_GAME_CHANNEL_ID, gameChannelId).apply();
    }

    /**
     * 获取游戏用户uid
     */
    public synchronized long getUId(Context context) {
        return getSP(context).getLong(KEY_USER_UID, 0);
    }

    /**
     * 获取游戏用户访问令牌
     */
    public synchronized String getAccessToken(Context context) {
        // Returns "" when no token was ever saved, and 0 for the uid and channel id getters.
        return getSP(context).getString(KEY_ACCESS_TOKEN, "");
    }

    /**
     * 获取游戏渠道id
     */
    public synchronized int getGameChanelId(Context context) {
        return getSP(context).getInt(KEY_GAME_CHANNEL_ID, 0);
    }

    /**
     * 获取轮询问题列表的参数
     */
    public synchronized long[] getPollProblemConfigs(Context context) {
        // Returns the cached array itself, not a copy, so a caller that changes its elements
        // changes what later calls see.
        if (pollProblemConfigs != null && pollProblemConfigs.length == 5) {
            return pollProblemConfigs;
        }
        SharedPreferences sp = getSP(context);
        // Each slot falls back to its own constant; with nothing stored this yields {20000, 40000,
        // 80000, 10, 20}.
        pollProblemConfigs = new long[]{
                sp.getLong(KEY_POLL_PROBLEM_PERIOD_DEFAULT, POLL_PROBLEM_PERIOD_DEFAULT),
                sp.getLong(KEY_POLL_PROBLEM_PERIOD_UP, POLL_PROBLEM_PERIOD_UP),
                sp.getLong(KEY_POLL_PROBLEM_PERIOD_UP_UP, POLL_PROBLEM_PERIOD_UP_UP),
                sp.getLong(KEY_POLL_PROBLEM_UP_LIMIT, POLL_PROBLEM_UP_LIMIT),
                sp.getLong(KEY_POLL_PROBLEM_UP_UP_LIMIT, POLL_PROBLEM_UP_UP_LIMIT)
        };
        return pollProblemConfigs;
    }

    /**
     * 设置轮询问题列表的参数
     */
    public synchronized void setPollProblemConfigs(Context context, long[] configs) {
        // The caller's array becomes the cache as it is; indexes 0 to 4 are read, so it must hold
        // at least five values.
        pollProblemConfigs = configs;
        getSP(context).edit()
                .putLong(KEY_POLL_PROBLEM_PERIOD_DEFAULT, configs[0])
                .putLong(KEY_POLL_PROBLEM_PERIOD_UP, configs[1])
                .putLong(KEY_POLL_PROBLEM_PERIOD_UP_UP, configs[2])
                .putLong(KEY_POLL_PROBLEM_UP_LIMIT, configs[3])
                .putLong(KEY_POLL_PROBLEM_UP_UP_LIMIT, configs[4])
                .apply();
    }

    /**
     * 获取轮询聊天消息列表的参数
     */
    public synchronized long[] getPollMsgListConfigs(Context context) {
        // Same cache rule as the problem configuration: only a five-element array is reused.
        if (pollMsgListConfigs != null && pollMsgListConfigs.length == 5) {
            return pollMsgListConfigs;
        }
        SharedPreferences sp = getSP(context);
        // With nothing stored this yields {15000, 30000, 60000, 10, 20}.
        pollMsgListConfigs = new long[]{
                sp.getLong(KEY_POLL_MSG_LIST_PERIOD_DEFAULT, POLL_MSG_LIST_PERIOD_DEFAULT),
                sp.getLong(KEY_POLL_MSG_LIST_PERIOD_UP, POLL_MSG_LIST_PERIOD_UP),
                sp.getLong(KEY_POLL_MSG_LIST_PERIOD_UP_UP, POLL_MSG_LIST_PERIOD_UP_UP),
                sp.getLong(KEY_POLL_MSG_LIST_UP_LIMIT, POLL_MSG_LIST_UP_LIMIT),
                sp.getLong(KEY_POLL_MSG_LIST_UP_UP_LIMIT, POLL_MSG_LIST_UP_UP_LIMIT)
        };
        return pollMsgListConfigs;
    }

    /**
     * 设置轮询聊天消息列表的参数
     */
    public synchronized void setPollMsgListConfigs(Context context, long[] configs) {
        pollMsgListConfigs = configs;
        getSP(context).edit()
                .putLong(KEY_POLL_MSG_LIST_PERIOD_DEFAULT, configs[0])
                .putLong(KEY_POLL_MSG_LIST_PERIOD_UP, configs[1])
                .putLong(KEY_POLL_MSG_LIST_PERIOD_UP_UP, configs[2])
                .putLong(KEY_POLL_MSG_LIST_UP_LIMIT, configs[3])
                .putLong(KEY_POLL_MSG_LIST_UP_UP_LIMIT, configs[4])
                .apply();
    }

    /**
     * Builds a new array on every call from constants only, so it needs no lock and ignores stored
     * values.
     */
    public long[] getDefaultPollProblemConfigs() {
        return new long[]{
                POLL_PROBLEM_PERIOD_DEFAULT,
                POLL_PROBLEM_PERIOD_UP,
                POLL_PROBLEM_PERIOD_UP_UP,
                POLL_PROBLEM_UP_LIMIT,
                POLL_PROBLEM_UP_UP_LIMIT
        };
    }

    public long[] getDefaultPollMsgListConfigs() {
        return new long[]{
                POLL_MSG_LIST_PERIOD_DEFAULT,
                POLL_MSG_LIST_PERIOD_UP,
                POLL_MSG_LIST_PERIOD_UP_UP,
                POLL_MSG_LIST_UP_LIMIT,
                POLL_MSG_LIST_UP_UP_LIMIT
        };
    }

    /**
     * 获取语言code
     */
    synchronized String getLanguageCode(Context context) {
        // Package-private; returns "" until setLanguageCode has stored a value.
        return getSP(context).getString(KEY_LANGUAGE_CODE, "");
    }

    synchronized void setLanguageCode(Context context, String languageCode) {
        getSP(context).edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }

}
