/*
 * Walks one phone account through three logins. The first is an SMS-code login with its input
 * checks. The second is a repeat login that returns to the game without any page. The third comes
 * after the tokens are expired and lands on the saved-account page showing the masked number.
 */
package com.velvibex.micasdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.micasdk.ui.FoundationActivity;
import com.velvibex.standin.AccountApi;
import com.velvibex.standin.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginJobTest extends JobTest {

    @Test
    public void smsLoginThenTokenLoginThenSavedAccountOnceExpired() throws Exception {
        initGame();
        AccountApi.addUser("13800001111", MD5U.encrypt("abc123"), 30, 1);
        run("login", "tap ll_mts_to_click_today_no_notice", "tap btn_mts_announce_make_sure",
                "tap btn_mts_phone_sms_register_and_login");
        // Tapping the SMS button with no number typed shows the empty-number warning.
        assertEquals("请输入手机号", text("tv_mts_warning"));
        run("type edt_mts_phone_num 13800001111", "tap iv_mts_is_agree", "tap btn_mts_phone_sms_register_and_login",
                "type edt_mts_verify_code_input 000000");
        assertEquals("验证码错误或已过期", text("tv_mts_msg_01"));
        // The wait outlasts the wrong-code message before the right code is typed.
        run("wait 3100", "type edt_mts_verify_code_input $SMS");
        // Each lookahead checks one key anywhere in the payload, so key order does not matter;
        // OPEN_ID must be "u" followed by digits.
        assertTrue(sent("OnLogin"), sent("OnLogin").matches("\\{(?=.*\"OPEN_ID\":\"u\\d+\")(?=.*\"ACCESS_TOKEN\":\"\\S+\")"
                + "(?=.*\"ACCOUNT\":\"13800001111\")(?=.*\"IS_ADULT\":\"1\")(?=.*\"AGE\":\"30\")(?=.*\"IS_REAL\":\"1\").*"));
        String tip = ((android.widget.TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getText().toString();
        // The popup masks the middle four digits: 13800001111 becomes 138****1111.
        assertEquals("138****1111 登录成功", tip);

        // Cleared so the next OnLogin read can only come from the second login.
        UnityPlayer.MESSAGES.clear();
        run("login");
        assertTrue(sent("OnLogin"), sent("OnLogin").contains("\"OPEN_ID\":\"u"));
        assertEquals("com.Pelnera.SnqxExilium.ExiliumMainActivity", host.top().getClass().getName());

        AccountApi.expireTokens();
        // A one-second gap between logins, since the SDK drops calls within a second of the last.
        Thread.sleep(1000);
        run("login", "wait 4100");
        assertTrue(host.top() instanceof FoundationActivity);
        assertEquals("138****1111", text("tv_mts_account_name"));
    }
}
