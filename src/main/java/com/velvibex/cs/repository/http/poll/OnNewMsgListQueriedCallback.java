/*
 * Outcomes of a new-message list query: a list, a failure text, a network failure, no new data, or
 * the problem's status when it is closed or refused.
 */
package com.velvibex.cs.repository.http.poll;

import com.velvibex.cs.repository.modle.PMessage;

import java.util.List;

/**
 * onSuccess always carries at least one message; an empty answer goes to onNoNewData.
 */
public interface OnNewMsgListQueriedCallback {
    void onSuccess(long laterByMsgId, int limit, List<PMessage> msgList);

    void onFail(String failInfo);

    void onNetConnectFail(String failInfo);

    void onNoNewData();

    void onProblemClose(int problemStatus);

    void onProblemRefuse(int problemStatus);
}
