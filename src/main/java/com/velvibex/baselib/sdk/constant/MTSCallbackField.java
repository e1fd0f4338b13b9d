/*
 * Names the keys of the data map sent with each callback event. Since the constant names are the
 * field names the game receives, renaming a constant changes what the game sees.
 */
package com.velvibex.baselib.sdk.constant;

/**
 * 回调数据的字段，名字就是传给游戏的 json key，不可改名
 */
public enum MTSCallbackField {

    /* 用户信息 */
    OPEN_ID,
    ACCESS_TOKEN,
    AGE,
    IS_ACTIVATION,
    IS_ADULT,
    IS_GUEST,
    IS_REAL,
    UNFREEZE_TIME,
    ACCOUNT,

    /* 设备信息 */
    UUID,
    MAC,

    /* 游戏资源 */
    COLLECT_RES,
    GAME_RES_URLS,

    /* 支付 */
    PLAT_ORDER_ID,

    /* 权限申请 */
    PERMISSION_IS_NECESSARY,
    PERMISSION_SUCCESS_ARR,
    PERMISSION_FAILED_ARR,
}
