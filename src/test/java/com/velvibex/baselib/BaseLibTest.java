/*
 * Unit tests of baselib helpers under Robolectric with a plain Application. They cover string
 * rules, click debouncing, a fragment back stack, HTTP callbacks against a local server, a loading
 * dialog's timeout and already-granted permission requests. Each test builds its own activity.
 * Tests whose results arrive through posted work idle the main looper before asserting, because
 * Robolectric runs main-looper tasks only when told.
 */
package com.velvibex.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.velvibex.baselib.base.kit.FragBackTool;
import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLibTest {

    @Test
    public void stringRules() {
        // isJson accepts an object or an array, but not a bare number or text that fails to parse.
        assertTrue(StringU.isJson("{\"a\":1}"));
        assertTrue(StringU.isJson("[]"));
        assertFalse(StringU.isJson("12"));
        assertFalse(StringU.isJson("{oops"));
        // "abc123" (six characters) passes and "ab1" (three) fails.
        assertTrue(StringU.isPassword("abc123"));
        assertFalse(StringU.isPassword("ab1"));
        // adaptUrl appends "/" only when it is missing, which suits Retrofit's requirement that a
        // base URL end with a slash.
        assertEquals("http://h/a/", StringU.adaptUrl("http://h/a"));
        assertEquals("http://h/a/", StringU.adaptUrl("http://h/a/"));
    }

    @Test
    public void onceClickDropsSecondClickInsideItsWindow() {
        final int[] clicks = {0};
        OnceClickListener listener = new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                clicks[0]++;
            }
        };
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        // No time passes between the two clicks, so the second falls inside the debounce window
        // and is dropped.
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void fragBackToolShowBackClear() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id so that show can place fragments into it.
        container.setId(0x7f0a0001);
        activity.setContentView(container);
        FragBackTool tool = new FragBackTool(activity.getSupportFragmentManager(), true);
        Fragment first = new First();
        Fragment second = new Second();
        // Each show pushes a record onto the tool's stack. The transactions are committed only
        // when the looper is idled below.
        tool.show(container.getId(), first);
        tool.show(container.getId(), second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, tool.getCurrentShowFragment());
        assertTrue(tool.canGoBack());
        // back pops the top record and shows the one beneath. At 535 it returns false, because a
        // single remaining fragment cannot be popped.
        assertTrue(tool.back());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, tool.getCurrentShowFragment());
        assertFalse(tool.back());
        // clear must empty the tool's stack and also remove the fragments from the manager,
        // checked by the tag lookup under the class's canonical name.
        tool.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tool.getFragBackInfoStack().isEmpty());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(First.class.getCanonicalName()));
    }

    /**
     * Fragments must be public static with a no-argument constructor so the FragmentManager can
     * recreate them.
     */
    public static class First extends Fragment {
    }

    public static class Second extends Fragment {
    }

    @Test
    public void httpUrlConnectionAnswersOnTheMainLooper() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back when base is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request body, so the test can check that postJson sends the JSON unchanged.
        server.createContext("/ok", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body, so the client sees only the status.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<String> got = new ArrayList<>();
            // Records, for each callback, whether it ran on the main looper.
            List<Boolean> onMain = new ArrayList<>();
            OnResponse<String> recorder = new OnResponse<String>() {
                @Override
                public void onFailure(int code, String errMsg) {
                    got.add("fail " + code);
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                }

                @Override
                public void onResponse(String res) {
                    got.add(res);
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                }
            };
            // The request completes off the main thread, so waitFor must both wait and idle the
            // looper before the callback appears.
            HttpUrlConnectionU.postJson(base + "/ok", "{\"k\":\"v\"}", recorder);
            waitFor(got, 1);
            HttpUrlConnectionU.get(base + "/missing", recorder);
            waitFor(got, 2);
            assertEquals("{\"k\":\"v\"}", got.get(0));
            assertEquals("fail 404", got.get(1));
            // Both the success and the 404 failure must be delivered on the main looper.
            assertEquals(List.of(true, true), onMain);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Polls up to 200 times, sleeping 20 ms (about 4 s in all) and idling the main looper each
     * time so posted callbacks run. It asserts the exact size, so one callback too many also
     * fails.
     */
    private static void waitFor(List<String> got, int size) {
        for (int i = 0; i < 200 && got.size() < size; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, got.size());
    }

    @Test
    public void loadingDialogCancelsAtItsTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog loading = new LoadingDialog(activity);
        // show takes its timeout in milliseconds. Idling 3500 ms of looper time moves past the
        // 3000 ms mark, so the timeout task runs and closes the dialog.
        loading.show(3000);
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertFalse(loading.isShowing());
        // The dialog is still recorded as having been shown once, which confirms that isShowing
        // went from true to false.
        assertSame(loading, ShadowDialog.getShownDialogs().get(0));
    }

    @Test
    public void permissionRequestReportsAlreadyGrantedWithoutPrompt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        List<String> results = new ArrayList<>();
        // Both permissions are granted before the request, so the request should find nothing to
        // ask for.
        shadowOf(activity.getApplication()).grantPermissions(both);
        new AndroidPermissionRequest().requestOptionalPermissionArr(activity, both, new AndroidPermissionRequest.OnPermissionResult() {
            @Override
            public void onTotalSuccess() {
                results.add("all");
            }

            @Override
            public void onPartFailed(String[] successPermissions, String[] failedPermissions) {
                results.add("part");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("all"), results);
        // No permission was ever requested, which proves that onTotalSuccess came without a system
        // prompt.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
