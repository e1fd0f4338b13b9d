// Stand-in for the game's SDK servers (config, account, register, pay, heartbeat, customer service, OSS):
// the real servers can't be had here. Plain JDK HttpServer on loopback, all state in memory, every answer
// computed from the request; no signature is checked. Each area adds its routes from its own *Api class.
package com.velvibex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** The setting that gives the port (system property, else environment variable); 0 takes a free one. */
    public static final String PORT_SETTING = "standin.port";

    public interface Route {
        /** Returns the whole answer: a JsonElement is sent as JSON, a String as HTML, a byte[] as is. */
        Object handle(Req req) throws Exception;
    }

    public static class Req {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] raw;
        public JsonObject body = new JsonObject();

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public String header(String name) {
            String v = headers.get(name.toLowerCase());
            return v == null ? "" : v;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts the server with every area's routes, on the port of the setting. */
    public static StandInServer start() throws IOException {
        String port = System.getProperty(PORT_SETTING, System.getenv().getOrDefault("STANDIN_PORT", "0"));
        StandInServer server = new StandInServer(Integer.parseInt(port));
        ConfigApi.install(server);
        AccountApi.install(server);
        CsApi.install(server);
        OssApi.install(server);
        PayApi.install(server);
        server.http.start();
        log("listening on " + server.url());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL, ending with '/'. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Adds a route for "METHOD path" (path without its leading '/'); a path ending in '*' takes its prefix. */
    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    public static JsonObject ok(Object data) {
        return answer(0, "ok", data);
    }

    public static JsonObject fail(int code, String msg) {
        // no data at all: Gson turns a JSON null into JsonNull, which a JsonObject-typed data can't take
        JsonObject jo = answer(code, msg, null);
        jo.remove("data");
        return jo;
    }

    public static JsonObject answer(int code, String msg, Object data) {
        JsonObject jo = new JsonObject();
        jo.addProperty("code", code);
        jo.addProperty("msg", msg);
        if (data instanceof JsonElement) {
            jo.add("data", (JsonElement) data);
        } else if (data instanceof Number) {
            jo.addProperty("data", (Number) data);
        } else if (data != null) {
            jo.addProperty("data", data.toString());
        } else {
            jo.add("data", JsonNull.INSTANCE);
        }
        return jo;
    }

    public static void log(String msg) {
        System.out.println("[server] " + msg);
    }

    private Route find(String method, String path) {
        Route route = routes.get(method + " " + path);
        if (route != null) return route;
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath().substring(1);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) req.query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
            req.raw = ex.getRequestBody().readAllBytes();
            String text = new String(req.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) req.body = JsonParser.parseString(text).getAsJsonObject();
            Route route = find(req.method, req.path);
            if (route == null) {
                log(req.method + " /" + req.path + " -> 404");
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Object out = route.handle(req);
            log(req.method + " /" + req.path + " " + (text.startsWith("{") ? text : req.raw.length + " bytes") + " -> " + (out instanceof JsonElement ? out : "page"));
            if (out instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) out);
            } else if (out instanceof String) {
                send(ex, 200, "text/html;charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error " + e);
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
