/*
 * Drives game-bridge commands end to end and checks what sent reports for each Unity callback. It
 * covers account switch and logout, exit confirmation, commands that must send nothing to the
 * game, and permission requests that are fully or partly granted.
 */
package com.velvibex.micasdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.standin.JobTest;

import org.junit.Test;

public class GameBridgeJobTest extends JobTest {

    @Test
    public void accountSwitchLogsOutAndOffersTheSavedAccountThenLogout() throws Exception {
        initGame();
        loginAdult("13800002222");
        // Clearing the messages lets sent return only what this switch produces.
        UnityPlayer.MESSAGES.clear();
        // Confirming the switch must send OnLogout with an empty payload. The login screen then
        // offers the saved phone number with its middle four digits masked.
        run("accountSwitch", "wait 600", "tap btn_mts_announce_make_sure");
        assertEquals("", sent("OnLogout"));
        assertEquals("138****2222", text("tv_mts_account_name"));
        run("tap btn_mts_phone_sms_register_and_login");
        // The login payload carries the full, unmasked account number.
        assertTrue(sent("OnLogin"), sent("OnLogin").contains("\"ACCOUNT\":\"13800002222\""));

        UnityPlayer.MESSAGES.clear();
        Thread.sleep(1000);
        run("logout");
        assertEquals("", sent("OnLogout"));
    }

    @Test
    public void exitGameAndBackKeyAskThenConfirmFinishesTheGame() throws Exception {
        initGame();
        Activity game = host.top();
        run("exitGame");
        assertEquals("您确定退出游戏吗?", text("message"));
        // Cancelling with button2 and then pressing back asks the same question again, so the game
        // is not left.
        run("tap button2", "back");
        assertEquals("您确定退出游戏吗?", text("message"));
        // button1 confirms, which finishes the game activity captured before the dialog.
        run("tap button1");
        assertTrue(game.isFinishing());
    }

    @Test
    public void logcatChannelAndTrackSendNothingToTheGame() throws Exception {
        UnityPlayer.MESSAGES.clear();
        // The flag is reset first, so the assertion proves that openLogcat turned it on.
        LogU.isOpenLog = false;
        run("openLogcat", "track role_pay {\"amount\":\"6\"}", "trackRoleCreate {\"role_id\":\"r1\"}");
        assertTrue(LogU.isOpenLog);
        assertEquals("test_channel", MTSDKHelper.getReYunChannelId(host.top()));
        // The only messages allowed are the screen-size messages; the track commands must send
        // nothing.
        assertTrue(UnityPlayer.MESSAGES.stream().allMatch(m -> m[1].equals("OnGetScreenWH")));
    }

    @Test
    public void permissionsAllGrantedOrPartlyDenied() throws Exception {
        run("requestPermissionsNecessary [\"android.permission.CAMERA\"]", "allow");
        // A necessary request that is fully granted reports only the necessary flag, "1".
        assertEquals("{\"PERMISSION_IS_NECESSARY\":\"1\"}", sent("OnPermissionAllSuccess"));

        run("requestPermissionsOptional [\"android.permission.CAMERA\",\"android.permission.READ_CONTACTS\"]",
                "deny android.permission.READ_CONTACTS");
        // An optional request with one denial reports flag "0" with separate granted and denied
        // arrays.
        assertEquals("{\"PERMISSION_IS_NECESSARY\":\"0\",\"PERMISSION_SUCCESS_ARR\":[\"android.permission.CAMERA\"],"
                + "\"PERMISSION_FAILED_ARR\":[\"android.permission.READ_CONTACTS\"]}", sent("OnPermissionPartFail"));

        run("requestPermissionsNecessary [\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]",
                "deny android.permission.RECORD_AUDIO", "tap button2");
        // A necessary request with a denial reports the same arrays with flag "1" after button2 is
        // tapped in the dialog that follows.
        assertEquals("{\"PERMISSION_IS_NECESSARY\":\"1\",\"PERMISSION_SUCCESS_ARR\":[\"android.permission.CAMERA\"],"
                + "\"PERMISSION_FAILED_ARR\":[\"android.permission.RECORD_AUDIO\"]}", sent("OnPermissionPartFail"));

        UnityPlayer.MESSAGES.clear();
        // A JSON object in place of a permission array produces neither a report nor a dialog.
        run("requestPermissionsOptional {\"a\":1}");
        assertNull(sent("OnPermissionPartFail"));
        assertNull(host.topDialog());
    }
}
