// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): ActivityApi.
package com.obvera.backend;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Activities (information/actInfo/...): the list, the detail, signing up (free, or paid through
 * WalletApi), entering a result and the sign-up history. An activity shows "1" before its start
 * date, "2" while it runs and "3" after its end.
 */
final class ActivityApi {
    private ActivityApi() {
    }

    static void register(Router r, Backend b) {
        r.get("information/actInfo/getList/{pageNo}/{status}/{type}", c -> {
            int status = c.intVar("status");
            boolean mine = c.intVar("type") == 1;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : c.store.all("activities")) {
                JsonObject signUp = signUp(c.store, J.lng(a, "id"), c.userId());
                if ((status == 0 || actStatus(a) == status) && (!mine || signUp != null)) {
                    list.add(0, actJson(c.store, a, signUp));
                }
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.get("information/actInfo/findById/{id}", c -> {
            JsonObject a = c.store.need("activities", c.var("id"), "activity not found");
            return actJson(c.store, a, signUp(c.store, J.lng(a, "id"), c.userId()));
        });
        r.post("information/actInfo/addSRecord/{actId}", c -> {
            JsonObject a = c.store.need("activities", c.var("actId"), "activity not found");
            if (J.dbl(a, "money") > 0) {
                throw Fail.of("this activity must be paid for");
            }
            join(c.store, a, c.userId());
            return b.envelope(0, "signed up", null);
        });
        r.get("information/actInfo/payActInfo/{type}/{actId}", c -> {
            JsonObject a = c.store.need("activities", c.var("actId"), "activity not found");
            if (actStatus(a) == 3) {
                throw Fail.of("the activity has ended");
            }
            if (signUp(c.store, J.lng(a, "id"), c.userId()) != null) {
                throw Fail.of("already signed up");
            }
            return WalletApi.pay(c, 1, J.lng(a, "id"), J.dbl(a, "money"), c.intVar("type"), J.str(a, "title"));
        });
        r.post("information/actInfo/updateActInfo", c -> {
            JsonObject body = c.json();
            JsonObject s = signUp(c.store, Store.parseId(J.str(body, "actId")), c.userId());
            if (s == null) {
                throw Fail.of("sign up first");
            }
            J.copy(body, s, "motionTargetList", "duration", "remark", "image", "video", "num", "taskTarget");
            s.addProperty("completeDate", Time.nowText());
            s.addProperty("completeStatus", 2);
            return b.envelope(0, "result saved", null);
        });
        r.get("information/actInfo/findActInfoRecord", c -> {
            List<JsonObject> list = new ArrayList<>();
            JsonObject user = c.user();
            for (JsonObject s : c.store.where("actSignUps", s -> J.lng(s, "userId") == c.userId())) {
                JsonObject a = c.store.byId("activities", J.lng(s, "actId"));
                if (a == null) {
                    continue;
                }
                JsonObject o = J.obj("id", J.num(a, "id"), "name", J.str(a, "title"), "content", J.str(a, "content"),
                        "cover", J.str(a, "cover"), "createDate", J.str(s, "createDate"), "startDate", J.str(a, "startDate"),
                        "endDate", J.str(a, "endDate"), "money", J.str(a, "money"), "motionName", J.str(a, "motionName"),
                        "taskType", J.str(a, "taskType"), "completeStatus", J.str(s, "completeStatus"),
                        "duration", J.str(s, "duration"), "image", J.str(s, "image"), "video", J.str(s, "video"),
                        "remark", J.str(s, "remark"), "headUrl", J.str(user, "headUrl"), "userName", J.str(user, "name"));
                o.add("motionTargetList", J.arr(s, "motionTargetList"));
                list.add(0, o);
            }
            return J.array(list);
        });
    }

    static int actStatus(JsonObject a) {
        long now = Time.now();
        if (now < Time.parse(J.str(a, "startDate"))) {
            return 1;
        }
        return now > Time.endOfDay(J.str(a, "endDate")) ? 3 : 2;
    }

    static JsonObject signUp(Store store, long actId, long userId) {
        return store.first("actSignUps", s -> J.lng(s, "actId") == actId && J.lng(s, "userId") == userId);
    }

    /** Signs the user up (free activities, and paid ones once their payment is settled). */
    static void join(Store store, JsonObject a, long userId) {
        if (actStatus(a) == 3) {
            throw Fail.of("the activity has ended");
        }
        if (signUp(store, J.lng(a, "id"), userId) != null) {
            throw Fail.of("already signed up");
        }
        store.insert("actSignUps", J.obj("actId", J.num(a, "id"), "userId", userId, "completeStatus", 1, "createDate", Time.nowText()));
    }

    private static JsonObject actJson(Store store, JsonObject a, JsonObject signUp) {
        JsonObject o = a.deepCopy();
        o.addProperty("id", J.str(a, "id"));
        // an activity carries its name; a title is what a health class carries
        o.remove("title");
        o.addProperty("name", J.str(a, "title"));
        o.addProperty("status", String.valueOf(actStatus(a)));
        o.addProperty("money", J.dbl(a, "money"));
        o.addProperty("enrollNumber", store.where("actSignUps", s -> J.lng(s, "actId") == J.lng(a, "id")).size());
        o.addProperty("completeStatus", signUp == null ? 0 : 1);
        o.addProperty("remark", J.str(signUp, "remark"));
        o.addProperty("motionId", J.str(a, "motionId"));
        o.addProperty("taskType", J.num(a, "taskType"));
        o.add("motionTargetList", SportApi.targetsOf(store, J.str(a, "motionId")));
        return o;
    }
}
