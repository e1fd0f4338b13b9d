/*
 * Outcomes of a token query: the user token with its uid, or a failure text.
 */
package com.velvibex.cs.repository.http.poll;

public interface OnUserTokenQueriedCallback {
    void onSuccess(String userToken, long uid);

    void onFail(String failInfo);

    void onNetConnectFail(String failInfo);
}
