// Part of the stand-in for the game's servers (see StandInServer): the Aliyun OSS side of the customer-service
// uploads. It hands out STS credentials (the client's OSSFederationCredentialProvider GETs them with the cs
// uid/token headers), takes the OSS SDK's PutObject requests, and serves the stored objects back under oss_url.
// With the endpoint http://127.0.0.1:PORT the SDK uses path style, PUT /<bucket>/<dir>/<name>. Signatures are not
// checked, the security token is.
package com.velvibex.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.velvibex.standin.StandInServer.fail;
import static com.velvibex.standin.StandInServer.log;
import static com.velvibex.standin.StandInServer.ok;

public class OssApi {

    /** The bucket is "oss", so a path-style object URL is server.url() + "oss/" + key, i.e. oss_url + key. */
    static final String BUCKET = "oss", DIR = "css/sdk";
    static final String STS_PATH = "cs/upload/sts", CALLBACK_PATH = "cs/upload/callback";

    /** Object key (e.g. "css/sdk/<name>") → bytes; security token → expiry in ms. */
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static final Map<String, Long> securityTokens = new ConcurrentHashMap<>();

    static void install(StandInServer s) {
        objects.clear();
        securityTokens.clear();
        s.route("GET", STS_PATH, OssApi::sts);
        s.route("PUT", BUCKET + "/*", req -> put(req, req.path.substring(BUCKET.length() + 1)));
        s.route("GET", BUCKET + "/*", req -> {
            byte[] data = objects.get(req.path.substring(BUCKET.length() + 1));
            // A missing key makes this stub throw, whereas OSS itself answers 404 with a NoSuchKey
            // error.
            if (data == null) throw new IllegalArgumentException("NoSuchKey: " + req.path);
            return data;
        });
    }

    /** Temporary credentials for a user with a valid css_token, valid for one hour. */
    private static Object sts(StandInServer.Req req) {
        long uid = CsApi.uidOf(req);
        if (uid < 0) return fail(10004, "客服登录已失效，请重新进入客服");
        Instant expiry = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
        String token = "sts." + UUID.randomUUID().toString().replace("-", "");
        securityTokens.put(token, expiry.toEpochMilli());
        JsonObject d = new JsonObject();
        d.addProperty("AccessKeyId", "STS.stand-in." + uid);
        d.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        d.addProperty("SecurityToken", token);
        d.addProperty("Expiration", expiry.toString());
        return ok(d);
    }

    /**
     * PutObject: stores the body under the key. With an x-oss-callback header OSS would POST the callback body to
     * the callback URL and answer with what that returns; the stand-in fills the variables and answers directly.
     */
    private static Object put(StandInServer.Req req, String key) {
        Long expiry = securityTokens.get(req.header("x-oss-security-token"));
        if (expiry == null || expiry < System.currentTimeMillis() || !req.header("Authorization").startsWith("OSS")) {
            throw new SecurityException("AccessDenied: no valid STS security token for PUT " + key);
        }
        objects.put(key, req.raw);
        log("oss stored " + key + " (" + req.raw.length + " bytes)");
        String callback = req.header("x-oss-callback");
        if (callback.isEmpty()) return new byte[0];
        JsonObject param = JsonParser.parseString(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // Only callbackBody is read; callbackUrl is ignored. Of the OSS system variables, only
        // ${object}, ${mimeType} and ${size} are filled below, so ${bucket}, ${etag} and
        // ${imageInfo.*}, which OSS would fill, stay as written.
        String body = param.has("callbackBody") ? param.get("callbackBody").getAsString() : "";
        return callback(body.replace("${object}", key).replace("${mimeType}", req.header("Content-Type"))
                .replace("${size}", String.valueOf(req.raw.length)));
    }

    private static JsonObject callback(String body) {
        log("oss upload callback: " + body);
        JsonObject out = new JsonObject();
        out.addProperty("Status", "OK");
        return out;
    }
}
