/*
 * Single-value enum naming the limit that blocks underage or unverified users from recharging.
 */
package com.velvibex.micasdk.config.enums;

public enum AttentionLoginLogoutPayLimitType {
    NONAGE_CANT_CHARGE,//未成年身份禁止充值(含未实名)
}
