/*
 * Lists every outcome the SDK reports to the game, mostly as success and failure pairs per
 * feature. Each one is passed as the type argument of MTSCallback.onBack together with an
 * MTSCallbackField data map.
 */
package com.velvibex.baselib.sdk.constant;

/**
 * 回调给游戏的事件类型
 */
public enum MTSCallBackEventType {

    INIT_SUCCESS,
    INIT_FAIL,

    GET_COLLECT_RES_SUCCESS,
    GET_COLLECT_RES_FAIL,

    GET_GAME_RES_URLS_SUCCESS,
    GET_GAME_RES_URLS_FAIL,

    LOGIN_SUCCESS,
    LOGIN_FAIL,
    /**
     * 账号信息有变化
     */
    ACCOUNT_INFO_REFRESH,
    REGISTER_SUCCESS,

    LOGOUT_SUCCESS,
    LOGOUT_FAIL,

    ACCOUNT_SWITCH_SUCCESS,
    /**
     * 游客绑定手机号成功
     */
    GUEST_BIND_PHONE_SUCCESS,

    /**
     * 退出游戏：由游戏自己弹确认框
     */
    EXIT_SELF_SHOW_DIALOG,
    /**
     * 退出游戏：渠道已弹过确认框且用户点了确定
     */
    EXIT_CHANNEL_HAD_DIALOG_OK,

    /**
     * 防沉迷踢出
     */
    ANTI_ADDICTION_OUT,

    PERMISSION_ALL_SUCCESS,
    PERMISSION_PART_FAIL,

    PAY_SUCCESS,
    PAY_FAIL,
    PAY_CANCEL,
}
