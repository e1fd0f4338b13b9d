// Stands in for the Unity game that hosts the SDK: under Robolectric it starts the stand-in server and the
// game activity, then takes one command a line from standard input (as the C# scripts would call
// MTSDKHelper, plus tap/type/back/screen/wait/allow/deny/pick/touch/quit) and prints what the player would see.
package com.velvibex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.Pelnera.SnqxExilium.ExiliumMainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Host {

    /** A live activity, with who started it for a result (requestCode < 0: no result wanted). */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity requester;
        int requestCode = -1;
    }

    private static final String[] WORKERS_CODE = {"com.velvibex.", "com.Pelnera.", "io.reactivex.", "okhttp3.",
            "retrofit2.", "com.bumptech.", "com.alibaba.", "com.alipay."};

    private final List<Entry> stack = new ArrayList<>();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private Application app;
    private Activity game;
    private StandInServer server;
    private String url;
    private long lastTap;
    private int toastsSeen;
    private int dialogsSeen;
    private PopupWindow popupSeen;
    private ShadowActivity.PermissionsRequest promptAnswered;
    /** The last started activity that no class here answers (e.g. the system image picker). */
    private Entry outside;
    private final Map<WebView, String> pagesLoaded = new WeakHashMap<>();

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        begin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
            exec(line);
        }
        if (stack.isEmpty()) {
            System.out.println("(no activity left)");
        }
        server.stop();
    }

    public void stop() {
        server.stop();
    }

    /** Starts the stand-in server and the game, as the player opens it. */
    public void begin() throws Exception {
        server = StandInServer.start();
        url = server.url();
        System.out.println("Server: " + url);
        app = RuntimeEnvironment.getApplication();
        Entry first = new Entry();
        first.controller = Robolectric.buildActivity(ExiliumMainActivity.class).setup().visible();
        game = first.controller.get();
        stack.add(first);
        settle();
    }

    /** Runs one command line and lets the app settle. */
    public void exec(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        try {
            command(line.replace("$URL", url).replace("$SMS", String.valueOf(AccountApi.lastSmsCode)));
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            System.out.println("! " + cause);
        }
        settle();
    }

    private void command(String line) throws Exception {
        String[] words = line.split(" +");
        String rest = words.length > 1 ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (words[0]) {
            case "tap":
                // a player's taps are a second apart at least: the SDK drops taps within 1000 ms (real time) of
                // the last; like a touch, the tap goes to the view or its nearest clickable parent
                Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
                for (View v = find(rest); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.isClickable()) {
                        v.performClick();
                        break;
                    }
                }
                lastTap = System.currentTimeMillis(); // after the click: the SDK times it from its own clock reading
                return;
            case "type":
                View field = find(words.length > 1 ? words[1] : "");
                if (field != null) {
                    ((TextView) field).setText(rest.substring(words[1].length()).trim());
                }
                return;
            case "back":
                Window.Callback window = topDialog() != null ? topDialog() : top();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "screen":
                screen();
                return;
            case "meta":
                // a manifest meta-data value (as another bundle's manifest would have it): meta <name> [<value>, none if left out]
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                        .applicationInfo.metaData.putString(words[1], words.length > 2 ? words[2] : null);
                return;
            case "allow":
            case "deny":
                answerPermissions(words[0].equals("allow"), Arrays.asList(words).subList(1, words.length));
                return;
            case "pick":
                // the player picks these image files in the system picker that the app opened for a result
                Intent picked = new Intent();
                for (int i = 1; i < words.length; i++) {
                    Uri uri = Uri.fromFile(new java.io.File(words[i]));
                    if (i == 1) picked.setClipData(ClipData.newRawUri("", uri));
                    else picked.getClipData().addItem(new ClipData.Item(uri));
                }
                shadowOf(outside.requester).callOnActivityResult(outside.requestCode, Activity.RESULT_OK, picked);
                return;
            case "staff":
                // the customer-service staff side on the last problem: staff accept|solve|reject|close, staff reply <text>
                long problem = CsApi.lastProblemId();
                System.out.println("Staff: " + (words[1].equals("reply") ? CsApi.staffReply(problem, rest.substring(5).trim())
                        : words[1].equals("accept") ? CsApi.staffAccept(problem) : words[1].equals("solve") ? CsApi.staffSolve(problem)
                        : words[1].equals("reject") ? CsApi.staffReject(problem) : CsApi.staffClose(problem)));
                return;
            case "touch":
                // a finger put down and lifted at that share (%) of the view's width, e.g. on a star rating
                View touched = find(words[1]);
                float x = touched.getWidth() * Float.parseFloat(words[2]) / 100, y = touched.getHeight() / 2f;
                touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                return;
            case "wait":
                for (long left = Long.parseLong(rest); left > 0; left -= 100) {
                    long step = Math.min(left, 100);
                    guard(() -> looper.idleFor(step, TimeUnit.MILLISECONDS));
                    sync();
                    Thread.sleep(step); // the wall clock goes on too: the SDK's repeat-call guards read it
                }
                return;
            default:
                callHelper(line, words);
        }
    }

    /**
     * Calls the public static MTSDKHelper method named by the first word, the way the C# scripts do
     * ("<Class>.<method>" calls another class of com.velvibex.sdk.helper, e.g. MTByteDanceStatHelper.init).
     */
    private void callHelper(String line, String[] words) throws Exception {
        Class<?> helper;
        int dot = words[0].indexOf('.');
        try {
            helper = Class.forName("com.velvibex.sdk.helper." + (dot < 0 ? "MTSDKHelper" : words[0].substring(0, dot)));
            words[0] = words[0].substring(dot + 1);
        } catch (ClassNotFoundException e) {
            System.out.println("? " + line + "   (MTSDKHelper is not in this build)");
            return;
        }
        String wrongCount = "";
        for (Method m : helper.getMethods()) {
            if (!m.getName().equals(words[0]) || !Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            long wanted = Arrays.stream(types).filter(t -> !Context.class.isAssignableFrom(t)).count();
            if (wanted != words.length - 1) {
                wrongCount = "   (" + m.getName() + " takes " + wanted + " arguments)";
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, w = 1; i < types.length; i++) {
                Class<?> t = types[i];
                String s = Context.class.isAssignableFrom(t) ? null : words[w++];
                values[i] = s == null ? game : t == int.class ? Integer.valueOf(s) : t == boolean.class ? Boolean.valueOf(s) : s;
            }
            Object back = m.invoke(null, values);
            if (m.getReturnType() != void.class) {
                System.out.println("= " + back);
            }
            return;
        }
        System.out.println("? " + line + wrongCount);
    }

    /**
     * Answers the top activity's last permission prompt as the player does in the system dialog: allow grants all
     * asked; deny refuses the named permissions (all when none is named) and grants the others.
     */
    private void answerPermissions(boolean allow, List<String> refused) {
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        if (asked == null || asked == promptAnswered) {
            System.out.println("! no permission prompt");
            return;
        }
        promptAnswered = asked;
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String p = asked.requestedPermissions[i];
            boolean granted = allow || !(refused.isEmpty() || refused.contains(p));
            if (granted) {
                shadowOf(app).grantPermissions(p);
            } else {
                shadowOf(app).denyPermissions(p);
            }
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // back through the activity's own result path, which also ends its pending request
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
    }

    // ---- windows ----

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The last shown dialog still showing that belongs to the top activity (or to no activity). */
    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Activity owner = owner(d.getContext());
            if (d.isShowing() && (owner == null || owner == top())) {
                return d;
            }
        }
        return null;
    }

    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private View topWindow() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The visible views of a tree, in drawing order; GONE/INVISIBLE views hide their subtree. */
    private static List<View> visible(View root, List<View> out) {
        if (root != null && root.getVisibility() == View.VISIBLE) {
            out.add(root);
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    visible(((ViewGroup) root).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    private static String idName(View v) {
        try {
            // resource ids carry a package byte; 0, NO_ID and generated ids have no name
            return (v.getId() >>> 24) == 0 || v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public View find(String id) {
        for (View v : visible(topWindow(), new ArrayList<>())) {
            if (id.equals(idName(v))) {
                return v;
            }
        }
        System.out.println("! no visible view " + id);
        return null;
    }

    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : visible(root, new ArrayList<>())) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
            }
        }
        return sb.toString();
    }

    private void screen() {
        Activity activity = top();
        System.out.println("Activity: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            fragments(((FragmentActivity) activity).getSupportFragmentManager(), names);
            System.out.println("Fragments: " + String.join(", ", names));
        }
        Dialog dialog = topDialog();
        System.out.println("Dialog: " + (dialog == null ? "-" : dialog.getClass().getName()));
        for (View v : visible(topWindow(), new ArrayList<>())) {
            String name = idName(v);
            // the framework's own frame ids (content, decor...) are left out; its texts (alert title, buttons) are kept
            if (name == null || (!(v instanceof TextView) && "android".equals(v.getResources().getResourcePackageName(v.getId())))) {
                continue;
            }
            StringBuilder sb = new StringBuilder(name).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                sb.append(" \"").append(tv.getText()).append('"');
                if (tv.getText().length() == 0 && tv.getHint() != null) {
                    sb.append(" hint \"").append(tv.getHint()).append('"');
                }
            }
            if (v instanceof CompoundButton) {
                sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            }
            System.out.println("  " + sb);
        }
    }

    private static void fragments(FragmentManager fm, List<String> out) {
        for (Fragment f : fm.getFragments()) {
            if (f.isVisible()) {
                out.add(f.getClass().getSimpleName());
                fragments(f.getChildFragmentManager(), out);
            }
        }
    }

    // ---- the main looper, started and finished activities ----

    /**
     * Runs the main looper with its clock following real time, as on a device, until it and the background
     * workers have been quiet for 300 ms (at most 10 s).
     */
    private void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long last = start;
        long quietSince = start;
        while (true) {
            long now = System.currentTimeMillis();
            long step = now - last;
            last = now;
            guard(() -> looper.idleFor(step, TimeUnit.MILLISECONDS));
            sync();
            if (loadPages()) {
                quietSince = now;
            }
            if (!looper.isIdle() || busy()) {
                quietSince = now;
            }
            if (now - quietSince >= 300 || now - start >= 10000) {
                break;
            }
            Thread.sleep(20);
        }
        report();
    }

    /**
     * Robolectric's WebView loads nothing: a URL given to a WebView of the top window is fetched here (pages of the
     * stand-in server), its title and text printed, and the page's client told it has finished, as a device's
     * WebView would. Returns true if a page was loaded.
     */
    private boolean loadPages() {
        boolean loaded = false;
        for (View v : stack.isEmpty() ? new ArrayList<View>() : visible(topWindow(), new ArrayList<>())) {
            if (!(v instanceof WebView)) {
                continue;
            }
            WebView web = (WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url == null || url.equals(pagesLoaded.get(web))) {
                continue;
            }
            pagesLoaded.put(web, url);
            loaded = true;
            String text;
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                text = html.replaceAll("(?s)<(script|style|title)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                        .replaceAll("\\s+", " ").trim();
            } catch (Exception e) {
                text = "(not reachable: " + e + ")";
            }
            System.out.println("Page: " + url + " " + (text.length() > 120 ? text.substring(0, 120) + "…" : text));
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (client != null) {
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
            }
        }
        return loaded;
    }

    /** True while another thread runs code of the app or of its network/image libraries (a request in flight). */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() != Thread.currentThread() && e.getKey().getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement frame : e.getValue()) {
                    for (String prefix : WORKERS_CODE) {
                        if (frame.getClassName().startsWith(prefix)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Runs a looper step; an exception thrown by a task is printed and the session goes on. */
    private static void guard(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            System.out.println("! " + e);
        }
    }

    /** Launches the activities started since the last call and drops the finished ones, passing results back. */
    private void sync() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            ComponentName cn = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (Exception e) {
                System.out.println("Intent: " + intent + (intent.getDataString() != null ? " " + intent.getDataString() : ""));
                outside = new Entry();
                outside.requester = top();
                outside.requestCode = started.requestCode;
                continue;
            }
            Entry entry = new Entry();
            entry.requester = top();
            entry.requestCode = started.requestCode;
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.pause();
            }
            stack.add(entry);
            entry.controller = Robolectric.buildActivity(cls, intent).setup();
            System.out.println("Activity: + " + cls.getSimpleName());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            if (!activity.isDestroyed()) {
                entry.controller.pause();
            }
            stack.remove(i);
            System.out.println("Activity: - " + activity.getClass().getSimpleName());
            if (entry.requestCode >= 0 && !entry.requester.isDestroyed()) {
                shadowOf(entry.requester).callOnActivityResult(entry.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.resume();
            }
            if (!activity.isDestroyed()) {
                entry.controller.stop().destroy();
            }
        }
    }

    /** Prints the toasts, dialogs and the last popup (a tip on the game window) shown since the last report. */
    private void report() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            String text = ReflectionHelpers.getField(shadowOf(toast), "text");
            System.out.println("Toast: " + (text != null ? text : texts(toast.getView())));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            String text = texts(dialog.getWindow().getDecorView());
            System.out.println("Dialog: " + (text.isEmpty() ? "(" + dialog.getClass().getSimpleName() + ")" : text));
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup != popupSeen) {
            popupSeen = popup;
            System.out.println("Popup: " + texts(popup.getContentView()));
        }
    }
}
