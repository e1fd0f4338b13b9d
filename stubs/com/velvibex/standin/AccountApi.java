// Part of the stand-in for the game's servers (see StandInServer): the account and register endpoints the SDK's
// ApiClientAccount and ApiClientRegister call. Users live in memory keyed by phone number or e-mail, passwords are
// kept as the MD5 the client sends, SMS codes are printed to the log, and a slider captcha is asked for when one
// phone requests codes too often. The setting ACCOUNTS_SETTING adds accounts at the start (e-mail accounts exist only
// this way: the SDK registers by phone).
package com.velvibex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.MD5U;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static com.velvibex.standin.StandInServer.answer;
import static com.velvibex.standin.StandInServer.fail;
import static com.velvibex.standin.StandInServer.log;
import static com.velvibex.standin.StandInServer.ok;

public class AccountApi {

    /**
     * Accounts made at the start (system property, else environment variable STANDIN_ACCOUNTS): comma-separated
     * account:password[:age], the account a phone number or an e-mail; with an age the real name is done.
     */
    public static final String ACCOUNTS_SETTING = "standin.accounts";
    static final int SLIDER_TOLERANCE = 6;
    private static final int SMS_PER_MINUTE = 2;
    private static final long CLOSING_SECONDS = 7 * 24 * 3600;
    private static final String WRONG_LOGIN = "账号或密码错误";

    static class Account {
        long uid;
        String openid, phone = "", email = "", md5Pw = "", pi = "", cancelToken = "";
        int age, isReal;
        long deleteTime;
        boolean closeVerified;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong nextUid = new AtomicLong(100001);
    /** By phone number and by e-mail. */
    private static final Map<String, Account> users = new ConcurrentHashMap<>();
    /** Access tokens and uc_account_tokens. */
    private static final Map<String, Account> tokens = new ConcurrentHashMap<>();
    /** "purpose:phone" → code. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, List<Long>> smsTimes = new ConcurrentHashMap<>();
    /** Puzzle id → {x, y}; phone → its pending puzzle id. */
    private static final Map<String, int[]> puzzles = new ConcurrentHashMap<>();
    private static final Map<String, String> puzzleOfPhone = new ConcurrentHashMap<>();
    private static StandInServer server;

