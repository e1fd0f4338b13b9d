/*
 * Lists the pages FoundationActivity can show; being Serializable, a value can be passed as an
 * intent extra.
 */
package com.velvibex.micasdk.ui;

import java.io.Serializable;

/**
 * Summary：显示到 FoundationActivity 中各功能界面
 */
public enum FragPageEnum implements Serializable {
    ANNOUNCE, USER_CENTER, PAY, NONAGE_CANT_CHARGE, SWITCH_ACCOUNT, NONAGE_PAY_NOTICE_FRAG, REAL_NAME, LOGIN_PHONE_SMS, SET_PSW
}
