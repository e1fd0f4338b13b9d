/*
 * Drives the init command through the host. An init without the server URL answers OnInit with an
 * empty payload. A full init first shows the privacy consent page and answers only once consent is
 * accepted. A second init goes straight to the game activity, and the resource calls then echo
 * version 2.0.0 and the channel id "1" set in INIT.
 */
package com.velvibex.micasdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvibex.micasdk.ui.privacy.UserPrivacyProtocolAct;
import com.velvibex.standin.JobTest;

import org.junit.Test;

public class InitJobTest extends JobTest {

    @Test
    public void initAsksConsentOnceThenAnswersWithDeviceIds() throws Exception {
        run("init {\"GAME_CHANNEL_ID\":\"x\"} 1.0.0");
        assertEquals("", sent("OnInit"));

        run(INIT);
        assertTrue(host.top() instanceof UserPrivacyProtocolAct);
        assertNull(host.topDialog());
        run("tap btn_mts_user_privacy_accept");
        // The payload must hold a UUID of 36 hex digits and dashes, and a MAC key.
        assertTrue(sent("OnInit"), sent("OnInit").matches(".*\"UUID\":\"[-0-9a-f]{36}\".*") && sent("OnInit").contains("\"MAC\":\""));

        run(INIT);
        assertEquals("com.Pelnera.SnqxExilium.ExiliumMainActivity", host.top().getClass().getName());
        assertNull(host.topDialog());

        run("getCollectRes 2.0.0", "getGameResUrls 2.0.0");
        assertTrue(sent("OnGetCollectRes"), sent("OnGetCollectRes").startsWith("{\"version\":\"2.0.0\",\"game_channel_id\":\"1\""));
        assertTrue(sent("OnGetGameResUrls"), sent("OnGetGameResUrls").contains("/agreement/user?game_channel_id=1&type_id=1\""));
    }
}
