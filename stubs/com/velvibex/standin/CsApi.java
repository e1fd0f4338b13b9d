// Part of the stand-in for the game's servers (see StandInServer): the customer-service endpoints under cs/ that
// com.velvibex.cs calls (poll configs, robot prologue, FAQ, problems, problem messages, OSS upload init), and a
// staff side that the host program drives through the static staff* methods.
// Answers follow spec E §3/§5: history newest first, new messages oldest first, an empty history as data null.
package com.velvibex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static com.velvibex.standin.StandInServer.fail;
import static com.velvibex.standin.StandInServer.log;
import static com.velvibex.standin.StandInServer.ok;

public class CsApi {

    /** The setting (system property) that sets all poll periods of the configs answer, in seconds. */
    public static final String POLL_SETTING = "standin.cs.poll";

    private static final String[][] FAQ = {
            {"账号无法登录怎么办？", "<p>请确认网络正常、账号与密码输入无误。</p><p>忘记密码可在登录页点击“忘记密码”，通过手机验证码重置。</p>"},
            {"充值后没有到账怎么办？", "<p>支付成功后道具一般在5分钟内到账，请重新登录游戏查看。</p><p>超过30分钟仍未到账，请联系人工客服并提供订单号。</p>"},
            {"如何更换绑定的手机号？", "<p>进入游戏设置 → 用户中心 → 账号安全，按提示验证原手机号后绑定新手机号。</p>"},
            {"游戏卡顿或闪退怎么办？", "<p>请关闭后台程序、清理存储空间后重启游戏；仍有问题请在人工客服中描述机型与发生时间。</p>"},
    };

    static class Problem {
        final long uid;
        final JsonObject info = new JsonObject();
        final List<JsonObject> msgs = new ArrayList<>();
        final Set<Long> unread = new HashSet<>();

        Problem(long uid) {
            this.uid = uid;
        }

        int status() {
            return info.get("status").getAsInt();
        }
    }

    interface UserRoute {
        Object handle(StandInServer.Req req, long uid) throws Exception;
    }

    /** By problem id, in creation order. */
    private static final Map<Long, Problem> problems = new LinkedHashMap<>();
    /** css_token → uid, uid → css_token. */
    private static final Map<String, Long> tokens = new HashMap<>();
    private static final Map<Long, String> tokenOfUid = new HashMap<>();
    private static long nextProblemId, nextMsgId;

    static synchronized void install(StandInServer s) {
        problems.clear();
        tokens.clear();
        tokenOfUid.clear();
        nextProblemId = 1001;
        nextMsgId = 1;
        String url = s.url();
        s.route("GET", "cs/configs", req -> ok(configs(url)));
        s.route("GET", "cs/robot.png", req -> robotIcon());
        s.route("GET", "cs/prologue", req -> ok(prologue()));
        s.route("GET", "cs/faq/get/*", req -> {
            if (AccountApi.userByToken(req.header("Authorization")) == null) return AccountApi.tokenInvalid();
            int i = (int) Long.parseLong(req.path.substring("cs/faq/get/".length())) - 1;
            if (i < 0 || i >= FAQ.length) return fail(30006, "该问题不存在");
            JsonObject faq = new JsonObject();
            faq.addProperty("title", FAQ[i][0]);
            faq.addProperty("content", FAQ[i][1]);
            return ok(faq);
        });
        s.route("GET", "cs/upload/init", req -> {
            JsonObject d = new JsonObject();
            d.addProperty("sts_server_url", url + OssApi.STS_PATH);
            d.addProperty("callback_server_url", url + OssApi.CALLBACK_PATH);
            d.addProperty("endpoint_url", url.substring(0, url.length() - 1));
            d.addProperty("bucket_name", OssApi.BUCKET);
            d.addProperty("dir", OssApi.DIR);
            return ok(d);
        });
        user(s, "GET", "cs/problems/info", (req, uid) -> ok(current(uid) == null ? null : current(uid).info));
        user(s, "POST", "cs/problems/create", CsApi::create);
        user(s, "POST", "cs/problems/score", (req, uid) -> {
            Problem p = own(uid, num(req, "problem_id"));
            long score = num(req, "score");
            if (p == null) return fail(30005, "问题不存在");
            if (p.status() != 3 || p.info.get("score").getAsInt() != 0 || score < 1 || score > 5) return fail(30007, "当前无法评价");
            p.info.addProperty("score", score);
            return ok(null);
        });
        user(s, "GET", "cs/problems/close/*", (req, uid) -> {
            Problem p = own(uid, Long.parseLong(req.path.substring("cs/problems/close/".length())));
            if (p == null) return fail(30005, "问题不存在");
            if (p.status() != 2) p.info.addProperty("status", 4);
            return ok(null);
        });
        user(s, "GET", "cs/problems/get_unread_msg", (req, uid) -> {
            JsonObject d = new JsonObject();
            d.addProperty("msg", problems.values().stream().filter(p -> p.uid == uid).mapToInt(p -> p.unread.size()).sum());
            return ok(d);
        });
        user(s, "POST", "cs/problem_message/send", (req, uid) -> {
            Problem p = own(uid, num(req, "problem_id"));
            if (p == null) return fail(30005, "问题不存在");
            if (p.status() > 1) return fail(30003, "问题已结束，无法发送消息");
            JsonElement m;
            try {
                m = JsonParser.parseString(req.str("message"));
            } catch (RuntimeException e) {
                m = null;
            }
            if (m == null || !m.isJsonObject() || !m.getAsJsonObject().has("t") || !m.getAsJsonObject().has("m")) {
                return fail(30004, "消息格式错误");
            }
            return ok(add(p, 1, req.str("message")));
        });
        user(s, "POST", "cs/problem_message/history", (req, uid) -> {
            Problem p = own(uid, num(req, "problem_id"));
            if (p == null) return fail(30005, "问题不存在");
            long before = num(req, "message_id");
            JsonArray list = new JsonArray();
            for (int i = p.msgs.size() - 1; i >= 0 && list.size() < limit(req); i--) {
                if (before == 0 || id(p.msgs.get(i)) < before) list.add(read(p, p.msgs.get(i)));
            }
            return ok(list.size() == 0 ? null : list);
        });
        user(s, "POST", "cs/problem_message/new", (req, uid) -> {
            Problem p = own(uid, num(req, "problem_id"));
            if (p == null) return fail(30005, "问题不存在");
            JsonArray list = new JsonArray();
            for (JsonObject m : p.msgs) {
                if (id(m) > num(req, "message_id") && list.size() < limit(req)) list.add(read(p, m));
            }
            JsonObject d = new JsonObject();
            d.addProperty("problem_status", p.status() == 2 ? 5 : p.status());
            d.add("lists", list);
            return ok(d);
        });
    }

