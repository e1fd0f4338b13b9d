/*
 * Stores small app settings in a private SharedPreferences file: announcement read state and
 * times, the privacy-agreement flag and version, a string for the under-age payment notice, and a
 * per-openId password-prompt record. Every method opens the same file through getSP. The
 * synchronized methods of the singleton serialize access, so the read-modify-write in the two
 * record updaters cannot interleave within the process. Writes use apply(), which updates the
 * in-memory preferences at once and persists to disk in the background. The password-prompt record
 * is the text "count-flag" keyed directly by openId; UserHelper.isNeedShowSetPswUI interprets it.
 */
package com.velvibex.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;

public class SharedPfConfig {
    private SharedPfConfig() {}
    /**
     * The holder class is loaded on the first getInstance call, which gives one lazily created
     * instance without explicit locking.
     */
    private static class Singleton {
        private static final SharedPfConfig INSTANCE = new SharedPfConfig();
    }
    public static SharedPfConfig getInstance() {
        return Singleton.INSTANCE;
    }
    /**
     * A fresh lookup on each call; the framework returns the same SharedPreferences object for the
     * same name within a process, so all methods share one cache.
     */
    private SharedPreferences getSP(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
    private static final String FILE_NAME = "file_mts_config_save";

    private static final String KEY_ANNOUNCE_LAST_TIME = "key_announce_last_time";
    private static final String KEY_ANNOUNCE_READ_TIME = "key_announce_read_time";
    private static final String KEY_IS_ANNOUNCE_READ = "key_is_announce_read";

    private static final String KEY_IS_NONAGE_OVER_8_PAY_NOTICE_TODAY_NOT_SHOW_DATA_JA = "key_is_nonage_over_8_pay_notice_today_not_show_data_ja";//8岁以上未成年用户充值当日提示不再显示的日期数组

    private static final String KEY_IS_HAD_AGREE_PRIVACY_PROTOCOL = "key_is_had_agree_privacy_protocol";//是否已经同意了隐私协议
    private static final String KEY_AGREE_PRIVACY_PROTOCOL_VERSION = "key_agree_privacy_protocol_version";//已同意隐私协议的版本号

    /**
     * Sets the read flag and stamps the read time with the current wall-clock milliseconds in a
     * single edit, so both are written together.
     */
    synchronized void setAnnounceRead(Context context){
        getSP(context).edit().putBoolean(KEY_IS_ANNOUNCE_READ, true).putLong(KEY_ANNOUNCE_READ_TIME, System.currentTimeMillis()).apply();
    }
    synchronized void setAnnounceUpdateTime(Context context, long time){
        getSP(context).edit().putLong(KEY_ANNOUNCE_LAST_TIME, time).apply();
    }
    synchronized boolean isAnnounceRead(Context context){
        return getSP(context).getBoolean(KEY_IS_ANNOUNCE_READ, false);
    }
    /**
     * These return 0 when nothing has been stored yet, which is lower than any real millisecond
     * timestamp.
     */
    synchronized long getAnnounceReadTimeLocal(Context context){
        return getSP(context).getLong(KEY_ANNOUNCE_READ_TIME, 0);
    }
    synchronized long getAnnounceUpdateTimeLocal(Context context){
        return getSP(context).getLong(KEY_ANNOUNCE_LAST_TIME, 0);
    }

    //8岁以上未成年人，充值当日提示不再显示
    synchronized void setNonageOver8PayNoticeTodayNotShow(Context context, String data){
        getSP(context).edit().putString(KEY_IS_NONAGE_OVER_8_PAY_NOTICE_TODAY_NOT_SHOW_DATA_JA, data).apply();
    }

    //8岁以上未成年人，充值当日提示不再显示
    synchronized String getNonageOver8PayNoticeTodayNotShowTime(Context context){
        // Defaults to "[]", an empty JSON array text, so a caller that parses the value gets an
        // empty array before anything is saved.
        return getSP(context).getString(KEY_IS_NONAGE_OVER_8_PAY_NOTICE_TODAY_NOT_SHOW_DATA_JA, "[]");
    }

    synchronized void setHadAgreePrivacyProtocol(Context context, Boolean isHadAgree){
        getSP(context).edit().putBoolean(KEY_IS_HAD_AGREE_PRIVACY_PROTOCOL, isHadAgree).apply();
    }

    synchronized boolean isHadAgreePrivacyProtocol(Context context){
        return getSP(context).getBoolean(KEY_IS_HAD_AGREE_PRIVACY_PROTOCOL, false);
    }

    synchronized void setAgreePrivacyProtocolVersion(Context context, String versionName){
        getSP(context).edit().putString(KEY_AGREE_PRIVACY_PROTOCOL_VERSION, versionName).apply();
    }

    synchronized String getAgreePrivacyProtocolVersion(Context context){
        // Defaults to "0" when no version has been stored yet.
        return getSP(context).getString(KEY_AGREE_PRIVACY_PROTOCOL_VERSION, "0");
    }

    /**
     * Keeps the count and sets the flag part to 1, e.g. "2-0" becomes "2-1". A missing or
     * dash-less record becomes "1-1". Only the first field is carried over, so "2-0-x" also
     * becomes "2-1".
     */
    synchronized void saveSkipOrHadSettedPsw(Context context, String openId) {
        String record = getSP(context).getString(openId, "");
        String newRecord;

        if (StringU.isNullOrEmpty(record) || !record.contains("-")) {//没记录，1-1表示登录1次且用户已跳过或已设置密码
            newRecord = "1-1";
        }else {
            String[] splits = record.split("-");
            newRecord = splits[0] + "-" + 1;
        }

        LogCatU.i("saveSkipOrHadSettedPsw() newRecord = " + newRecord);
        getSP(context).edit().putString(openId, newRecord).apply();
    }

    /**
     * Increments the no-password login count and keeps the flag: "" becomes "1-0", "2-0" becomes
     * "3-0", and "2-1" becomes "3-1". Once the stored count is above 5 the method returns without
     * writing, so the count stops at 6.
     */
    synchronized void saveAddNoPswLoginTimeCount(Context context, String openId) {
        String record = getSP(context).getString(openId, "");
        String newRecord = "";

        if (StringU.isNullOrEmpty(record) || !record.contains("-")) {//没记录，1表示无密码登录次数，0表示用户未跳过也未设置密码
            newRecord = "1-0";
        }else {
            try {
                String[] splits = record.split("-");
                int count = Integer.parseInt(splits[0]);
                if(count > 5){
                    return;
                }
                newRecord = (count + 1) + "-" + splits[1];

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogCatU.i("saveAddNoPswLoginTimeCount() newRecord = " + newRecord);
        getSP(context).edit().putString(openId, newRecord).apply();
    }

    /**
     * Returns the raw "count-flag" text, or "" when this openId has none; parsing is left to the
     * caller.
     */
    synchronized String getUsersSetPswUIRecord(Context context, String openId){
        String record = getSP(context).getString(openId, "");
        LogCatU.i("getUsersSetPswUIRecord() record = " + record);
        return record;
    }
}
