/*
 * Names which play-time limit was hit, so the notice can match it.
 */
package com.velvibex.micasdk.config.enums;

/**
 * 游戏时长限制提示的类型
 */
public enum AttentionGameTimeLimitType {
    GUEST_GAME_TIME,//游客游戏时长已满
    NONAGE_GAME_TIME_NORMAL_DAY,//未成年平日游戏时长已满
    NONAGE_GAME_TIME_HOLIDAY//未成年节假日游戏时长已满
}
