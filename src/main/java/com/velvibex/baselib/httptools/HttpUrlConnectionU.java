/*
 * Runs GET and JSON POST requests on a shared pool of background daemon threads and hands each
 * result to the OnResponse callback on the main thread. Every public entry point funnels into
 * request. It opens the connection, writes a body only when one is given, then reads either the
 * success stream or the error stream. The callback gets one call per request: onResponse on 200,
 * onFailure with the status code otherwise, or onFailure with -1 when anything throws. A null
 * callback means the result is dropped.
 */
package com.velvibex.baselib.httptools;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于 HttpURLConnection 的简单网络请求：请求在子线程执行，结果回调到主线程
 * HTTP 200 回调 onResponse(body)；其他状态码回调 onFailure(code, 错误信息)；异常回调 onFailure(-1, e.toString())
 */
public class HttpUrlConnectionU {

    /**
     * Connect and read limits in milliseconds, used by get and by the shorter postJson overloads;
     * only the longest postJson lets callers override them.
     */
    private static final int CONNECT_TIME_OUT_MS = 10000;
    private static final int READ_TIME_OUT_MS = 30000;

    /* Daemon threads, so pending requests never keep the process alive. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mts_http");
        thread.setDaemon(true);
        return thread;
    });

    public static void get(String url, OnResponse<String> onResponse) {
        get(url, null, null, onResponse);
    }

    /**
     * @param params  不使用（调用方均传 null）
     * @param headers 请求头，可为 null
     */
    public static void get(String url, Map<String, String> params, Map<String, String> headers, OnResponse<String> onResponse) {
        // A null body tells request to send no body and no Content-Type header.
        request("GET", url, null, headers, CONNECT_TIME_OUT_MS, READ_TIME_OUT_MS, onResponse);
    }

    public static void postJson(String url, String json, OnResponse<String> onResponse) {
        postJson(url, json, null, onResponse);
    }

    public static void postJson(String url, String json, Map<String, String> headers, OnResponse<String> onResponse) {
        postJson(url, json, headers, CONNECT_TIME_OUT_MS, READ_TIME_OUT_MS, onResponse);
    }

    public static void postJson(String url, String json, Map<String, String> headers, int connectTimeoutMs, int readTimeoutMs, OnResponse<String> onResponse) {
        // A null json becomes an empty string, so the POST still sets output mode and sends a
        // zero-length JSON body.
        request("POST", url, json == null ? "" : json, headers, connectTimeoutMs, readTimeoutMs, onResponse);
    }

    /*——————————————————————————————————————————————————private————————————————————————————————————————————————************/

    /**
     * body 为 null 时不写请求体（GET）
     */
    private static void request(final String method, final String url, final String body, final Map<String, String> headers,
                                final int connectTimeoutMs, final int readTimeoutMs, final OnResponse<String> onResponse) {
        // A cached pool reuses idle threads and creates new ones without limit, so concurrent
        // requests never wait for each other.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(connectTimeoutMs);
                    connection.setReadTimeout(readTimeoutMs);
                    connection.setUseCaches(false);
                    // Content-Type is set before the caller's headers, so a header map can
                    // override it.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    }
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            // A null name or value would make the connection throw, so such a
                            // header is left out.
                            if (entry.getKey() != null && entry.getValue() != null) {
                                connection.setRequestProperty(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    if (body != null) {
                        // Closing the output stream finishes the request body before the response
                        // is read.
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // Only exactly 200 counts as success; other 2xx codes, such as 201 or 204, go
                    // to onFailure.
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        deliverResponse(onResponse, readString(connection.getInputStream()));
                    } else {
                        // The error body is the more useful message; the status text is the
                        // fallback when the body is empty.
                        String errMsg = readString(connection.getErrorStream());
                        // getErrorStream can return null, which readString turns into an empty
                        // string, so this fallback also covers responses with no body at all.
                        if (errMsg.isEmpty()) {
                            errMsg = connection.getResponseMessage();
                        }
                        deliverFailure(onResponse, code, errMsg);
                    }
                } catch (Exception e) {
                    // Covers malformed URLs, timeouts, connection failures and read errors alike,
                    // and sends their text as the message.
                    deliverFailure(onResponse, -1, e.toString());
                } finally {
                    if (connection != null) {
                        // Disconnect runs on every path, including failures, and releases the
                        // connection.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8. A null stream yields an empty
     * string, and a non-null stream is always closed.
     */
    private static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void deliverResponse(final OnResponse<String> onResponse, final String res) {
        if (onResponse == null) {
            return;
        }
        // Posting to the main looper makes the callback run on the UI thread instead of the worker
        // thread that did the network work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onResponse.onResponse(res);
            }
        });
    }

    private static void deliverFailure(final OnResponse<String> onResponse, final int code, final String errMsg) {
        if (onResponse == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onResponse.onFailure(code, errMsg);
            }
        });
    }
}
