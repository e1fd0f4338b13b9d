/*
 * Pairs a user name with a long value under the JSON keys "userName" and "lastTimeL", so the pair
 * can be written and read back through Gson.
 */
package com.velvibex.micasdk.repository.bean;

import com.google.gson.annotations.SerializedName;

public class Nonage8To18PayTodayNotNoticeBean {

    @SerializedName(value = "userName")
    private String userName = "";
    @SerializedName(value = "lastTimeL")
    private long lastTimeL = 0L;

    /**
     * This is the only constructor, and its arguments replace the "" and 0L field defaults, so
     * passing null leaves userName null.
     */
    public Nonage8To18PayTodayNotNoticeBean(String userName, long lastTimeL) {
        this.userName = userName;
        this.lastTimeL = lastTimeL;

    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getLastTimeL() {
        return lastTimeL;
    }

    public void setLastTimeL(long lastTimeL) {
        this.lastTimeL = lastTimeL;
    }
}
