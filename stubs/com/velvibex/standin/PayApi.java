// Part of the stand-in for the game's servers (see StandInServer): the pay endpoints the SDK's ApiClientPay calls.
// A billing stand-in: it makes real orders from the requests and applies the minors' purchase limits, but no
// payment channel exists here, so it answers every order unpaid; only markPaid (a test or the host) pays one.
package com.velvibex.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static com.velvibex.standin.StandInServer.fail;
import static com.velvibex.standin.StandInServer.log;
import static com.velvibex.standin.StandInServer.ok;

public class PayApi {

    static class Order {
        String id, openid, channel, productId, subject;
        long amount, created = System.currentTimeMillis(), paidAt;
        volatile boolean paid;
        volatile int clientStatus;
    }

    private static final AtomicLong nextOrder = new AtomicLong(1);
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** "openid:request_id" → order id, so a repeated request gets the same order. */
    private static final Map<String, String> requests = new ConcurrentHashMap<>();
    private static volatile String lastOrderId;

    static void install(StandInServer server) {
        orders.clear();
        requests.clear();
        lastOrderId = null;
        server.route("GET", "configs", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("alipay_sandbox", 0);
            data.addProperty("weixin_sandbox", 0);
            return ok(data);
        });
        for (String channel : new String[]{"alipay", "weixin", "douyin"}) {
            server.route("POST", channel + "/create_order", req -> create(req, channel, false));
        }
        for (String channel : new String[]{"alipay", "weixin"}) {
            server.route("POST", channel + "/create_order_qr", req -> create(req, channel, true));
            server.route("POST", channel + "/order_confirm", req -> {
                JsonObject user = AccountApi.userByToken(req.header("Authorization"));
                if (user == null) return AccountApi.tokenInvalid();
                Order o = orders.get(req.str("order_id"));
                if (o == null || !o.openid.equals(openid(user)) || !o.channel.equals(channel)) return fail(30002, "订单不存在");
                o.clientStatus = req.body.has("order_status") ? req.body.get("order_status").getAsInt() : 0;
                log("order " + o.id + " reported " + (o.clientStatus == 1 ? "paid" : "not paid") + " by the client; paid: " + o.paid);
                return ok("");
            });
        }
        server.route("POST", "order/qr_confirm", req -> {
            JsonObject user = AccountApi.userByToken(req.header("Authorization"));
            if (user == null) return AccountApi.tokenInvalid();
            Order o = orders.get(req.str("order_id"));
            if (o == null || !o.openid.equals(openid(user))) return fail(30002, "订单不存在");
            return ok(o.paid ? 1 : 0);
        });
    }

    /** Marks an order paid (as the channel's notice would); false if there is no such order. */
    public static boolean markPaid(String orderId) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null) return false;
        if (!o.paid) o.paidAt = System.currentTimeMillis();
        o.paid = true;
        log("order " + orderId + " paid");
        return true;
    }

    /** Adds a paid order of that user (a purchase made earlier this month, for the monthly limit). */
    public static void addPaidOrder(String openid, long amount) {
        Order o = new Order();
        o.id = "earlier" + nextOrder.getAndIncrement();
        o.openid = openid;
        o.amount = amount;
        orders.put(o.id, o);
        markPaid(o.id);
    }

    /** The id of the last order created, or null. */
    public static String lastOrderId() {
        return lastOrderId;
    }

    private static Object create(StandInServer.Req req, String channel, boolean qr) throws Exception {
        JsonObject user = AccountApi.userByToken(req.header("Authorization"));
        if (user == null) return AccountApi.tokenInvalid();
        String openid = openid(user);
        long amount = req.body.has("amount") ? req.body.get("amount").getAsLong() : 0;
        if (amount <= 0 || req.str("product_id").isEmpty() || req.str("subject").isEmpty()) return fail(30001, "订单参数错误");
        if (!"CNY".equals(req.str("monetary_unit"))) return fail(30001, "不支持的币种");

        JsonObject data = new JsonObject();
        JsonObject limit = limit(user, openid, amount);
        data.add("limit", limit);
        if (limit != null) return ok(data);

        String key = openid + ":" + req.str("request_id");
        Order o = req.str("request_id").isEmpty() ? null : orders.get(requests.getOrDefault(key, ""));
        if (o == null) {
            o = new Order();
            o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", nextOrder.getAndIncrement());
            o.openid = openid;
            o.channel = channel;
            o.amount = amount;
            o.productId = req.str("product_id");
            o.subject = req.str("subject");
            orders.put(o.id, o);
            if (!req.str("request_id").isEmpty()) requests.put(key, o.id);
            lastOrderId = o.id;
            log("order " + o.id + " created: " + channel + (qr ? " qr " : " ") + amount + " fen, " + o.productId + ", user " + openid);
        }
        data.addProperty("order_id", o.id);
        data.addProperty("param", qr ? "standin-pay:" + channel + ":" + o.id : channel.equals("alipay") ? aliOrderInfo(o) : wxParam(o));
        return ok(data);
    }

    /** Null when the user may buy this; else the refusal: under 8, over the single or the monthly limit. */
    private static JsonObject limit(JsonObject user, String openid, long amount) {
        int age = user.get("age").getAsInt();
        if (user.get("is_adult").getAsInt() == 1 || age >= 18) return null;
        int status = age < 8 ? 1 : 0;
        long single = age < 16 ? 5000 : 10000, month = age < 16 ? 20000 : 40000;
        YearMonth now = YearMonth.now();
        long already = orders.values().stream().filter(o -> o.paid && o.openid.equals(openid)
                && YearMonth.from(new Date(o.paidAt).toInstant().atZone(ZoneId.systemDefault())).equals(now))
                .mapToLong(o -> o.amount).sum();
        if (status == 0 && amount <= single && already + amount <= month) return null;
        JsonObject limit = new JsonObject();
        limit.addProperty("status", status);
        limit.addProperty("already_purchase", already);
        limit.addProperty("month_limit", month);
        // The client reads a positive single_limit as "over the single limit", so it is 0 for a monthly refusal.
        limit.addProperty("single_limit", status == 0 && amount <= single ? 0 : single);
        return limit;
    }

    private static String aliOrderInfo(Order o) throws Exception {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", o.id);
        biz.addProperty("total_amount", String.format("%d.%02d", o.amount / 100, o.amount % 100));
        biz.addProperty("subject", o.subject);
        biz.addProperty("body", o.productId);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        String content = "app_id=standin&biz_content=" + enc(biz.toString()) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.created))) + "&version=1.0";
        // The sign here is a bare SHA-256 digest of the string, Base64-encoded, with no key.
        // Alipay's sign_type RSA2 means an RSA signature over SHA-256 made with the merchant's
        // private key, so this value is not a valid Alipay signature.
        return content + "&sign=" + enc(Base64.getEncoder().encodeToString(digest("SHA-256", content)));
    }

    private static String wxParam(Order o) throws Exception {
        // WeChat's app-pay parameters also carry appid, partnerid and package=Sign=WXPay, and its
        // MD5 sign covers all of them plus the merchant's API key. This stub builds only prepayid,
        // noncestr and timestamp and hashes them without any key.
        String content = "prepayid=wx" + o.id + "&noncestr=" + UUID.randomUUID().toString().replace("-", "")
                + "&timestamp=" + o.created / 1000;
        StringBuilder sign = new StringBuilder();
        for (byte b : digest("MD5", content)) sign.append(String.format("%02X", b));
        return content + "&sign=" + sign;
    }

    private static String openid(JsonObject user) {
        String token = user.get("access_token").getAsString();
        String json = new String(Base64.getDecoder().decode(token.substring(0, token.indexOf('.'))), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().get("openid").getAsString();
    }

    private static byte[] digest(String algorithm, String text) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
