package com.velvibex.micasdk.config.enums;

/**
 * Selects whether the reset goes through phone or email.
 */
public enum ResetPwType {
    PHONE,//手机修改
    EMAIL//邮箱修改
}
