/*
 * Walks a full support ticket. The user submits a problem with a picture, chats with staff and
 * rates the solved problem. run drives the app by command strings, CsApi acts as staff and reads
 * the stored problem, and until waits in 100 ms steps for changes that arrive by polling.
 */
package com.velvibex.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvibex.cs.custom.BigPicLookDialog;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.ui.issues.IssuesSubmitAct;
import com.velvibex.cs.ui.robot.RobotAct;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;
import com.velvibex.standin.CsApi;
import com.velvibex.standin.JobTest;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

public class CsProblemJobTest extends JobTest {

    @Test
    public void problemWithPictureThenStaffChatAndRating() throws Exception {
        System.setProperty(CsApi.POLL_SETTING, "1");
        // Any readable PNG will do; a 60 by 40 RGB image is enough, and the file is deleted when
        // the JVM exits.
        File pic = File.createTempFile("pic", ".png");
        pic.deleteOnExit();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", pic);
        initGame();
        loginAdult("13800000002");
        run("csEnter", "tap btn_mts_cs_contact_staff", "tap btn_mts_cs_submit");
        assertTrue(host.top() instanceof IssuesSubmitAct);
        assertEquals(host.top().getString(R.string.mts_cs_please_input_problem), text("tv_mts_msg_01"));

        // The date and time pickers are confirmed with button1. "allow" answers the permission
        // prompt, and "pick" hands the app the temp file.
        run("wait 2500", "type edt_mts_cs_issues_content 充值未到账", "tap btn_mts_cs_choice_date", "tap button1",
                "tap btn_mts_cs_choice_time", "tap button1", "type edt_mts_cs_issues_step 购买后返回游戏",
                "tap ll_mts_cs_upload_pics", "allow", "pick " + pic, "tap iv_mts_cs_pic");
        assertTrue(host.topDialog() instanceof BigPicLookDialog);
        run("tap iv_mts_cs_big_pic_close");
        assertNull(host.topDialog());
        run("tap btn_mts_cs_submit");
        assertNotNull(host.find("tv_mts_cs_submit_result"));
        long id = CsApi.lastProblemId();
        // Accepting returns the problem's JSON, and pic_1 holds the stored file name of the
        // uploaded picture.
        String pic1 = CsApi.staffAccept(id).get("pic_1").getAsString();
        // The picture must be downloadable from the OSS base URL under css/sdk/ and decode as an
        // image, which shows that the upload reached storage.
        assertNotNull(ImageIO.read(new URL(CSLib.getInstance().getOssUrl() + "css/sdk/" + pic1)));

        // After acceptance, the app must switch to the staff chat on its own and show the problem
        // text.
        until(() -> host.top() instanceof StaffServiceAct && shows("充值未到账"));
        run("type edt_mts_cs_send_content 订单号123", "tap btn_mts_cs_send", "tap ll_mts_cs_upload_pic", "pick " + pic);
        assertTrue(shows("订单号123"));
        assertNotNull(host.find("iv_mts_cs_user_single_pic"));
        CsApi.staffReply(id, "已为您补发");
        until(() -> shows("已为您补发"));

        CsApi.staffSolve(id);
        until(() -> host.top().findViewById(R.id.layout_mts_cs_staff_service_evaluate).isShown());
        // the finger slides on across the stars after the confirm dialog opens: the last score is submitted
        View stars = host.find("stars_comment_score_show");
        // Each pair is an action and an x position as a percentage of the width: DOWN at 50%, then
        // MOVE and UP at 90%, with y fixed at mid-height.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 90}, {MotionEvent.ACTION_UP, 90}}) {
            stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], stars.getWidth() * e[1] / 100f, stars.getHeight() / 2f, 0));
        }
        run("tap btn_mts_two_btn_right");
        assertEquals(host.top().getString(R.string.mts_cs_evaluate_complete), text("tv_mts_msg_01"));
        // Gives the app time to leave the rating page and return to the robot page.
        run("wait 4500");
        assertTrue(host.top() instanceof RobotAct);
        JsonObject info = CsApi.problemInfo(id);
        // The stored score must be 5, from the 90% position, not the score from the first touch at
        // 50%.
        assertEquals("5 4", info.get("score") + " " + info.get("status"));
    }

    /** Lets the app run (the polls go by real time) until the condition holds, at most about 15 s. */
    private void until(BooleanSupplier condition) throws Exception {
        // The condition is checked before every wait and asserted once more at the end, so a
        // timeout fails with a clear assertion.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            run("wait 100");
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean shows(String text) {
        return shows(host.top().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly. For a view that is not a ViewGroup, the loop runs zero times.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
