// Part of the stand-in for the game's servers (see StandInServer): the SDK's init config (every URL in it points
// back at this server), the init log, the anti-addiction heartbeat, and the pages the SDK opens in WebViews
// (agreements, account-closing agreement, slider captcha with its images). The console closes and opens minors'
// play time through setMinorPlayClosed or the fcm/minor_play route.
package com.velvibex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

import static com.velvibex.standin.StandInServer.log;
import static com.velvibex.standin.StandInServer.ok;

public class ConfigApi {

    private static final int W = 300, H = 150, PIECE = 50;
    private static final String MINOR_TEXT = "您当前为未成年账号，已被纳入防沉迷系统。根据国家新闻出版署相关要求，"
            + "未成年用户仅可在周五、周六、周日和法定节假日每日20时至21时登录游戏。";
    private static volatile boolean minorPlayClosed;

    /** While closed, heartbeats of minors answer code 1 (kick out); adults always pass. */
    public static void setMinorPlayClosed(boolean closed) {
        minorPlayClosed = closed;
    }

    static void install(StandInServer server) {
        minorPlayClosed = false;
        long started = System.currentTimeMillis() / 1000;
        StandInServer.Route config = req -> ok(config(server, req, started));
        server.route("POST", "config", config);
        server.route("POST", "config/collect_res", config);
        server.route("POST", "sdk_log", req -> ok(new JsonObject()));
        server.route("POST", "fcm/index", req -> {
            int age = AccountApi.ageByOpenId(req.str("openid"));
            boolean minor = age >= 0 ? age < 18 : !"1".equals(req.str("is_adult"));
            JsonObject out = new JsonObject();
            out.addProperty("code", minor && minorPlayClosed ? 1 : 0);
            out.addProperty("msg", minor && minorPlayClosed ? MINOR_TEXT : "ok");
            return out;
        });
        server.route("POST", "fcm/minor_play", req -> {
            setMinorPlayClosed("1".equals(req.query.get("closed")));
            log("minors' play time " + (minorPlayClosed ? "closed: their next heartbeat is kicked out" : "open"));
            return ok(minorPlayClosed);
        });
        log("anti-addiction console: POST " + server.url() + "fcm/minor_play?closed=1 (0 opens it again)");
        server.route("GET", "agreement/user", req -> page("用户协议",
                "<p>欢迎使用本游戏的账号服务。注册、登录即表示您同意本协议。</p>"
                        + "<p>请妥善保管账号与密码，不得转让、出借账号；因您自身原因造成的损失由您自行承担。</p>"));
        server.route("GET", "agreement/privacy", req -> page("隐私政策",
                "<p>我们仅在提供账号、支付、防沉迷与客服服务所必需的范围内收集您的信息，"
                        + "包括手机号、邮箱、设备标识与实名信息。</p><p>未经您同意，我们不会向第三方提供您的个人信息。</p>"));
        server.route("GET", "agreement/delete", req -> page("账号注销协议",
                "<p>注销申请提交后进入7天冷静期，冷静期内登录可撤销注销；期满后账号及其数据将被永久删除，无法恢复。</p>"
                        + "<p>注销后，账号内的游戏角色、虚拟物品与充值记录均不可找回。</p>"));
        server.route("GET", "captcha.html", req -> CAPTCHA_PAGE);
        server.route("GET", "captcha/*", req -> puzzleImage(req.path.substring("captcha/".length())));
    }

    private static JsonObject config(StandInServer server, StandInServer.Req req, long started) {
        String url = server.url();
        JsonObject data = new JsonObject();
        data.addProperty("trace_id", UUID.randomUUID().toString());

        JsonObject control = new JsonObject();
        control.addProperty("version", req.str("version"));
        control.addProperty("game_channel_id", req.str("game_channel_id"));
        control.addProperty("is_audit", 0);
        control.addProperty("maintenance", 0);
        data.add("game_control", control);

        JsonObject resource = new JsonObject();
        resource.addProperty("user_agreement", url + "agreement/user");
        resource.addProperty("privacy_policy", url + "agreement/privacy");
        data.add("game_resource", resource);

        JsonArray origin = new JsonArray();
        origin.add(kv("real_switch", 1));
        origin.add(kv("anti_addiction_switch", 1));
        JsonObject notice = kv("notice", "<h3>游戏公告</h3><p>欢迎来到游戏！服务器已开放，祝您游戏愉快。</p>");
        notice.addProperty("update_time", started);
        origin.add(notice);
        origin.add(kv("pay_qq", "充值遇到问题？请联系客服QQ：1000000000"));
        origin.add(kv("graphic_verify_html_url", url + "captcha.html"));
        origin.add(kv("agreement_version", "1"));
        origin.add(kv("delete_protocol", url + "agreement/delete"));
        origin.add(kv("delete_notice", "<h3>注销须知</h3><p>注销前请确认：账号处于安全状态、无未完成的订单。"
                + "提交后有7天冷静期，冷静期内登录可撤销注销，期满后账号将被永久删除。</p>"));
        JsonObject gameResource = new JsonObject();
        gameResource.addProperty("k", "game_resource");
        gameResource.add("v", new JsonArray());
        origin.add(gameResource);
        data.add("origin_config", origin);

        JsonObject init = new JsonObject();
        for (String key : new String[]{"login_url", "pay_url", "register_url"}) init.addProperty(key, url);
        init.addProperty("customer_service_url", url + "cs/");
        init.addProperty("oss_url", url + "oss/");
        init.addProperty("fcm_url", url + "fcm/");
        init.addProperty("advertisement_report_url", url + "ad/");
        init.addProperty("game_name", "exilium");
        data.add("init_param", init);
        return data;
    }

