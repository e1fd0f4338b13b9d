/*
 * Callbacks a retrying register-data poll uses to report a successful upload or that it has
 * stopped posting.
 */
package com.velvibex.thirdstats.common.repository.http.poll;

public interface OnRetryRegisterPollCallback {
    /**
     * 尝试上报成功后回调
     */
    void onSuccess();

    /**
     * 到达轮询的最大次数，不再轮询后回调
     */
    void onMaxTimes();
}
