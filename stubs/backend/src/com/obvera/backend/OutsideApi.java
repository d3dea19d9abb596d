// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): OutsideApi.
package com.obvera.backend;

import com.google.gson.JsonObject;
import java.util.UUID;

/**
 * The outside hosts the app names, reached here through their settings with their paths kept: the
 * version check (BaseApi others/version/android/{code}, under /OmniTeamApi/ on its own host) and
 * the Baidu face service (oauth/2.0/token, rest/2.0/face/v3/faceset/...), which answers in its own
 * form, not in the envelope.
 */
final class OutsideApi {
    private OutsideApi() {
    }

    static void register(Router r, Backend b) {
        r.open("GET", "others/version/android/{code}", c -> {
            long current = Store.parseId(c.var("code"));
            String pkg = c.q("packageName");
            JsonObject latest = null;
            for (JsonObject v : c.store.all("versions")) {
                if ((pkg.isEmpty() || J.str(v, "packageName").equals(pkg)) && (latest == null || J.num(v, "versionCode") > J.num(latest, "versionCode"))) {
                    latest = v;
                }
            }
            if (latest == null || J.num(latest, "versionCode") <= current) {
                return b.envelope(202, "already the latest version", null);
            }
            JsonObject data = J.obj("appId", J.num(latest, "appId"), "appName", J.str(latest, "appName"),
                    "content", J.str(latest, "content"), "date", J.lng(latest, "date"), "id", J.num(latest, "id"),
                    "required", J.num(latest, "required"),
                    "url", J.str(latest, "url").startsWith("http") ? J.str(latest, "url") : c.base() + J.str(latest, "url"), "versionCode", J.num(latest, "versionCode"),
                    "versionName", J.str(latest, "versionName"));
            return b.envelope(200, "a new version is available", data);
        });

        r.open("GET", "oauth/2.0/token", c -> {
            // Any non-empty client_id and client_secret get a token here, unlike Baidu's token
            // service, which answers invalid_client unless the pair belongs to a registered
            // application.
            if (!"client_credentials".equals(c.q("grant_type")) || c.q("client_id").isEmpty() || c.q("client_secret").isEmpty()) {
                return Reply.json(J.obj("error", "invalid_client", "error_description", "unknown client id").toString());
            }
            String token = "24." + Crypto.md5(c.q("client_id") + UUID.randomUUID()) + "." + Time.now();
            c.store.insert("faceTokens", J.obj("token", token, "expires", Time.now() + 2592000));
            return Reply.json(J.obj("access_token", token, "expires_in", 2592000, "refresh_token", "25." + Crypto.md5(token),
                    "scope", "public brain_all_scope", "session_key", Crypto.md5("session" + token), "session_secret", Crypto.md5("secret" + token)).toString());
        });
        r.open("POST", "rest/2.0/face/v3/faceset/user/add", c -> {
            if (!validToken(c)) {
                return faceAnswer(110, "Access token invalid or no longer valid", null);
            }
            JsonObject body = c.json();
            if (J.str(body, "image").isEmpty()) {
                return faceAnswer(222200, "request body should be json format", null);
            }
            if (J.str(body, "group_id").isEmpty() || J.str(body, "user_id").isEmpty()) {
                return faceAnswer(222002, "param[group_id] or param[user_id] format error", null);
            }
            String faceToken = Crypto.md5(J.str(body, "image") + J.str(body, "user_id") + UUID.randomUUID());
            c.store.insert("faces", J.obj("group_id", J.str(body, "group_id"), "user_id", J.str(body, "user_id"),
                    "face_token", faceToken, "image", J.str(body, "image")));
            // The image is stored as sent, with no face detection, and the location is fixed at
            // zeros, unlike Baidu, which finds the face in the image, reports its real location
            // and refuses an image that holds no face.
            return faceAnswer(0, "SUCCESS", J.obj("face_token", faceToken,
                    "location", J.obj("left", 0, "top", 0, "width", 0, "height", 0, "rotation", 0)));
        });
        r.open("POST", "rest/2.0/face/v3/faceset/face/delete", c -> {
            if (!validToken(c)) {
                return faceAnswer(110, "Access token invalid or no longer valid", null);
            }
            JsonObject body = c.json();
            boolean removed = c.store.all("faces").removeIf(f -> J.str(f, "face_token").equals(J.str(body, "face_token"))
                    && J.str(f, "user_id").equals(J.str(body, "user_id")) && J.str(f, "group_id").equals(J.str(body, "group_id")));
            return removed ? faceAnswer(0, "SUCCESS", null) : faceAnswer(223106, "face is not exist", null);
        });
    }

    private static boolean validToken(Call c) {
        String token = c.q("access_token");
        return c.store.first("faceTokens", t -> J.str(t, "token").equals(token) && J.lng(t, "expires") > Time.now()) != null;
    }

    private static Reply faceAnswer(int errorCode, String errorMsg, JsonObject result) {
        JsonObject o = J.obj("error_code", errorCode, "error_msg", errorMsg, "log_id", Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000_000L),
                "timestamp", Time.now(), "cached", 0);
        o.add("result", result == null ? com.google.gson.JsonNull.INSTANCE : result);
        return Reply.json(new com.google.gson.GsonBuilder().serializeNulls().create().toJson(o));
    }

}
