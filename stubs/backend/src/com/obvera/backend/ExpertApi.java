// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): ExpertApi.
package com.obvera.backend;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Experts and paid consultations (information/expert/...): the list and detail, applying to be an
 * expert, starting, paying, extending and ending a consultation, and the orders of both sides.
 *
 * <p>A consultation ("consults") lasts the setting consultMinutes from payment (at once when free);
 * it shows type 1 while unpaid, 2 while running and 3 once ended. Chat ids are "u" + user id.
 */
final class ExpertApi {
    private ExpertApi() {
    }

    static void register(Router r, Backend b) {
        r.post("information/expert/getList", c -> {
            JsonObject q = c.json();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : c.store.where("experts", e -> "1".equals(J.str(e, "consultStatus")))) {
                if (matches(e, "city", J.str(q, "city")) && matches(e, "province", J.str(q, "province"))
                        && matches(e, "department", J.str(q, "department")) && matches(e, "job", J.str(q, "job"))
                        && (J.str(q, "name").isEmpty() || J.str(e, "name").contains(J.str(q, "name")))) {
                    list.add(expertBean(c.store, e));
                }
            }
            // expertSort: 1 most consulted, 2 best rated, 3 lowest price
            switch (J.str(q, "sort")) {
                case "1":
                    list.sort(Comparator.comparingInt((JsonObject e) -> J.num(e, "num")).reversed());
                    break;
                case "2":
                    list.sort(Comparator.comparingDouble((JsonObject e) -> J.dbl(e, "score")).reversed());
                    break;
                case "3":
                    list.sort(Comparator.comparingDouble((JsonObject e) -> J.dbl(e, "consultMoney")));
                    break;
                default:
                    break;
            }
            return J.array(J.page(list, J.num(q, "pageNo"), J.num(q, "pageSize")));
        });
        r.get("information/expert/getDetail/{id}", c -> {
            JsonObject e = c.store.need("experts", c.var("id"), "expert not found");
            JsonObject user = c.store.byId("users", J.lng(e, "userId"));
            return J.obj("id", J.num(e, "id"), "name", J.str(e, "name"), "headUrl", J.str(e, "headUrl"), "cert", J.str(e, "cert"),
                    "createDate", J.str(e, "createDate"), "education", J.str(e, "education"), "gender", J.num(e, "gender"),
                    "graduationSchool", J.str(e, "graduationSchool"), "introduction", J.str(e, "introduction"), "iosId", "",
                    "job", J.str(e, "job"), "jobRank", J.str(e, "job"), "major", J.str(e, "department"), "openId", J.str(user, "openId"),
                    "origin", J.str(e, "province") + J.str(e, "city"), "period", "", "phone", J.str(user, "phone"),
                    "qqId", J.str(user, "qqId"), "rank", J.str(e, "score"), "schoolId", 0, "schoolName", J.str(e, "department"),
                    "status", J.num(e, "examineStatus"), "subject", J.str(e, "department"));
        });
        r.post("information/expert/applyExpert", c -> {
            JsonObject body = c.json();
            if (J.str(body, "name").trim().isEmpty() || J.str(body, "department").isEmpty() || J.str(body, "job").isEmpty()) {
                throw Fail.of("name, department and title are required");
            }
            JsonObject e = Model.expert(c);
            if (e == null) {
                e = c.store.insert("experts", J.obj("userId", c.userId(), "createDate", Time.nowText(), "score", 5, "num", 0));
            }
            J.copy(body, e, "cert", "city", "cityId", "consultMoney", "department", "headUrl", "introduction", "job", "name",
                    "province", "provinceId");
            // an application waits for review (examineStatus 0); approval happens outside the app
            e.addProperty("consultStatus", "0");
            e.addProperty("examineStatus", 0);
            e.addProperty("examineTitle", "");
            e.addProperty("examineText", "");
            return b.envelope(0, "application submitted", null);
        });
        r.get("information/expert/checkMyApply", c -> {
            JsonObject e = Model.expert(c);
            if (e == null) {
                return null;
            }
            JsonObject o = J.obj("consultStatus", J.str(e, "consultStatus"), "examineStatus", J.num(e, "examineStatus"),
                    "cityId", J.num(e, "cityId"), "provinceId", J.num(e, "provinceId"));
            for (String key : new String[] {"name", "cert", "city", "consultMoney", "department", "examineText", "examineTitle",
                "introduction", "job", "province", "headUrl"}) {
                o.addProperty(key, J.str(e, key));
            }
            return o;
        });
        r.post("information/expert/toExpertIM/{expertId}", c -> {
            JsonObject e = c.store.need("experts", c.var("expertId"), "expert not found");
            if (!"1".equals(J.str(e, "consultStatus"))) {
                throw Fail.of("this expert does not take consultations");
            }
            JsonObject running = c.store.first("consults", k -> J.lng(k, "expertId") == J.lng(e, "id") && J.lng(k, "userId") == c.userId()
                    && consultType(k) == 2);
            if (running != null) {
                return imBean(c.store, running, false);
            }
            JsonObject k = pending(c.store, e, c.userId());
            if (J.dbl(e, "consultMoney") <= 0) {
                start(c.store, k);
                return imBean(c.store, k, false);
            }
            return imBean(c.store, k, true);
        });
        r.post("information/expert/payExpertInfo", c -> {
            JsonObject body = c.json();
            JsonObject e = c.store.need("experts", J.str(body, "expertId"), "expert not found");
            JsonObject k = pending(c.store, e, c.userId());
            return WalletApi.pay(c, 2, J.lng(k, "id"), J.dbl(e, "consultMoney"), J.num(body, "type"), "Consultation: " + J.str(e, "name"));
        });
        r.put("information/expert/addConsultPayTime/{im}/{minute}", c -> {
            JsonObject k = between(c, c.var("im"));
            if (k == null || consultType(k) != 2) {
                throw Fail.of("no consultation in progress");
            }
            int minutes = c.intVar("minute");
            if (minutes <= 0) {
                throw Fail.of("choose how long to extend");
            }
            k.addProperty("endTime", J.lng(k, "endTime") + minutes * 60L);
            return b.envelope(0, "consultation extended", null);
        });
        r.put("information/expert/endConsultPay/{im}", c -> {
            JsonObject k = between(c, c.var("im"));
            if (k == null || consultType(k) != 2) {
                throw Fail.of("no consultation in progress");
            }
            k.addProperty("finish", 1);
            k.addProperty("endTime", Time.now());
            return b.envelope(0, "consultation ended", null);
        });
        r.get("information/expert/checkEffect/{im}", c -> {
            JsonObject k = between(c, c.var("im"));
            if (k == null) {
                throw Fail.of("no consultation with this user");
            }
            JsonObject e = c.store.byId("experts", J.lng(k, "expertId"));
            int type = consultType(k);
            return J.obj("apply", J.num(k, "apply"), "endDate", Time.text(J.lng(k, "endTime")), "endTime", type == 3 ? 0 : J.num(k, "endTime"),
                    "evaluateId", J.num(k, "evaluateId"), "expertIM", "u" + J.str(e, "userId"), "expertId", J.num(e, "id"),
                    "finish", J.num(k, "finish"), "id", J.num(k, "id"), "pay", type == 1, "startDate", Time.text(J.lng(k, "startTime")),
                    "startTime", J.num(k, "startTime"), "type", type);
        });
        r.delete("information/expert/deleteConsultPay/{recordId}", c -> {
            JsonObject k = c.store.need("consults", c.var("recordId"), "order not found");
            JsonObject mine = Model.expert(c);
            boolean isMine = J.lng(k, "userId") == c.userId() || mine != null && J.lng(mine, "id") == J.lng(k, "expertId");
            if (!isMine) {
                throw Fail.of("order not found");
            }
            if (consultType(k) == 2) {
                throw Fail.of("the consultation is in progress");
            }
            c.store.delete("consults", J.lng(k, "id"));
            return b.envelope(0, "order deleted", null);
        });
        r.get("information/expert/listConsultPayToParent/{pageNo}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject k : c.store.where("consults", k -> J.lng(k, "userId") == c.userId())) {
                list.add(0, orderBean(c.store, k));
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.get("information/expert/listConsultPayToParentById/{id}", c -> {
            JsonObject k = c.store.byId("consults", c.var("id"));
            if (k == null || J.lng(k, "userId") != c.userId()) {
                throw Fail.of("order not found");
            }
            return orderBean(c.store, k);
        });
        r.get("information/expert/listConsultPayToExpert/{type}/{pageNo}", c -> {
            JsonObject e = expertOf(c);
            int type = c.intVar("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject k : c.store.where("consults", k -> J.lng(k, "expertId") == J.lng(e, "id") && consultType(k) != 1)) {
                if (type == 0 || consultType(k) == type) {
                    list.add(0, orderBean(c.store, k));
                }
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.get("information/expert/listConsultPayToExpertById/{id}", c -> {
            JsonObject e = expertOf(c);
            JsonObject k = c.store.byId("consults", c.var("id"));
            if (k == null || J.lng(k, "expertId") != J.lng(e, "id")) {
                throw Fail.of("order not found");
            }
            return orderBean(c.store, k);
        });
    }

    private static boolean matches(JsonObject row, String key, String wanted) {
        return wanted.isEmpty() || J.str(row, key).equals(wanted);
    }

    private static JsonObject expertBean(Store store, JsonObject e) {
        JsonObject user = store.byId("users", J.lng(e, "userId"));
        long done = store.where("consults", k -> J.lng(k, "expertId") == J.lng(e, "id") && consultType(k) != 1).size();
        return J.obj("id", J.num(e, "id"), "userId", J.num(e, "userId"), "name", J.str(e, "name"), "headUrl", J.str(e, "headUrl"),
                "gender", J.num(e, "gender"), "provinceId", J.num(e, "provinceId"), "cityId", J.num(e, "cityId"),
                "num", (int) (J.num(e, "num") + done), "department", J.str(e, "department"), "job", J.str(e, "job"),
                "consultMoney", J.dbl(e, "consultMoney"), "score", J.dbl(e, "score"), "phone", J.str(user, "phone"),
                "province", J.str(e, "province"), "city", J.str(e, "city"));
    }

    /** 1 unpaid, 2 running, 3 ended. */
    static int consultType(JsonObject k) {
        if (J.num(k, "finish") == 1 || J.lng(k, "startTime") > 0 && Time.now() > J.lng(k, "endTime")) {
            return 3;
        }
        return J.lng(k, "startTime") > 0 ? 2 : 1;
    }

    /** The caller's unpaid consultation with the expert, made when there is none. */
    private static JsonObject pending(Store store, JsonObject e, long userId) {
        JsonObject k = store.first("consults", x -> J.lng(x, "expertId") == J.lng(e, "id") && J.lng(x, "userId") == userId && consultType(x) == 1);
        if (k == null) {
            k = store.insert("consults", J.obj("expertId", J.num(e, "id"), "userId", userId, "payStatus", 0,
                    "payAmount", J.dbl(e, "consultMoney"), "finish", 0, "apply", 0, "evaluateId", 0, "settlement", 0,
                    "createDate", Time.nowText()));
        }
        return k;
    }

    private static void start(Store store, JsonObject k) {
        JsonObject minutes = store.first("settings", s -> "consultMinutes".equals(J.str(s, "key")));
        long now = Time.now();
        k.addProperty("startTime", now);
        k.addProperty("endTime", now + 60L * Math.max(1, J.num(minutes, "value")));
    }

    /** The consultation's payment settled (WalletApi.settle): it starts now. */
    static void paid(Store store, long consultId, JsonObject payment) {
        JsonObject k = store.byId("consults", consultId);
        if (k == null || consultType(k) != 1) {
            return;
        }
        k.addProperty("payStatus", 1);
        k.addProperty("payId", J.num(payment, "id"));
        k.addProperty("payType", J.num(payment, "payType"));
        k.addProperty("payAmount", J.dbl(payment, "payAmount"));
        k.addProperty("payDate", J.str(payment, "payDate"));
        k.addProperty("outTradeNo", J.str(payment, "outTradeNo"));
        k.addProperty("transactionId", J.str(payment, "transactionId"));
        start(store, k);
    }

    private static JsonObject expertOf(Call c) {
        JsonObject e = Model.expert(c);
        if (e == null || !"1".equals(J.str(e, "consultStatus"))) {
            throw Fail.of("not an expert");
        }
        return e;
    }

    /** The latest consultation between the caller and the chat id (either side may ask). */
    private static JsonObject between(Call c, String im) {
        long peerUser = im.startsWith("u") ? Store.parseId(im.substring(1)) : -1;
        JsonObject mine = Model.expert(c);
        JsonObject peerExpert = c.store.first("experts", e -> J.lng(e, "userId") == peerUser);
        JsonObject found = null;
        for (JsonObject k : c.store.all("consults")) {
            boolean asParent = peerExpert != null && J.lng(k, "userId") == c.userId() && J.lng(k, "expertId") == J.lng(peerExpert, "id");
            boolean asExpert = mine != null && J.lng(k, "expertId") == J.lng(mine, "id") && J.lng(k, "userId") == peerUser;
            if ((asParent || asExpert) && consultType(k) != 1) {
                found = k;
            }
        }
        return found;
    }

    private static JsonObject imBean(Store store, JsonObject k, boolean pay) {
        JsonObject e = store.byId("experts", J.lng(k, "expertId"));
        return J.obj("apply", J.num(k, "apply"), "endDate", Time.text(J.lng(k, "endTime")), "endTime", J.str(k, "endTime"),
                "evaluateId", J.num(k, "evaluateId"), "expertIM", "u" + J.str(e, "userId"), "expertId", J.num(e, "id"),
                "finish", J.num(k, "finish"), "id", J.str(k, "id"), "pay", pay, "startDate", Time.text(J.lng(k, "startTime")),
                "startTime", J.str(k, "startTime"), "type", consultType(k));
    }

    private static JsonObject orderBean(Store store, JsonObject k) {
        JsonObject e = store.byId("experts", J.lng(k, "expertId"));
        JsonObject parent = store.byId("users", J.lng(k, "userId"));
        // An order row's id names its expert (the parent's order detail pays by it); recordId names the order.
        return J.obj("id", J.num(k, "expertId"), "recordId", J.num(k, "id"), "apply", J.num(k, "apply"), "finish", J.num(k, "finish"),
                "settlement", J.num(k, "settlement"), "payStatus", J.num(k, "payStatus"), "payId", J.num(k, "payId"),
                "payType", J.num(k, "payType"), "payAmount", J.dbl(k, "payAmount"), "evaluateId", J.str(k, "evaluateId"),
                "name", J.str(e, "name"), "headUrl", J.str(e, "headUrl"), "gender", J.num(parent, "gender"), "job", J.str(e, "job"),
                "department", J.str(e, "department"), "province", J.str(e, "province"), "city", J.str(e, "city"),
                "startTime", J.str(k, "startTime"), "endTime", J.str(k, "endTime"), "createDate", J.str(k, "createDate"),
                "outTradeNo", J.str(k, "outTradeNo"), "transactionId", J.str(k, "transactionId"), "payDate", J.str(k, "payDate"),
                "platformAmount", "", "expertAmount", WalletApi.money(J.num(k, "payStatus") == 1 ? J.dbl(k, "payAmount") : 0),
                "freeMinute", "", "expertIM", "u" + J.str(e, "userId"),
                "payUserName", J.str(parent, "name"), "payUserIM", "u" + J.str(parent, "id"), "payUserHeadUrl", J.str(parent, "headUrl"),
                "payUserGender", J.str(parent, "gender"), "phone", J.str(parent, "phone"), "type", consultType(k));
    }
}
