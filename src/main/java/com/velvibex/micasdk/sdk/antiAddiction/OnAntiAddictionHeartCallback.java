package com.velvibex.micasdk.sdk.antiAddiction;

/**
 * 防沉迷 心跳回调
 */
public interface OnAntiAddictionHeartCallback {
    /**
     * 需要踢出登录时回调
     * @param code    错误码
     * @param message 提示
     */
    void onKickOut(int code, String message);

    /**
     * 验证通过，继续游戏
     */
    void onPass();
}
