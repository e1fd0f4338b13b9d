/*
 * Outcomes of an unread-message query: a flag, a failure text or a network failure.
 */
package com.velvibex.cs.repository.http.poll;

public interface OnUnreadMsgQueriedCallback {
    void onSuccess(boolean haveUnread);

    void onFail(String failInfo);

    void onNetConnectFail(String failInfo);
}
