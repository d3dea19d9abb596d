// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): DeviceApi.
package com.obvera.backend;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * A student's devices, identity cards and face photos (device/...). Owner type 1 is a student.
 * Rows of "devices" have kind "device" (a rope by its number or MAC), "card" or "face" (a face
 * registered with the face service: cardNo holds its face token, image the photo).
 */
final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Router r, Backend b) {
        r.get("device/listBindDevice/{type}/{id}", c -> list(c, "device"));
        r.get("device/listBindCard/{type}/{id}", c -> list(c, "card", "face"));
        r.put("device/updateBindDevice/{type}/{id}", c -> {
            JsonObject student = student(c);
            String number = J.str(c.json(), "text").trim();
            if (number.isEmpty()) {
                throw Fail.of("device number missing");
            }
            JsonObject taken = c.store.first("devices", d -> "device".equals(J.str(d, "kind")) && number.equalsIgnoreCase(J.str(d, "number")));
            if (taken != null) {
                throw Fail.of(J.lng(taken, "studentId") == J.lng(student, "id") ? "this device is already bound" : "the device is bound to another student");
            }
            JsonObject model = c.store.first("deviceTypes", t -> true);
            c.store.insert("devices", J.obj("kind", "device", "studentId", J.num(student, "id"), "number", number,
                    "mac", number.contains(":") ? number : "", "name", J.str(model, "name"), "typeId", J.num(model, "id"),
                    "image", J.str(model, "image"), "deviceType", 1, "status", 1, "createDate", Time.nowText()));
            return b.envelope(0, "device bound", null);
        });
        r.put("device/updateBindCard/{type}/{id}", c -> {
            JsonObject student = student(c);
            String cardNo = J.str(c.json(), "cardNo").trim();
            if (cardNo.isEmpty()) {
                throw Fail.of("card number missing");
            }
            if (c.store.first("devices", d -> "card".equals(J.str(d, "kind")) && cardNo.equals(J.str(d, "cardNo"))) != null) {
                throw Fail.of("this card is already bound");
            }
            c.store.insert("devices", J.obj("kind", "card", "studentId", J.num(student, "id"), "cardNo", cardNo, "number", cardNo,
                    "name", "Identity card", "isFace", 0, "status", 1, "deviceType", 2, "createDate", Time.nowText()));
            student.addProperty("cardId", cardNo);
            return b.envelope(0, "card bound", null);
        });
        r.put("device/updateBindFace/{type}/{id}", c -> {
            JsonObject student = student(c);
            JsonObject body = c.json();
            if (J.str(body, "cardNo").isEmpty() || J.str(body, "image").isEmpty()) {
                throw Fail.of("face photo missing");
            }
            c.store.insert("devices", J.obj("kind", "face", "studentId", J.num(student, "id"), "cardNo", J.str(body, "cardNo"),
                    "image", J.str(body, "image"), "name", "Face", "isFace", 1, "status", 1, "deviceType", 3, "createDate", Time.nowText()));
            student.addProperty("faceInfo", J.str(body, "image"));
            return b.envelope(0, "face photo saved", null);
        });
        r.put("device/updateUnBindDevice/{deviceId}", c -> remove(b, c, c.var("deviceId"), "device", "device unbound"));
        r.put("device/updateUnBindCard/{cardId}", c -> remove(b, c, c.var("cardId"), "card", "card unbound"));
        r.delete("device/deleteBindFace/{cardId}", c -> remove(b, c, c.var("cardId"), "face", "face photo deleted"));
    }

    /** The student the path names, when the caller is a parent of it or one of its teachers. */
    private static JsonObject student(Call c) {
        JsonObject s = c.store.need("students", c.var("id"), "student not found");
        return allowed(c, s);
    }

    private static JsonObject allowed(Call c, JsonObject s) {
        boolean parent = c.store.first("bindings", x -> J.lng(x, "userId") == c.userId() && J.lng(x, "studentId") == J.lng(s, "id")) != null;
        boolean teacher = false;
        for (JsonObject t : c.store.where("teachers", t -> J.lng(t, "userId") == c.userId())) {
            teacher |= Model.teacherClassIds(c.store, J.lng(t, "id")).contains(J.lng(s, "classId"));
        }
        if (!parent && !teacher) {
            throw Fail.of("student not found");
        }
        return s;
    }

    private static Object list(Call c, String... kinds) {
        JsonObject s = student(c);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : c.store.where("devices", d -> J.lng(d, "studentId") == J.lng(s, "id"))) {
            for (String kind : kinds) {
                if (kind.equals(J.str(d, "kind"))) {
                    list.add(J.obj("id", J.num(d, "id"), "typeId", J.num(d, "typeId"), "status", J.num(d, "status"),
                            "image", J.str(d, "image"), "number", J.str(d, "number"), "iccid", "", "name", J.str(d, "name"),
                            "imei", "", "isDeleting", 1, "type", 1, "deviceType", J.num(d, "deviceType"), "isFace", J.num(d, "isFace"),
                            "isNull", 0, "connectStatus", 0, "cardNo", J.str(d, "cardNo"), "mac", J.str(d, "mac")));
                }
            }
        }
        return J.array(list);
    }

    private static Object remove(Backend b, Call c, String id, String kind, String msg) {
        JsonObject d = c.store.byId("devices", id);
        if (d == null || !kind.equals(J.str(d, "kind"))) {
            throw Fail.of(kind + " not found");
        }
        JsonObject s = allowed(c, c.store.need("students", J.str(d, "studentId"), "student not found"));
        c.store.delete("devices", J.lng(d, "id"));
        if ("card".equals(kind)) {
            s.addProperty("cardId", "");
        }
        return b.envelope(0, msg, null);
    }
}
