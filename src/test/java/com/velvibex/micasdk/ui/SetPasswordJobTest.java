/*
 * Logs an account seeded with an empty password in twice by SMS code. The first login reaches the
 * game. The second opens the set-password page and holds OnLogin back until a password is set.
 */
package com.velvibex.micasdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.velvibex.standin.AccountApi;

import org.junit.Test;

public class SetPasswordJobTest extends AccountJobs {

    @Test
    public void secondLoginWithoutPasswordAsksForOne() throws Exception {
        initGame();
        AccountApi.addUser("13800000001", "", 30, 1);
        String[] smsLogin = {"type edt_mts_phone_num 13800000001", "tap iv_mts_is_agree",
                "tap btn_mts_phone_sms_register_and_login", "type edt_mts_verify_code_input $SMS"};
        run("login", "tap btn_mts_announce_make_sure");
        run(smsLogin);
        assertTrue(sent("OnLogin") != null);
        // Cleared so a null OnLogin after the second SMS login proves that login sent nothing.
        UnityPlayer.MESSAGES.clear();
        run("logout", "wait 1000", "login", "tap btn_mts_announce_make_sure", "tap tv_to_other_login");
        run(smsLogin);
        assertEquals("SetPswFrag", fragment());
        assertTrue(sent("OnLogin") == null);
        run("type edt_mts_pw abc456", "tap btn_mts_set_psw_and_login");
        assertTrue(sent("OnLogin"), sent("OnLogin").contains("\"ACCOUNT\":\"13800000001\""));
    }
}
