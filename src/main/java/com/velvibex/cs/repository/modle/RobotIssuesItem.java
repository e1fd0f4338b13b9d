/*
 * Gson fills id, type_id, data and sort. issuesSort is transient, so Gson neither reads nor writes
 * it, and it stays 0 until setIssuesSort is called.
 */
package com.velvibex.cs.repository.modle;

import com.google.gson.annotations.SerializedName;

/**
 * One line of the robot prologue. typeId is a numeric string: "0" text line, "1" FAQ link.
 * issuesSort is the client-side number shown before a FAQ link.
 */
public class RobotIssuesItem {
    private long id;
    /**
     * The value arrives as a string, so it is compared with "0" and "1" as text, not as numbers.
     */
    @SerializedName("type_id")
    private String typeId;
    private String data;
    private int sort;
    private transient int issuesSort;

    public long getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getData() {
        return data;
    }

    public int getSort() {
        return sort;
    }

    public int getIssuesSort() {
        return issuesSort;
    }

    public void setIssuesSort(int issuesSort) {
        this.issuesSort = issuesSort;
    }
}
