package com.velvibex.baselib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.velvibex.baselib.base.kit.FragBackTool;
import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.httptools.HttpUrlConnectionU;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.SaveToGalleryU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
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
        assertTrue(StringU.isJson("{\"a\":1}"));
        assertTrue(StringU.isJson("[]"));
        assertTrue(StringU.isJson("[\"a\"]"));
        assertFalse(StringU.isJson("12"));
        assertFalse(StringU.isJson("{oops"));
        assertTrue(StringU.isPhone("13812345678"));
        assertFalse(StringU.isPhone("12812345678"));
        assertFalse(StringU.isPhone("1381234567"));
        assertTrue(StringU.isPassword("abc123"));
        assertFalse(StringU.isPassword("ab1"));
        assertFalse(StringU.isPassword("abc 123"));
        assertTrue(StringU.checkIdCardBrief("11010519491231002X"));
        assertFalse(StringU.checkIdCardBrief("1101051949123100"));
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
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void fragBackToolShowBackClear() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(0x7f0a0001);
        activity.setContentView(container);
        FragBackTool tool = new FragBackTool(activity.getSupportFragmentManager(), true);
        Fragment first = new First();
        Fragment second = new Second();
        tool.show(container.getId(), first);
        tool.show(container.getId(), second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, tool.getCurrentShowFragment());
        assertTrue(tool.canGoBack());
        assertTrue(tool.back());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, tool.getCurrentShowFragment());
        assertFalse(tool.back());
        tool.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tool.getFragBackInfoStack().isEmpty());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(First.class.getCanonicalName()));
    }

    public static class First extends Fragment {
    }

    public static class Second extends Fragment {
    }

    @Test
    public void httpUrlConnectionAnswersOnTheMainLooper() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<String> got = new ArrayList<>();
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
            HttpUrlConnectionU.postJson(base + "/ok", "{\"k\":\"v\"}", recorder);
            waitFor(got, 1);
            HttpUrlConnectionU.get(base + "/missing", recorder);
            waitFor(got, 2);
            assertEquals("{\"k\":\"v\"}", got.get(0));
            assertEquals("fail 404", got.get(1));
            assertEquals(List.of(true, true), onMain);
        } finally {
            server.stop(0);
        }
    }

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
    public void msgDialogShowsTextAndLoadingCancelsAtItsTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsgDialog msgDialog = new MsgDialog(activity);
        msgDialog.show("密码错误");
        assertTrue(msgDialog.isShowing());
        assertEquals("密码错误", ((TextView) msgDialog.findViewById(R.id.tv_mts_msg_01)).getText().toString());

        LoadingDialog loading = new LoadingDialog(activity);
        loading.show(3000);
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertFalse(loading.isShowing());
        assertSame(loading, ShadowDialog.getShownDialogs().get(1));
    }

    @Test
    public void permissionRequestReportsAllGrantedAndPartDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        List<String> results = new ArrayList<>();
        AndroidPermissionRequest request = new AndroidPermissionRequest();
        AndroidPermissionRequest.OnPermissionResult callback = new AndroidPermissionRequest.OnPermissionResult() {
            @Override
            public void onTotalSuccess() {
                results.add("all");
            }

            @Override
            public void onPartFailed(String[] successPermissions, String[] failedPermissions) {
                assertArrayEquals(new String[]{Manifest.permission.CAMERA}, successPermissions);
                assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, failedPermissions);
                results.add("part");
            }
        };
        shadowOf(activity.getApplication()).grantPermissions(both);
        request.requestOptionalPermissionArr(activity, both, callback);
        shadowOf(activity.getApplication()).denyPermissions(both);
        request.requestOptionalPermissionArr(activity, both, callback);
        request.onRequestPermissionsResult(activity, 50002, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("all", "part"), results);
    }

    @Test
    public void saveToGalleryReportsMissingFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] code = {0};
        SaveToGalleryU.saveImgToGallery(activity, new File("/no/such/file.png"), new SaveToGalleryU.OnSaveToGalleryCallback() {
            @Override
            public void onSuccess() {
                code[0] = 1;
            }

            @Override
            public void onFailed(int errorCode) {
                code[0] = errorCode;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SaveToGalleryU.CODE_FILE_NOT_FOUND, code[0]);
    }
}
