/*
 * Record of a problem filled by Gson, with problem_id and pic_1 to pic_3 mapped through
 * @SerializedName. Only status and score have setters, so only these two can be changed on the
 * client. Serializable, so it can go into an Intent or Bundle.
 */
package com.velvibex.cs.repository.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's current problem (problems/info). status: 0 waiting, 1 in service, 2 rejected,
 * 3 closed and awaiting score, 4 finished. score 0 means not rated. pic_n are OSS object names.
 */
public class ProblemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("problem_id")
    private long problemId;
    private String problem;
    @SerializedName("pic_1")
    private String pic1;
    @SerializedName("pic_2")
    private String pic2;
    @SerializedName("pic_3")
    private String pic3;
    private int status;
    private int score;

    /**
     * This is 0 when the JSON has no problem_id, the same value QueryUsersProblemOnce stores when
     * the user has no problem.
     */
    public long getProblemId() {
        return problemId;
    }

    public String getProblem() {
        return problem;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
