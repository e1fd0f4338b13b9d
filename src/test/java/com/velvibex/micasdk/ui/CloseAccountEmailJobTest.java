/*
 * Closes an email account. After the notices and the agreement, the verify page shows the
 * account's address. The mail-verify button then leads straight to the success page naming that
 * account.
 */
package com.velvibex.micasdk.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CloseAccountEmailJobTest extends AccountJobs {

    @Test
    public void anEmailAccountClosesThroughTheVerifyMail() throws Exception {
        toPasswordLogin("me@example.com", "abc123");
        passwordLogin("me@example.com", "abc123");
        run("userCenter", "tap btn_mts_close_account", "tap btn_mts_close_account_notice_double_02",
                "tap ll_mts__agree_clost_account_agreement", "tap btn_mts_close_account_next_step");
        assertEquals("me@example.com", text("tv_mts_email_address"));
        run("tap btn_mts_verify_email_if_active");
        assertEquals("CloseAccountSuccFrag", fragment());
        assertEquals("me@example.com", text("tv_mts_account"));
    }
}
