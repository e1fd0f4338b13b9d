/*
 * Logs in a 12-year-old through the password page and the minor entry screen. The server is then
 * set to close minor play. The test checks that the restarted heartbeat shows the refusal message,
 * and that closing it sends OnAntiAddictionOut with an empty object.
 */
package com.velvibex.micasdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.standin.AccountApi;
import com.velvibex.standin.ConfigApi;

import org.junit.Test;

public class AntiAddictionJobTest extends AccountJobs {

    @Test
    public void minorPassesTheHeartbeatUntilTheServerClosesPlayThenIsKickedOut() throws Exception {
        initGame();
        AccountApi.addUser("13800000001", MD5U.encrypt("abc123"), 12, 1);
        // The same steps as toPasswordLogin, but the account was seeded with age 12 instead of 30.
        run("login", "tap btn_mts_announce_make_sure", "tap tv_to_account_psw_login", "tap iv_mts_is_agree");
        passwordLogin("13800000001", "abc123");
        run("tap btn_mts_nonage_enter_game");
        assertTrue(sent("OnLogin"), sent("OnLogin").contains("\"IS_ADULT\":\"0\""));

        ConfigApi.setMinorPlayClosed(true);
        // the player leaves the game and comes back: the heartbeat restarts with a report at once
        Activity game = host.top();
        // A bare Instrumentation calls the stop and start callbacks directly on the game activity.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnStop(game);
        instrumentation.callActivityOnStart(game);
        // Half a second for the immediate report and its answer to arrive.
        run("wait 500");
        assertTrue(text("tv_mts_msg_01"), text("tv_mts_msg_01").contains("未成年用户仅可在周五、周六、周日和法定节假日每日20时至21时"));
        run("back");
        assertEquals("{}", sent("OnAntiAddictionOut"));
    }
}
