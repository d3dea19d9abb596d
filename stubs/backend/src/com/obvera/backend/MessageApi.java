// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): MessageApi.
package com.obvera.backend;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The caller's messages (information/messageApi/...): the list by read state (1 unread, 2 read,
 * 3 all), marking one read and deleting one. Messages come from the seed and from what other
 * calls announce (published homework, tasks and tests).
 */
final class MessageApi {
    private MessageApi() {
    }

    static void register(Router r, Backend b) {
        r.get("information/messageApi/getList/{messageType}/{pageNo}", c -> {
            int state = c.intVar("messageType");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : c.store.where("messages", m -> J.lng(m, "uid") == c.userId())) {
                boolean read = J.num(m, "read") == 1;
                if (state == 3 || state == 1 && !read || state == 2 && read) {
                    list.add(0, J.obj("id", J.num(m, "id"), "uid", J.num(m, "uid"), "title", J.str(m, "title"),
                            "content", J.str(m, "content"), "date", J.str(m, "date"), "read", read ? 1 : 0,
                            "messageType", J.num(m, "messageType"), "tagId", J.num(m, "tagId"), "type", J.num(m, "type"),
                            "url", J.str(m, "url")));
                }
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.put("information/messageApi/saveMsgRead/{type}/{id}", c -> {
            mine(c, c.var("id")).addProperty("read", 1);
            return b.envelope(0, "marked read", null);
        });
        r.delete("information/messageApi/deleteMsg/{id}", c -> {
            c.store.delete("messages", J.lng(mine(c, c.var("id")), "id"));
            return b.envelope(0, "message deleted", null);
        });
    }

    private static JsonObject mine(Call c, String id) {
        JsonObject m = c.store.byId("messages", id);
        if (m == null || J.lng(m, "uid") != c.userId()) {
            throw Fail.of("message not found");
        }
        return m;
    }

    /** Adds an unread message for a user. type: 1 homework, 2 task, 3 test. */
    static void send(Store store, long uid, String title, String content, int tagId, int type, String url) {
        store.insert("messages", J.obj("uid", uid, "title", title, "content", content, "date", Time.nowText(), "read", 0,
                "messageType", 1, "tagId", tagId, "type", type, "url", url));
    }
}
