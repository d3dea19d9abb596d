// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Call.
package com.obvera.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request as the handlers see it: path values, query, headers, body and the caller's session. */
final class Call {
    final String method;
    final String path;
    final Map<String, String> vars = new HashMap<>();
    final Map<String, String> query;
    final Headers headers;
    final byte[] body;
    final Backend backend;
    final Store store;
    /** Set by the dispatcher for routes that need a signed-in caller. */
    Sessions.Session session;
    private JsonObject json;

    Call(Backend backend, String method, String path, String rawQuery, Headers headers, byte[] body) {
        this.backend = backend;
        this.store = backend.store;
        this.method = method;
        this.path = path;
        this.query = parseForm(rawQuery);
        this.headers = headers;
        this.body = body;
    }

    String var(String name) {
        String v = vars.get(name);
        return v == null ? "" : v;
    }

    int intVar(String name) {
        return (int) Store.parseId(var(name));
    }

    String q(String name) {
        String v = query.get(name);
        return v == null ? "" : v;
    }

    String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body; an empty or non-object body reads as {}. */
    JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            String text = text().trim();
            if (!text.isEmpty()) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    // Retrofit's scalar converter may send the JSON text itself as a JSON string
                    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                        e = JsonParser.parseString(e.getAsString());
                    }
                    if (e.isJsonObject()) {
                        json = e.getAsJsonObject();
                    }
                } catch (RuntimeException ignored) {
                    // not JSON: stays {}
                }
            }
        }
        return json;
    }

    /** A form-encoded body (application/x-www-form-urlencoded). */
    Map<String, String> form() {
        return parseForm(text());
    }

    /** The signed-in user's row. */
    JsonObject user() {
        JsonObject user = store.byId("users", session.userId);
        if (user == null) {
            throw new Fail(-101, "account not found");
        }
        return user;
    }

    long userId() {
        return session.userId;
    }

    /** The address the caller used to reach this server, for links in answers ("http://host:port/"). */
    String base() {
        String host = header("Host");
        return "http://" + (host.isEmpty() ? "127.0.0.1:" + backend.port() : host) + "/";
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
