/*
 * Sets the SIM_SETTING system property to a number. With it set, the one-key auth page opens after
 * the announcement and shows that number masked. Ticking the checkbox and tapping the button logs
 * that number in and returns to the game activity.
 */
package com.velvibex.micasdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.velvibex.standin.AccountApi;

import org.junit.After;
import org.junit.Test;

public class OneKeyLoginJobTest extends AccountJobs {

    @After
    public void noSim() {
        // Cleared after each test, since system properties outlive a test in the JVM.
        System.clearProperty(PhoneNumberAuthHelper.SIM_SETTING);
    }

    @Test
    public void withSimTheAuthPageLogsInTheSimsNumber() throws Exception {
        System.setProperty(PhoneNumberAuthHelper.SIM_SETTING, "13700000003");
        // Seeded with an empty password string; the one-key login uses none.
        AccountApi.addUser("13700000003", "", 30, 1);
        initGame();
        run("login", "tap btn_mts_announce_make_sure");
        assertTrue(host.top() instanceof LoginAuthActivity);
        assertEquals("137****0003", text("text1"));
        run("tap checkbox", "tap button1");
        assertTrue(sent("OnLogin"), sent("OnLogin").contains("\"ACCOUNT\":\"13700000003\""));
        assertEquals("com.Pelnera.SnqxExilium.ExiliumMainActivity", host.top().getClass().getName());
    }
}
