/*
 * Runs init, login, pay and logout with the bundle channel meta set to dou_yin. Init and login
 * still answer. An unpaid order ends in "-1" and one marked paid ends in "0". Logout sends an
 * empty OnLogout.
 */
package com.velvibex.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Pelnera.SnqxExilium.ExiliumMainActivity;
import com.velvibex.standin.JobTest;
import com.velvibex.standin.PayApi;

import org.junit.Test;

public class DouYinJobTest extends JobTest {

    @Test
    public void douYinBundleSignsInAndPaysThroughTheDouYinModule() throws Exception {
        run("meta mt_sdk_app_bundle_channel dou_yin");
        initGame();
        assertTrue(sent("OnInit").contains("UUID"));
        loginAdult("13800000008");
        assertTrue(sent("OnLogin").contains("\"IS_ADULT\":\"1\""));

        String pay = "pay {\"AMOUNT\":\"600\",\"PRODUCT_ID\":\"p1\",\"PRODUCT_NAME\":\"gems\"}";
        // Nothing marks this order paid, so after 3 seconds the game is back with "-1".
        run(pay, "wait 3000");
        assertTrue(host.top() instanceof ExiliumMainActivity);
        assertEquals("-1", sent("OnPayFinish"));
        Thread.sleep(1000); // the SDK drops calls within a second of the last
        run(pay);
        PayApi.markPaid(PayApi.lastOrderId());
        run("wait 3000");
        assertEquals("0", sent("OnPayFinish"));

        Thread.sleep(1000);
        run("logout");
        assertEquals("", sent("OnLogout"));
    }
}
