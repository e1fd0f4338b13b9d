/*
 * Resets a password two ways. By email, the login page comes back with the address filled in, and
 * the old password is refused. By phone code for a second account, closing the success message
 * logs in with the new password.
 */
package com.velvibex.micasdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.micasdk.R;
import com.velvibex.standin.AccountApi;

import org.junit.Test;

public class ForgotPasswordJobTest extends AccountJobs {

    @Test
    public void byEmailTheOldPasswordFailsThenByPhoneCodeTheNewOneLogsIn() throws Exception {
        toPasswordLogin("me@example.com", "abc123");
        run("tap tv_mts_to_forget_pw", "tap btn_mts_reset_pw_by_email", "type edt_mts_account me@example.com",
                "type edt_mts_pw new123", "tap btn_mts_reset", "tap btn_mts_to_do");
        // The reset by email returns to the login page with the account field kept.
        assertEquals("me@example.com", text("edt_mts_account"));
        run("tap iv_mts_is_agree", "type edt_mts_pw abc123", "tap btn_mts_login");
        assertEquals("账号或密码错误", text("tv_mts_msg_01"));

        // Seeded so the phone reset has a registered number to reach.
        AccountApi.addUser("13800000001", MD5U.encrypt("abc123"), 30, 1);
        run("back", "tap tv_mts_to_forget_pw", "tap btn_mts_reset_pw_by_phone", "type edt_mts_account 13800000001",
                "tap btn_mts_get_verify_code", "type edt_mts_verify_code $SMS", "type edt_mts_pw new456", "tap btn_mts_reset");
        assertEquals(string(R.string.mts_reset_pw_success), text("tv_mts_msg_01"));
        run("back"); // the message closed, the new password logs in
        assertTrue(sent("OnLogin"), sent("OnLogin").contains("\"ACCOUNT\":\"13800000001\""));
    }
}
