/*
 * Starts a Host before each test and stops it after. run passes command lines to Host.exec in
 * order, and sent reads the messages recorded in UnityPlayer.MESSAGES. text reads a view by id,
 * and initGame and loginAdult bundle the usual steps. The server port is fixed once per JVM in a
 * system property before the host begins.
 */
package com.velvibex.standin;

import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.velvibex.baselib.utils.MD5U;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** Base of the job tests: the game started by the host program against the stand-in server, as from the start command. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /**
     * PAY_INIT_PARAMS is JSON held as a string, so its quotes are escaped twice: once for the
     * outer JSON and once for Java.
     */
    public static final String INIT = "init {\"SDK_ACCOUNT_BASE_URL\":\"$URL\",\"GAME_CHANNEL_ID\":\"1\","
            + "\"PAY_INIT_PARAMS\":\"{\\\"WX_APP_ID\\\":\\\"wx1\\\",\\\"WX_PARTNER_ID\\\":\\\"p1\\\"}\"} 1.0.0";

    protected Host host;

    @Before
    public void startGame() throws Exception {
        // Drops the last test's messages so sent sees only this test's.
        UnityPlayer.MESSAGES.clear();
        // the SDK's singletons outlive a test (one Robolectric sandbox per JVM) and keep the init URL: one port for all
        if (System.getProperty(StandInServer.PORT_SETTING) == null) {
            // Port 0 lets the OS choose a free port; the socket closes at once so the server can
            // bind that port.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty(StandInServer.PORT_SETTING, String.valueOf(free.getLocalPort()));
            }
        }
        host = new Host();
        host.begin();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    protected void run(String... lines) throws Exception {
        for (String line : lines) {
            host.exec(line);
        }
    }

    /** The payload of the last UnitySendMessage to that method, or null. */
    protected static String sent(String method) {
        synchronized (UnityPlayer.MESSAGES) {
            // Scans from the end so the latest message to that method wins; index 1 holds the
            // method and index 2 the payload.
            for (int i = UnityPlayer.MESSAGES.size() - 1; i >= 0; i--) {
                if (UnityPlayer.MESSAGES.get(i)[1].equals(method)) {
                    return UnityPlayer.MESSAGES.get(i)[2];
                }
            }
        }
        return null;
    }

    protected String text(String id) {
        TextView view = (TextView) host.find(id);
        // A missing view fails with its id as the message rather than a NullPointerException.
        assertNotNull(id, view);
        return view.getText().toString();
    }

    /** Init with the privacy consent given. */
    protected void initGame() throws Exception {
        run(INIT, "tap btn_mts_user_privacy_accept");
    }

    /** A verified adult with that phone and password "abc123", logged in by SMS code. */
    protected void loginAdult(String phone) throws Exception {
        AccountApi.addUser(phone, MD5U.encrypt("abc123"), 30, 1);
        run("login", "tap btn_mts_announce_make_sure", "type edt_mts_phone_num " + phone, "tap iv_mts_is_agree",
                "tap btn_mts_phone_sms_register_and_login", "type edt_mts_verify_code_input $SMS");
    }
}
