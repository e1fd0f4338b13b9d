/*
 * Scripted end-to-end test of the customer-service entry. Before SDK init and login, csEnter and
 * csQueryUnreadMsg leave the game activity on top and send no OnHaveNewMsg. After login, the
 * unread count moves from "0" to "1" once staff accept and reply to a problem. csEnter then opens
 * the robot page, whose first listed issue leads to an FAQ page with HTML content.
 */
package com.velvibex.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.Pelnera.SnqxExilium.ExiliumMainActivity;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.ui.faq.FAQActivity;
import com.velvibex.cs.ui.robot.RobotAct;
import com.velvibex.standin.CsApi;
import com.velvibex.standin.JobTest;

import org.junit.Test;

public class CsEnterJobTest extends JobTest {

    @Test
    public void csEnterShowsRobotAndFaqAndUnreadFollowsStaff() throws Exception {
        run("csEnter", "csQueryUnreadMsg");
        assertTrue(host.top() instanceof ExiliumMainActivity);
        assertNull(sent("OnHaveNewMsg"));

        initGame();
        loginAdult("13800000001");
        run("csQueryUnreadMsg");
        assertEquals("0", sent("OnHaveNewMsg"));
        // The problem is filed under the logged-in user's game uid, so the staff reply counts as
        // unread for this user.
        long problem = CsApi.addProblem(CSLib.getInstance().getGameUId(host.top()), "充值未到账");
        CsApi.staffAccept(problem);
        CsApi.staffReply(problem, "请提供订单号");
        run("csQueryUnreadMsg");
        assertEquals("1", sent("OnHaveNewMsg"));

        run("csEnter");
        assertTrue(host.top() instanceof RobotAct);
        assertEquals(host.top().getString(R.string.mts_cs_robot_welcome), text("tv_mts_cs_robot_welcome"));
        // The first issue row shows its number and name in two views, joined here with one space.
        assertEquals("1. 账号无法登录怎么办？", text("tv_mts_cs_issues_num") + " " + text("tv_mts_cs_issues_name"));
        run("tap tv_mts_cs_issues_name");
        assertTrue(host.top() instanceof FAQActivity);
        assertEquals("账号无法登录怎么办？", text("tv_mts_cs_faq_title"));
        // The FAQ body is read from the HTML last passed to loadDataWithBaseURL, not from rendered
        // text.
        assertTrue(shadowOf((WebView) host.find("wv_mts_cs_faq_content")).getLastLoadDataWithBaseURL().data.contains("忘记密码"));
    }
}