    private static JsonObject kv(String k, Object v) {
        JsonObject o = new JsonObject();
        o.addProperty("k", k);
        if (v instanceof Number) o.addProperty("v", (Number) v);
        else o.addProperty("v", v.toString());
        return o;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
                + "initial-scale=1\"><title>" + title + "</title></head><body style=\"font:15px sans-serif;padding:12px\">"
                + "<h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** "<id>_g.png" is the picture with the gap at the puzzle's x/y, "<id>_s.png" the piece cut from that place. */
    private static byte[] puzzleImage(String name) throws Exception {
        int[] p = name.length() > 6 ? AccountApi.puzzle(name.substring(0, name.length() - 6)) : null;
        if (p == null) return new byte[0];
        boolean piece = name.endsWith("_s.png");
        BufferedImage img = piece ? new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < img.getWidth(); i++) {
            for (int j = 0; j < img.getHeight(); j++) {
                int x = piece ? p[0] + i : i, y = piece ? p[1] + j : j;
                int r = 60 + x * 150 / W, g = 110 + (int) (60 * Math.sin(y / 9.0)), b = 200 - x / 3;
                if (((x + y) / 15) % 2 == 0) r = Math.min(255, r + 40);
                boolean inGap = x >= p[0] && x < p[0] + PIECE && y >= p[1] && y < p[1] + PIECE;
                boolean edge = inGap && (x - p[0] < 2 || y - p[1] < 2 || p[0] + PIECE - x <= 2 || p[1] + PIECE - y <= 2);
                int rgb = edge ? 0xFFFFFF : (r << 16) | (g << 8) | b;
                if (inGap && !edge && !piece) rgb = (rgb >> 2) & 0x3F3F3F;
                img.setRGB(i, j, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Slider page: query graphic, slider (image names under captcha/) and y; the JS contract is ImgVerifyDialog's. */
    private static final String CAPTCHA_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>"
            + "body{margin:0;font:14px sans-serif}#box{position:relative;width:" + W + "px;height:" + H + "px;margin:8px auto}"
            + "#p{position:absolute;left:0;width:" + PIECE + "px;height:" + PIECE + "px;box-shadow:0 0 4px #000}"
            + "input{display:block;width:" + W + "px;margin:10px auto}#t{text-align:center;color:#444}</style></head><body>"
            + "<div id=\"box\"><img id=\"g\" width=\"" + W + "\" height=\"" + H + "\"><img id=\"p\"></div>"
            + "<input id=\"r\" type=\"range\" min=\"0\" max=\"" + (W - PIECE) + "\" value=\"0\">"
            + "<div id=\"t\">拖动滑块，将拼图移到缺口处</div><script>"
            + "var q=new URLSearchParams(location.search),$=function(i){return document.getElementById(i);};"
            + "$('g').src='captcha/'+encodeURIComponent(q.get('graphic')||'');"
            + "$('p').src='captcha/'+encodeURIComponent(q.get('slider')||'');"
            + "$('p').style.top=(parseInt(q.get('y'))||0)+'px';"
            + "$('r').oninput=function(){$('p').style.left=this.value+'px';};"
            + "$('r').onchange=function(){this.disabled=true;$('t').textContent='验证中…';"
            + "if(window.mtSdkVerify)mtSdkVerify.jsCallAndroidArgs(String(this.value));};"
            + "function callJs(s){var ok=s=='1';$('t').textContent=ok?'验证通过':'验证失败，请重试';"
            + "setTimeout(function(){if(window.mtSdkVerify)mtSdkVerify.jsCallAndroidRefreshOrClose(ok?'1':'2');},ok?500:800);}"
            + "</script></body></html>";
}
