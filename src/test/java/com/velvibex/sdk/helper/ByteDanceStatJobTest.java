/*
 * Checks that the stat helper sends nothing before init. After init it configures AppLog with the
 * app id, the channel and encryption, and passes register and purchase events to GameReportHelper.
 */
package com.velvibex.sdk.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.velvibex.standin.JobTest;

import org.junit.Test;

public class ByteDanceStatJobTest extends JobTest {

    @Test
    public void initGivesAppLogTheIdsThenEventsGoOutInYuan() throws Exception {
        // before init no ids are known: nothing is sent
        run("MTByteDanceStatHelper.register phone");
        assertTrue(GameReportHelper.REGISTER_EVENTS.isEmpty());

        run("MTByteDanceStatHelper.init", "MTByteDanceStatHelper.register phone false",
                "MTByteDanceStatHelper.purchase gem 钻石 g1 2 alipay CNY 699");
        assertEquals("100001", AppLog.initConfig.appId);
        assertEquals("test_channel", AppLog.initConfig.channel);
        assertEquals(Boolean.TRUE, AppLog.encryptAndCompress);
        assertArrayEquals(new Object[]{"phone", false}, GameReportHelper.REGISTER_EVENTS.get(0));
        // The amount 699 arrives as 6, fen to whole yuan with the fraction dropped; a true flag is
        // added before it.
        assertArrayEquals(new Object[]{"gem", "钻石", "g1", 2, "alipay", "CNY", true, 6}, GameReportHelper.PURCHASE_EVENTS.get(0));
    }
}