    static void install(StandInServer s) {
        server = s;
        users.clear();
        tokens.clear();
        codes.clear();
        smsTimes.clear();
        puzzles.clear();
        puzzleOfPhone.clear();
        String seed = System.getProperty(ACCOUNTS_SETTING, System.getenv().getOrDefault("STANDIN_ACCOUNTS", ""));
        for (String entry : seed.split(",")) {
            String[] f = entry.trim().split(":");
            if (f.length < 2) continue;
            int age = f.length > 2 ? Integer.parseInt(f[2]) : 0;
            addUser(f[0], MD5U.encrypt(f[1]), age, f.length > 2 ? 1 : 0);
            log("account " + f[0] + (f.length > 2 ? ", age " + age : ", real name not done"));
        }

        s.route("POST", "phone/login", req -> passwordLogin(users.get(req.str("phone_number")), req.str("passwd")));
        s.route("POST", "email/login", req -> passwordLogin(users.get(req.str("email")), req.str("passwd")));
        s.route("POST", "phone/sms_login", req -> {
            if (!takeCode("login", req)) return fail(20002, "验证码错误或已过期");
            return login(create(req.str("phone_number")));
        });
        s.route("POST", "phone/click_login", req -> {
            String key = req.str("key_to_login_token");
            // The key passes only when it is "sim:" followed by an 11-digit number starting with
            // 1, and that number itself becomes the logged-in phone. A real one-key login token
            // from the Aliyun number-auth SDK carries no readable number: the server has to
            // exchange it with that service to learn the phone.
            if (!key.matches("sim:1\\d{10}")) return fail(20003, "一键登录失败，请使用其他方式登录");
            return login(create(key.substring(4)));
        });
        s.route("POST", "account/auto_login", req -> {
            Account a = tokens.get(req.header("Authorization"));
            if (a == null) return tokenInvalid();
            return a.deleteTime > 0 ? closing(a) : ok(user(a, req.header("Authorization")));
        });
        s.route("POST", "account/info", req -> {
            Account a = tokens.get(req.header("Authorization"));
            if (a == null) return tokenInvalid();
            JsonObject u = user(a, req.header("Authorization"));
            u.addProperty("css_token", CsApi.cssToken(a.uid)); // the customer-service token exchange
            return ok(u);
        });
        s.route("POST", "cancel/delete_cancel", req -> {
            Account a = users.values().stream()
                    .filter(u -> !u.cancelToken.isEmpty() && u.cancelToken.equals(req.str("cancel_token")))
                    .findFirst().orElse(null);
            if (a == null) return fail(20004, "注销申请不存在或已撤销");
            a.deleteTime = 0;
            a.cancelToken = "";
            log("closing of " + account(a) + " cancelled");
            return ok(user(a, null));
        });

        s.route("POST", "sms/phone_register", req -> sms(req, "register", true));
        s.route("POST", "sms/phone_change_password", req -> sms(req, "change_password", true));
        s.route("POST", "sms/phone_login", req -> sms(req, "login", true));
        s.route("POST", "sms/phone_delete_verify", req -> sms(req, "delete", false));
        s.route("POST", "phone/register", req -> {
            String phone = req.str("phone_number");
            if (users.containsKey(phone)) return fail(20005, "该手机号已注册");
            if (req.str("passwd").isEmpty()) return fail(20006, "请设置密码");
            if (!takeCode("register", req)) return fail(20002, "验证码错误或已过期");
            create(phone).md5Pw = req.str("passwd");
            return ok(new JsonObject());
        });
        s.route("POST", "phone/change_password", req -> {
            Account a = users.get(req.str("phone_number"));
            if (a == null) return fail(20007, "该手机号未注册");
            if (!takeCode("change_password", req)) return fail(20002, "验证码错误或已过期");
            a.md5Pw = req.str("new_passwd");
            return ok(new JsonObject());
        });
        s.route("POST", "email/change_password", req -> {
            Account a = users.get(req.str("email"));
            if (a == null) return fail(20008, "该邮箱未注册");
            a.md5Pw = req.str("new_passwd");
            log("mail to " + a.email + ": 您的密码已重置");
            return ok(new JsonObject());
        });
        s.route("POST", "phone/set_passwd", req -> {
            Account a = tokens.get(req.header("Authorization"));
            if (a == null) return tokenInvalid();
            a.md5Pw = req.str("new_passwd");
            return ok(new JsonObject());
        });
        s.route("GET", "account/id_types_list", req -> {
            JsonArray types = new JsonArray();
            String[] names = {"中国大陆", "中国香港", "中国台湾", "中国澳门", "日本", "韩国"};
            for (int i = 0; i < names.length; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("id", i + 1);
                t.addProperty("name", names[i]);
                t.addProperty("status", "0");
                t.addProperty("is_overseas", i < 4 ? "0" : "1");
                types.add(t);
            }
            return ok(types);
        });
        s.route("POST", "account/realname", AccountApi::realName);

        s.route("POST", "delete/time_check", req -> {
            Account a = byPhoneOrEmail(req);
            if (a == null) return fail(20009, "账号不存在");
            return a.deleteTime > 0 ? fail(20010, "该账号已在注销中") : ok(new JsonObject());
        });
        s.route("POST", "phone/delete_verify", req -> {
            Account a = users.get(req.str("phone_number"));
            if (a == null) return fail(20007, "该手机号未注册");
            if (!takeCode("delete", req)) return fail(20002, "验证码错误或已过期");
            a.closeVerified = true;
            return ok(new JsonObject());
        });
        s.route("POST", "delete/phone_mail", req -> {
            Account a = users.get(req.str("phone_number"));
            if (a == null || !a.closeVerified) return fail(20011, "请先完成手机号验证");
            if (!req.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(20012, "请输入正确的邮箱");
            return startClosing(a);
        });
        s.route("POST", "email/send_delete_verify_mail", req -> {
            Account a = users.get(req.str("email"));
            if (a == null) return fail(20008, "该邮箱未注册");
            a.closeVerified = true;
            log("mail to " + a.email + ": 注销账号验证邮件");
            return ok(new JsonObject());
        });
        s.route("POST", "delete/mail", req -> {
            Account a = users.get(req.str("email"));
            if (a == null || !a.closeVerified) return fail(10018, "邮箱尚未验证");
            return startClosing(a);
        });
    }

    /** Adds a user with a password (MD5 hex, "" for none); the account is a phone number, or an e-mail if it holds '@'. */
    public static void addUser(String account, String md5Pw, int age, int isReal) {
        Account a = new Account();
        a.uid = nextUid.getAndIncrement();
        a.openid = "u" + a.uid;
        if (account.contains("@")) a.email = account;
        else a.phone = account;
        a.md5Pw = md5Pw;
        a.age = age;
        a.isReal = isReal;
        users.put(account, a);
    }

    /** The last SMS code sent to any phone (what the player reads on the phone), or null. */
    public static volatile String lastSmsCode;

    /** The user an access token (or uc_account_token) belongs to, as the User JSON without a new token; null if unknown. */
    public static JsonObject userByToken(String token) {
        Account a = token == null ? null : tokens.get(token);
        return a == null ? null : user(a, token);
    }

    /** Makes every token issued so far invalid (answered 10004). */
    public static void expireTokens() {
        tokens.clear();
    }

    /** The age of the user with that openid, or -1 if unknown. */
    static int ageByOpenId(String openid) {
        return users.values().stream().filter(a -> a.openid.equals(openid)).mapToInt(a -> a.age).findFirst().orElse(-1);
    }

    /** A puzzle's {x, y}, or null. */
    static int[] puzzle(String id) {
        return puzzles.get(id);
    }

    private static Account create(String phone) {
        if (!users.containsKey(phone)) addUser(phone, "", 0, 0);
        return users.get(phone);
    }

    private static Object passwordLogin(Account a, String md5Pw) {
        if (a == null || a.md5Pw.isEmpty() || !a.md5Pw.equalsIgnoreCase(md5Pw)) return fail(20001, WRONG_LOGIN);
        return login(a);
    }

    private static Object login(Account a) {
        return a.deleteTime > 0 ? closing(a) : ok(user(a, null));
    }

    private static Object closing(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("delete_time", a.deleteTime);
        data.addProperty("cancel_token", a.cancelToken);
        return answer(10011, "该账号正在注销中", data);
    }

    static Object tokenInvalid() {
        return fail(10004, "登录已失效，请重新登录");
    }

    private static Object startClosing(Account a) {
        a.closeVerified = false;
        a.deleteTime = System.currentTimeMillis() / 1000 + CLOSING_SECONDS;
        a.cancelToken = hex(16);
        log("account " + account(a) + " is closing until " + a.deleteTime);
        return ok(new JsonObject());
    }

    private static Account byPhoneOrEmail(StandInServer.Req req) {
        Account a = req.str("phone_number").isEmpty() ? null : users.get(req.str("phone_number"));
        return a != null || req.str("email").isEmpty() ? a : users.get(req.str("email"));
    }

    /** The User JSON; token null issues a new access token. */
    private static JsonObject user(Account a, String token) {
        if (token == null) token = issue(a, Base64.getEncoder().encodeToString(
                ("{\"openid\":\"" + a.openid + "\"}").getBytes(StandardCharsets.UTF_8)) + "." + hex(16));
        JsonObject u = new JsonObject();
        u.addProperty("access_token", token);
        u.addProperty("uc_account_token", issue(a, "uc." + hex(16)));
        u.addProperty("uid", a.uid);
        u.addProperty("phone_number", a.phone);
        u.addProperty("email", a.email);
        u.addProperty("age", a.age);
        u.addProperty("is_real", a.isReal);
        u.addProperty("is_adult", a.isReal == 1 && a.age >= 18 ? 1 : 0);
        u.addProperty("is_guest", 0);
        u.addProperty("is_activation", 1);
        u.addProperty("unfreeze_time", 0);
        u.addProperty("pi", a.pi);
        u.addProperty("delete_time", a.deleteTime);
        u.addProperty("cancel_token", a.cancelToken);
        u.addProperty("is_need_set_passwd", a.md5Pw.isEmpty());
        return u;
    }

    private static String issue(Account a, String token) {
        tokens.put(token, a);
        return token;
    }

    private static String account(Account a) {
        return a.phone.isEmpty() ? a.email : a.phone;
    }

    private static Object sms(StandInServer.Req req, String purpose, boolean slider) {
        String phone = req.str("phone_number");
        if (!phone.matches("1\\d{10}")) return fail(20013, "请输入正确的手机号");
        if (purpose.equals("register") && users.containsKey(phone)) return fail(20005, "该手机号已注册");
        if ((purpose.equals("change_password") || purpose.equals("delete")) && !users.containsKey(phone)) {
            return fail(20007, "该手机号未注册");
        }
        if (slider) {
            String pending = puzzleOfPhone.remove(phone);
            int[] p = pending == null ? null : puzzles.remove(pending);
            if (p != null && req.body.has("x")) {
                if (Math.abs(req.body.get("x").getAsInt() - p[0]) > SLIDER_TOLERANCE) return newPuzzle(phone, "验证失败，请重试");
                smsTimes.remove(phone);
            } else {
                long now = System.currentTimeMillis();
                List<Long> times = smsTimes.computeIfAbsent(phone, k -> new ArrayList<>());
                times.removeIf(t -> now - t > 60_000);
                times.add(now);
                if (p != null || times.size() > SMS_PER_MINUTE) return newPuzzle(phone, "请完成安全验证");
            }
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(purpose + ":" + phone, code);
        lastSmsCode = code;
        log("sms code for " + phone + ": " + code);
        return ok(new JsonObject());
    }

    private static boolean takeCode(String purpose, StandInServer.Req req) {
        String key = purpose + ":" + req.str("phone_number");
        return !req.str("verify_code").isEmpty() && codes.remove(key, req.str("verify_code"));
    }

    /** Answers 21010 with a new slider puzzle: the gap's x is random, the page shows the piece at y. */
    private static Object newPuzzle(String phone, String msg) {
        String id = hex(8);
        int[] p = {60 + RANDOM.nextInt(180), 10 + RANDOM.nextInt(80)};
        puzzles.put(id, p);
        puzzleOfPhone.put(phone, id);
        JsonObject data = new JsonObject();
        data.addProperty("graphic", server.url() + "captcha/" + id + "_g.png");
        data.addProperty("slider", server.url() + "captcha/" + id + "_s.png");
        data.addProperty("y", p[1]);
        return answer(21010, msg, data);
    }

    private static Object realName(StandInServer.Req req) {
        Account a = tokens.get(req.header("Authorization"));
        if (a == null) return tokenInvalid();
        if (!req.str("name").matches("[\\u4e00-\\u9fa5·]{2,20}")) return fail(20014, "请输入正确的姓名");
        if (!req.body.has("id_type") || req.body.get("id_type").getAsInt() != 1) return fail(20015, "暂不支持该证件类型");
        LocalDate birth = birthDate(req.str("id_cards").toUpperCase());
        if (birth == null) return fail(20016, "身份证号码有误，请重新输入");
        a.age = Period.between(birth, LocalDate.now()).getYears();
        a.isReal = 1;
        a.pi = String.format("pi%08x%08x", req.str("id_cards").toUpperCase().hashCode(), a.uid);
        log("real name of " + account(a) + ": age " + a.age);
        return ok(user(a, null));
    }

    /** The birth date of a mainland ID number (18 characters, check digit per GB 11643), or null if invalid. */
    private static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return null;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
