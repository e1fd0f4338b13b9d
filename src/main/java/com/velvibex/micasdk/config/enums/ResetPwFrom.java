/*
 * Where a password reset was started: from the user centre or from anywhere else.
 */
package com.velvibex.micasdk.config.enums;

public enum ResetPwFrom {
    USER_CENTER,//用户中心
    OTHERS//其他地方来的
}
