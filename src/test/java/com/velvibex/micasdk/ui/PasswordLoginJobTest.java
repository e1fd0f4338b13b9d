/*
 * Checks the password login in three steps. A seven-digit number fails the format check. A wrong
 * password shows the server's message. The right one logs in.
 */
package com.velvibex.micasdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvibex.micasdk.R;

import org.junit.Test;

public class PasswordLoginJobTest extends AccountJobs {

    @Test
    public void checksPhoneFormatThenShowsServerMessageThenLogsIn() throws Exception {
        toPasswordLogin("13800000001", "abc123");
        passwordLogin("1380000", "abc123");
        assertEquals(string(R.string.mts_account_error), text("tv_mts_warning"));
        passwordLogin("13800000001", "wrong1");
        assertEquals("账号或密码错误", text("tv_mts_msg_01"));
        // Closes the server message before the retry.
        run("back");
        passwordLogin("13800000001", "abc123");
        assertTrue(sent("OnLogin"), sent("OnLogin").contains("\"ACCOUNT\":\"13800000001\""));
    }
}
