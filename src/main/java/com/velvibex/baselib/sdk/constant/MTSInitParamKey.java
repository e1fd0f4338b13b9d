/*
 * Lists the keys that identify SDK initialization parameters: game name, channel id and version,
 * one base URL per backend module (account, pay, config, resources, customer service,
 * anti-addiction, other), the customer service OSS address, payment init parameters and extended
 * values.
 */
package com.velvibex.baselib.sdk.constant;

/**
 * 初始化参数的键
 */
public enum MTSInitParamKey {

    /**
     * 游戏名字
     */
    GAME_NAME,

    /**
     * 游戏渠道号
     */
    GAME_CHANNEL_ID,
    GAME_VERSION, // 游戏版本号
    /**
     * 游戏其他模块baseUrl
     */
    SDK_OTHER_BASE_URL,
    /**
     * 游戏账号登录模块baseUrl
     */
    SDK_ACCOUNT_BASE_URL,
    /**
     * 游戏支付模块baseUrl
     */
    SDK_PAY_BASE_URL,
    /**
     * 游戏配置模块baseUrl
     */
    SDK_CONFIG_BASE_URL,
    /**
     * 游戏资源模块baseUrl
     */
    SDK_COLLECT_RES_CONST_BASE_URL,
    /**
     * 游戏客服模块baseUrl
     */
    SDK_CS_BASE_URL,
    /**
     * 游戏客服OSS地址
     */
    SDK_CS_OSS_URL,
    /**
     * 游戏防沉迷模块baseUrl
     */
    SDK_ANTI_BASE_URL,
    /**
     * 支付初始化参数
     */
    PAY_INIT_PARAMS,

    /**
     * 其他扩展参数
     */
    EXTEND,
}
