/*
 * Closes a phone account by SMS code and contact email, then logs in again. That login shows a
 * two-button dialog whose text holds a date. Its right button logs in and sends OnLogin for the
 * same account.
 */
package com.velvibex.micasdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvibex.micasdk.R;

import org.junit.Test;

public class CloseAccountJobTest extends AccountJobs {

    @Test
    public void closingByPhoneCodeThenLoginOffersToCancelItAndCancellingLogsIn() throws Exception {
        toPasswordLogin("13800000001", "abc123");
        passwordLogin("13800000001", "abc123");
        run("userCenter", "tap btn_mts_close_account", "tap btn_mts_close_account_notice_double_02",
                "tap btn_mts_close_account_next_step");
        // Going on without ticking the agreement shows the read-the-agreement message; the back
        // that follows closes it.
        assertEquals(string(R.string.mts_close_account_read_agreement_notice), text("tv_mts_msg_01"));
        run("back", "tap ll_mts__agree_clost_account_agreement", "tap btn_mts_close_account_next_step",
                "tap btn_mts_get_verify_code", "type edt_mts_verify_code $SMS", "tap btn_mts_submit",
                "type edt_mts_contact_email me@example.com", "tap btn_mts_submit");
        assertEquals("CloseAccountSuccFrag", fragment());
        assertEquals("13800000001", text("tv_mts_account"));

        // The one-second wait separates logout from the next login, which the SDK would otherwise
        // drop.
        run("tap fl_mts_title_close", "logout", "wait 1000", "login", "tap btn_mts_announce_make_sure",
                "tap tv_to_other_login", "tap tv_to_account_psw_login", "tap iv_mts_is_agree");
        passwordLogin("13800000001", "abc123");
        // Matches a yyyy-mm-dd date followed by a space anywhere in the text.
        assertTrue(text("tv_mts_base_two_btn_content"), text("tv_mts_base_two_btn_content").matches(".*\\d{4}-\\d\\d-\\d\\d .*"));
        run("tap btn_mts_base_two_btn_right");
        assertTrue(sent("OnLogin"), sent("OnLogin").contains("\"ACCOUNT\":\"13800000001\""));
    }
}