    /** The css_token that account/info hands out for this uid (the same one on every call). */
    public static synchronized String cssToken(long uid) {
        return tokenOfUid.computeIfAbsent(uid, u -> {
            String t = "css." + UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, u);
            return t;
        });
    }

    /** The uid of the request's uid/token headers, or -1 when they don't match a css_token. */
    static synchronized long uidOf(StandInServer.Req req) {
        Long uid = tokens.get(req.header("token"));
        return uid != null && String.valueOf(uid).equals(req.header("uid")) ? uid : -1;
    }

    /** The id of the problem created last, or 0. */
    public static synchronized long lastProblemId() {
        return problems.isEmpty() ? 0 : nextProblemId - 1;
    }

    /** A problem of that user as the form submits it (status 0, no pictures), for a test; its id. */
    public static synchronized long addProblem(long uid, String problem) {
        StandInServer.Req req = new StandInServer.Req();
        req.body.addProperty("problem", problem);
        create(req, uid);
        return lastProblemId();
    }

    /** A copy of the problem's info (status, score, pictures...), or null. */
    public static synchronized JsonObject problemInfo(long problemId) {
        Problem p = problems.get(problemId);
        return p == null ? null : p.info.deepCopy();
    }

    /** Status 0 (waiting) → 1 (in service). */
    public static JsonObject staffAccept(long problemId) {
        return staff("accept", problemId, null);
    }

    /** A staff text message {"t":1,"m":text}, unread until the chat fetches it; the problem must be in service. */
    public static JsonObject staffReply(long problemId, String text) {
        return staff("reply", problemId, text);
    }

    /** Status 1 → 3: closed, the user is asked for a score. */
    public static JsonObject staffSolve(long problemId) {
        return staff("solve", problemId, null);
    }

    /** Status 0 or 1 → 2 (rejected; the chat sees problem_status 5). */
    public static JsonObject staffReject(long problemId) {
        return staff("reject", problemId, null);
    }

    /** Any status but 2 → 4 (finished). */
    public static JsonObject staffClose(long problemId) {
        return staff("close", problemId, null);
    }

    /** Applies a staff action; the problem's info after it, or null when unknown or not allowed in its status. */
    private static synchronized JsonObject staff(String action, long id, String text) {
        Problem p = problems.get(id);
        int st = p == null ? -1 : p.status();
        int to = action.equals("accept") && st == 0 ? 1 : action.equals("solve") && st == 1 ? 3
                : action.equals("reject") && (st == 0 || st == 1) ? 2 : action.equals("close") && st >= 0 && st != 2 ? 4
                : action.equals("reply") && st == 1 && text != null && !text.isEmpty() ? 1 : -1;
        if (to < 0) return null;
        if (action.equals("reply")) {
            JsonObject m = new JsonObject();
            m.addProperty("t", 1);
            m.addProperty("m", text);
            p.unread.add(id(add(p, 2, m.toString())));
        }
        p.info.addProperty("status", to);
        log("cs staff " + action + " problem " + id + " -> status " + to);
        return p.info.deepCopy();
    }

    private static Object create(StandInServer.Req req, long uid) {
        Problem cur = current(uid);
        if (cur != null && (cur.status() <= 1 || cur.status() == 3 && cur.info.get("score").getAsInt() == 0)) {
            return fail(30001, "您有一个正在处理中的问题，请等待客服回复");
        }
        if (req.str("problem").trim().isEmpty()) return fail(30002, "请填写问题描述");
        Problem p = new Problem(uid);
        long id = nextProblemId++;
        p.info.addProperty("problem_id", id);
        p.info.addProperty("problem", req.str("problem"));
        for (int i = 1; i <= 3; i++) p.info.addProperty("pic_" + i, req.str("pic_" + i));
        p.info.addProperty("status", 0);
        p.info.addProperty("score", 0);
        problems.put(id, p);
        log("cs problem " + id + " created by uid " + uid + ": " + req.str("problem"));
        JsonObject d = new JsonObject();
        d.addProperty("problem_id", id);
        return ok(d);
    }

    /** Routes a per-user call: the uid/token headers must carry a css_token, and state is touched under one lock. */
    private static void user(StandInServer s, String method, String path, UserRoute route) {
        s.route(method, path, req -> {
            synchronized (CsApi.class) {
                long uid = uidOf(req);
                return uid < 0 ? fail(10004, "客服登录已失效，请重新进入客服") : route.handle(req, uid);
            }
        });
    }

    private static Problem current(long uid) {
        Problem last = null;
        for (Problem p : problems.values()) if (p.uid == uid) last = p;
        return last;
    }

    private static Problem own(long uid, long problemId) {
        Problem p = problems.get(problemId);
        return p != null && p.uid == uid ? p : null;
    }

    private static JsonObject add(Problem p, int typeId, String message) {
        JsonObject m = new JsonObject();
        m.addProperty("message_id", nextMsgId++);
        m.addProperty("type_id", typeId);
        m.addProperty("message", message);
        p.msgs.add(m);
        return m;
    }

    /** Marks a staff message read once the chat has fetched it. */
    private static JsonObject read(Problem p, JsonObject m) {
        p.unread.remove(id(m));
        return m;
    }

    private static long id(JsonObject m) {
        return m.get("message_id").getAsLong();
    }

    private static long num(StandInServer.Req req, String key) {
        String v = req.str(key);
        return v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static long limit(StandInServer.Req req) {
        return num(req, "limit") > 0 ? num(req, "limit") : 15;
    }

    private static JsonObject configs(String url) {
        JsonArray interval = new JsonArray();
        String[] keys = {"period_default", "period_up", "period_up_up", "up_limit", "up_up_limit"};
        long[][] values = {{20, 40, 80, 10, 20}, {15, 30, 60, 10, 20}};
        // the setting standin.cs.poll (seconds) gives every poll period, for sessions and tests that can't wait
        long poll = Long.getLong(POLL_SETTING, 0);
        for (int f = 0; poll > 0 && f < 2; f++) values[f][0] = values[f][1] = values[f][2] = poll;
        for (int f = 0; f < 2; f++) {
            for (int k = 0; k < keys.length; k++) {
                JsonObject o = new JsonObject();
                o.addProperty("flag", f == 0 ? "problem" : "message");
                o.addProperty("k", keys[k]);
                o.addProperty("v", values[f][k]);
                interval.add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("icon", url + "cs/robot.png");
        d.add("interval", interval);
        return d;
    }

    private static JsonObject prologue() {
        JsonArray content = new JsonArray();
        content.add(item(0, "0", "您好，我是智能客服小助手。以下是常见问题，点击即可查看解答：", 0));
        for (int i = 0; i < FAQ.length; i++) content.add(item(i + 1, "1", FAQ[i][0], i + 1));
        content.add(item(0, "0", "没有找到您的问题？请点击下方按钮联系人工客服。", 99));
        JsonObject d = new JsonObject();
        d.add("content", content);
        return d;
    }

    private static JsonObject item(long id, String typeId, String data, int sort) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type_id", typeId);
        o.addProperty("data", data);
        o.addProperty("sort", sort);
        return o;
    }

    private static byte[] robotIcon() throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3F7FD9));
        g.fillOval(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(24, 34, 14, 14);
        g.fillOval(58, 34, 14, 14);
        g.fillRoundRect(30, 62, 36, 8, 8, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
