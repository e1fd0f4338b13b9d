/*
 * Visits the user-center entry points in turn. These are the user agreement before login, the
 * real-name page of a verified adult, and the account shown in the user center with its agreement
 * link. Last comes a password change by SMS code, whose closing sends OnAccountInfoRefresh.
 */
package com.velvibex.micasdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.Pelnera.SnqxExilium.ExiliumMainActivity;
import com.velvibex.micasdk.ui.privacy.FullScreenWebViewAct;

import org.junit.Test;

public class UserCenterJobTest extends AccountJobs {

    @Test
    public void showsAccountRealNameAndAgreementAndChangesPassword() throws Exception {
        initGame();
        run("userAgreement");
        assertAgreementPage();
        // Each 1.1-second wait clears the one-second gap within which the SDK drops calls.
        run("back", "wait 1100");
        loginAdult("13800000001");
        run("wait 1100", "realNameAuth");
        assertEquals("RealNameHadOKFrag", fragment());
        run("tap btn_mts_back_to_game");
        assertTrue(host.top() instanceof ExiliumMainActivity);
        run("wait 1100", "userCenter");
        assertEquals("13800000001", text("tv_mts_account_info_02"));
        run("tap tv_mts_to_user_agreement");
        assertAgreementPage();
        run("back", "tap btn_mts_account_operate", "tap btn_mts_get_verify_code", "type edt_mts_verify_code $SMS",
                "type edt_mts_pw new123", "tap btn_mts_reset", "back");
        assertTrue(sent("OnAccountInfoRefresh"), sent("OnAccountInfoRefresh").contains("\"ACCOUNT\":\"13800000001\""));
    }

    private void assertAgreementPage() {
        assertTrue(host.top() instanceof FullScreenWebViewAct);
        WebView page = (WebView) host.find("wv_mts_full_web_content");
        // The agreement loads from the local server at /agreement/user on whatever port it was
        // given.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("http://127.0.0.1:\\d+/agreement/user"));
    }
}
