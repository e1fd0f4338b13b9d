/*
 * Registers a phone account, then completes real-name verification. An already registered number
 * is refused and a new one registers. Back on the real-name page returns to login, and logging in
 * again returns to that page. There a Latin-letter name and a five-digit ID are each rejected, and
 * a well-formed 18-character ID logs in with IS_REAL "1".
 */
package com.velvibex.micasdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvibex.micasdk.R;

import org.junit.Test;

public class RegisterRealNameJobTest extends AccountJobs {

    @Test
    public void registerThenRealNameWithItsChecksLogsIn() throws Exception {
        toPasswordLogin("13800000001", "abc123");
        run("tap tv_mts_to_register", "type edt_mts_account 13800000001", "tap btn_mts_get_verify_code");
        assertEquals("该手机号已注册", text("tv_mts_msg_01"));
        run("back", "type edt_mts_account 13800000002", "tap btn_mts_get_verify_code", "type edt_mts_verify_code $SMS",
                "type edt_mts_pw abc456", "tap iv_mts_is_agree", "tap btn_mts_register_and_login", "back");
        assertEquals("RealNameFrag", fragment());
        run("back"); // nothing to pop: the user is cleared and the login page shown
        assertEquals("LoginFrag", fragment());
        run("tap iv_mts_is_agree");
        passwordLogin("13800000002", "abc456");
        run("type edt_mts_real_name Li", "tap btn_mts_make_sure");
        assertEquals(string(R.string.mts_please_input_right_name), text("tv_mts_msg_01"));
        run("back", "type edt_mts_real_name 李四", "type edt_mts_id_card 12345", "tap btn_mts_make_sure");
        assertEquals(string(R.string.mts_please_input_right_id_card), text("tv_mts_msg_01"));
        // The right button of the two-button dialog finishes the verification and sends OnLogin.
        run("back", "type edt_mts_id_card 110105199003071239", "tap btn_mts_make_sure", "tap btn_mts_two_btn_right");
        assertTrue(sent("OnLogin"), sent("OnLogin").matches("(?=.*\"IS_REAL\":\"1\")(?=.*\"ACCOUNT\":\"13800000002\").*"));
    }
}
