// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Backend.
package com.obvera.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's state and request handling: the routes of every area, the store, the sessions and
 * the verification codes sent. Answers go in the envelope the app's callbacks read:
 * {"code", "msg", "data", "timeStamp"}; code >= 0 is success.
 */
final class Backend {
    /** A client clock this far behind ours gets 106: the app takes timeStamp from it and replays. */
    static final long CLOCK_SLACK = 300;

    final Store store;
    final Sessions sessions = new Sessions();
    final Router router = new Router();
    /** Verification codes sent, by account (phone or e-mail as typed). */
    final Map<String, String> codes = new HashMap<>();
    final Gson gson = new GsonBuilder().serializeNulls().create();
    private int port;

    Backend(Store store) {
        this.store = store;
        AccountApi.register(router, this);
        SchoolApi.register(router, this);
        SportApi.register(router, this);
        InfoApi.register(router, this);
        PlanApi.register(router, this);
        ActivityApi.register(router, this);
        ExpertApi.register(router, this);
        WalletApi.register(router, this);
        MessageApi.register(router, this);
        DeviceApi.register(router, this);
        StoreApi.register(router, this);
        OutsideApi.register(router, this);
        FilesApi.register(router, this);
        Pages.register(router, this);
    }

    int port() {
        return port;
    }

    void setPort(int port) {
        this.port = port;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            // the raw request path (URI would read "//api/..." as a host), repeated slashes as one
            String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            // the version check keeps its own host's path prefix (README: obvera.version.server)
            if (path.startsWith("OmniTeamApi/")) {
                path = path.substring("OmniTeamApi/".length());
            }
            String method = ex.getRequestMethod().toUpperCase();
            Call call = new Call(this, method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            Object result;
            synchronized (store) {
                result = answer(call);
            }
            send(ex, result instanceof Reply ? (Reply) result : envelope(0, "success", result));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, Reply.status(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Object answer(Call call) throws Exception {
        Router.Route route = router.find(call.method, call.path, call);
        if (route == null) {
            return FilesApi.object(call);
        }
        try {
            if (!route.open) {
                Reply refused = authenticate(call);
                if (refused != null) {
                    return refused;
                }
            }
            return route.handler.handle(call);
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null);
        }
    }

    /** Reads the token header; null when the caller may go on, else the answer that stops it. */
    private Reply authenticate(Call call) {
        String plain = Crypto.decrypt(call.header("token"), Crypto.HEADER_KEY);
        int comma = plain == null ? -1 : plain.lastIndexOf(',');
        if (comma <= 0) {
            return envelope(-100, "not signed in", null);
        }
        Sessions.Session session = sessions.get(plain.substring(0, comma));
        if (session == null) {
            return envelope(-100, "sign-in is no longer valid", null);
        }
        if (session.replaced) {
            return envelope(-104, "signed in on another device", null);
        }
        if (store.byId("users", session.userId) == null || J.bool(store.byId("users", session.userId), "cancelled")) {
            return envelope(-101, "account closed", null);
        }
        call.session = session;
        if (call.path.equals("login/refreshLoginToken")) {
            return null;
        }
        if (sessions.expired(session)) {
            return envelope(105, "token expired", null);
        }
        long sent = Store.parseId(plain.substring(comma + 1));
        if (sent < Time.now() - CLOCK_SLACK) {
            return envelope(106, "clock behind, replay", null);
        }
        return null;
    }

    Reply envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg == null ? "" : msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        o.addProperty("timeStamp", Time.now());
        return Reply.json(gson.toJson(o));
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head || reply.body.length == 0) {
            if (head) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            }
            ex.sendResponseHeaders(reply.status, -1);
            return;
        }
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends a verification code: kept for the account and printed, as the SMS or mail would carry it. */
    String sendCode(String account) {
        String code = String.format("%06d", new java.util.Random().nextInt(1_000_000));
        codes.put(account, code);
        System.out.println("[backend] verification code for " + account + ": " + code);
        return code;
    }

    /** Checks a code sent to the account (login/open/checkCode keeps it for the next step). */
    void checkCode(String account, String code) {
        String sent = codes.get(account);
        if (sent == null || !sent.equals(code)) {
            throw Fail.of("wrong verification code");
        }
    }

    /** Checks and uses up a code sent to the account. */
    void useCode(String account, String code) {
        checkCode(account, code);
        codes.remove(account);
    }
}
