/*
 * Computes MD5 hex digests and builds request signatures from them. simpleSign signs
 * caller-supplied pairs plus the current time, then writes time and sign into the JSON.
 * sortJOParamsAndMD5Sign signs every top-level field of a JSON object, with an optional key. Both
 * sort by key in natural String order, so the same inputs always give the same digest.
 */
package com.velvibex.baselib.utils;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * MD5 与参数签名工具
 */
public class MD5U {

    /**
     * 字符串的 MD5，32 位小写十六进制（null 按 "" 计算）
     */
    public static String encrypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits from its high and low nibbles, so
                // 0x0A gives 0a and the result is always 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 给请求体加上签名字段 time（秒）和 sign，返回同一个对象
     * sign = md5( kv 按 key 排序后的 "k=v&" 串 + "time=" + time )
     */
    public static JsonObject simpleSign(JsonObject json, Map<String, String> kv, Context context) {
        long time = System.currentTimeMillis() / 1000;
        StringBuilder builder = new StringBuilder();
        if (kv != null) {
            // TreeMap sorts the keys, so {b=2, a=1} signs as a=1&b=2&time=<seconds>; a null key
            // would throw here.
            for (Map.Entry<String, String> entry : new TreeMap<>(kv).entrySet()) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        builder.append("time=").append(time);
        json.addProperty("time", time);
        json.addProperty("sign", encrypt(builder.toString()));
        return json;
    }

    /**
     * 对 jo 的全部参数按 key 排序，拼成 "k=v&k=v"，key 不为空时再拼上 "&key=" + key，然后取 MD5
     * openid 本身已在 jo 的参数中参与签名
     */
    public static String sortJOParamsAndMD5Sign(JsonObject jo, String openid, String key) {
        StringBuilder builder = new StringBuilder();
        // Key order follows String.compareTo, which puts uppercase letters before lowercase ones.
        for (String name : new TreeSet<>(jo.keySet())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            JsonElement value = jo.get(name);
            // Primitives are written without JSON quotes, so "abc" signs as abc.
            builder.append(name).append('=')
                    .append(value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        if (key != null) {
            builder.append("&key=").append(key);
        }
        return encrypt(builder.toString());
    }
}
