/*
 * Outcomes of a current-problem query. QueryUsersProblemOnce calls exactly one of them per request
 * while its activity is alive.
 */
package com.velvibex.cs.repository.http.poll;

import com.velvibex.cs.repository.modle.ProblemInfo;

/**
 * onSuccess gets null when the user has no current problem. The fail texts are user-readable.
 */
public interface OnProblemInfoQueriedCallback {
    void onSuccess(ProblemInfo problemInfo);

    void onFail(String failInfo);

    void onNetConnectFail(String failInfo);
}
