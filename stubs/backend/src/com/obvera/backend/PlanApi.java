// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): PlanApi.
package com.obvera.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Exercise plans (information/planApi/...). Templates (type 1, from the seed) and the parents' own
 * plans (type 2) share the table "plans"; a plan's exercises are "planData" rows, the exercise
 * records "planDataRecords" and the records of the plan's targets "planRecords". A plan shows 0
 * before its start date, 1 while it runs and 2 after its end; its dates are epoch seconds.
 */
final class PlanApi {
    private static final long DAY = 86400;

    private PlanApi() {
    }

    static void register(Router r, Backend b) {
        r.get("information/planApi/getList/{pageNo}/{status}", c -> {
            int status = c.intVar("status");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : c.store.where("plans", p -> J.num(p, "type") == 2 && J.lng(p, "userId") == c.userId())) {
                if (planStatus(p) == status) {
                    list.add(0, planBean(c.store, p));
                }
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.get("information/planApi/getTemplateList/{pageNo}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : c.store.where("plans", p -> J.num(p, "type") == 1)) {
                list.add(planBean(c.store, p));
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.get("information/planApi/findById/{id}", c -> {
            JsonObject p = visible(c, c.var("id"));
            // a template has no dates of its own: it runs its allDay days from today
            boolean template = J.num(p, "type") == 1;
            long start = template ? dayStart(Time.now()) : J.lng(p, "startDate");
            long end = template ? start + J.num(p, "allDay") * DAY - 1 : J.lng(p, "endDate");
            JsonObject o = J.obj("id", J.str(p, "id"), "name", J.str(p, "name"), "categoryType", J.str(p, "categoryType"),
                    "categoryTitle", categoryTitle(c.store, p), "motionId", J.str(p, "motionId"), "motionName", J.str(p, "motionName"),
                    "startDate", String.valueOf(start), "endDate", String.valueOf(end), "startTime", J.str(p, "startTime"),
                    "endTime", J.str(p, "endTime"), "week", J.str(p, "week"), "workRequire", J.str(p, "workRequire"),
                    "cover", J.str(p, "cover"), "status", String.valueOf(planStatus(p)), "createDate", J.str(p, "createDate"));
            o.add("planTargetVoList", J.arr(p, "planTargetVoList"));
            JsonObject last = null;
            for (JsonObject x : c.store.where("planRecords", x -> J.lng(x, "planId") == J.lng(p, "id"))) {
                last = x;
            }
            o.add("planTargetCompleteVoList", J.arr(last, "planTargetVoList"));
            JsonArray exercises = new JsonArray();
            int position = 0;
            for (JsonObject d : exercises(c.store, p)) {
                JsonObject e = J.obj("localId", J.str(d, "id"), "duration", J.str(d, "duration"), "durationText", "",
                        "entryName", J.str(d, "entryName"), "targetId", J.str(d, "targetId"), "day", "", "position", position++);
                e.add("planTargetVoList", J.arr(d, "planTargetVoList"));
                exercises.add(e);
            }
            o.add("planDataVoList", exercises);
            return o;
        });
        r.post("information/planApi/save", c -> {
            JsonObject body = c.json();
            if (J.str(body, "name").trim().isEmpty()) {
                throw Fail.of("plan name missing");
            }
            long start = Time.parse(J.str(body, "startDate"));
            long end = Time.endOfDay(J.str(body, "endDate"));
            if (start == 0 || end < start) {
                throw Fail.of("check the start and end dates");
            }
            JsonObject p;
            if (J.has(body, "id")) {
                p = own(c, J.str(body, "id"));
                c.store.all("planData").removeIf(d -> J.lng(d, "planId") == J.lng(p, "id"));
            } else {
                JsonObject student = Model.defaultStudent(c.store, c.userId());
                p = c.store.insert("plans", J.obj("type", 2, "userId", c.userId(), "studentId", student == null ? 0 : J.num(student, "id"),
                        "createDate", Time.nowText()));
            }
            J.copy(body, p, "name", "categoryType", "motionId", "startTime", "endTime", "week", "workRequire", "planTargetVoList");
            p.addProperty("motionName", J.str(c.store.byId("motions", J.str(body, "motionId")), "name"));
            p.addProperty("startDate", start);
            p.addProperty("endDate", end);
            for (JsonObject d : J.objects(J.arr(body, "planDataVoList"))) {
                JsonObject row = J.obj("planId", J.num(p, "id"));
                J.copy(d, row, "duration", "entryName", "targetId", "planTargetVoList");
                c.store.insert("planData", row);
            }
            return b.envelope(0, "plan saved", J.str(p, "id"));
        });
        r.delete("information/planApi/deletePlan/{taskId}", c -> {
            JsonObject p = own(c, c.var("taskId"));
            long id = J.lng(p, "id");
            c.store.delete("plans", id);
            c.store.all("planData").removeIf(d -> J.lng(d, "planId") == id);
            c.store.all("planDataRecords").removeIf(d -> J.lng(d, "planId") == id);
            c.store.all("planRecords").removeIf(d -> J.lng(d, "planId") == id);
            return b.envelope(0, "plan deleted", null);
        });
        r.get("information/planApi/getSubPlan/{id}", c -> {
            JsonObject d = exercise(c, c.var("id"));
            JsonObject dataDo = J.obj("id", J.num(d, "id"), "entryName", J.str(d, "entryName"), "targetId", J.str(d, "targetId"),
                    "duration", J.str(d, "duration"), "planId", J.num(d, "planId"), "data", J.str(d, "entryName"));
            JsonObject o = new JsonObject();
            o.add("dataDo", dataDo);
            JsonArray targets = J.arr(d, "planTargetVoList").deepCopy();
            // each target carries the id of the sport's target that it was made from
            for (JsonObject t : J.objects(targets)) {
                t.addProperty("id", J.str(t, "targetId"));
            }
            o.add("targetList", targets);
            return o;
        });
        r.post("information/planApi/saveSubPlan", c -> {
            JsonObject body = c.json();
            JsonObject d = exercise(c, J.str(body, "id"));
            J.copy(body, d, "duration", "entryName", "planTargetVoList");
            return b.envelope(0, "exercise saved", null);
        });
        r.delete("information/planApi/deletePlanData/{id}", c -> {
            JsonObject d = exercise(c, c.var("id"));
            c.store.delete("planData", J.lng(d, "id"));
            c.store.all("planDataRecords").removeIf(x -> J.lng(x, "planDataId") == J.lng(d, "id"));
            return b.envelope(0, "exercise deleted", null);
        });
        r.post("information/planApi/saveSubPlanRecord", c -> {
            JsonObject body = c.json();
            JsonObject d = exercise(c, J.str(body, "id"));
            long day = dayStart(Time.now());
            JsonObject x = c.store.first("planDataRecords", y -> J.lng(y, "planDataId") == J.lng(d, "id") && J.lng(y, "day") == day);
            if (x == null) {
                x = c.store.insert("planDataRecords", J.obj("planDataId", J.num(d, "id"), "planId", J.num(d, "planId"), "day", day));
            }
            J.copy(body, x, "duration", "entryName", "planTargetVoList");
            x.addProperty("completeDate", Time.nowText());
            return b.envelope(0, "exercise recorded", null);
        });
        r.post("information/planApi/saveRecord/{id}", c -> {
            JsonObject p = own(c, c.var("id"));
            c.store.insert("planRecords", J.obj("planId", J.num(p, "id"), "planTargetVoList", J.arr(c.json(), "planTargetVoList"),
                    "createDate", Time.nowText()));
            return b.envelope(0, "record saved", null);
        });
        r.get("information/planApi/getPlanDetailed/{planId}/{pageNo}", c -> {
            JsonObject p = visible(c, c.var("planId"));
            List<JsonObject> schedule = new ArrayList<>();
            long start = dayStart(J.lng(p, "startDate"));
            long end = J.lng(p, "endDate");
            int mask = weekMask(J.str(p, "week"));
            for (long day = start; day <= end && schedule.size() < 500; day += DAY) {
                int weekday = weekday(day);
                if ((mask >> (7 - weekday) & 1) == 0) {
                    continue;
                }
                for (JsonObject d : exercises(c.store, p)) {
                    final long today = day;
                    JsonObject done = c.store.first("planDataRecords", y -> J.lng(y, "planDataId") == J.lng(d, "id") && J.lng(y, "day") == today);
                    JsonObject item = J.obj("id", J.num(d, "id"), "planId", J.num(p, "id"), "num", (int) ((day - start) / (7 * DAY)) + 1,
                            "week", weekday, "entryName", J.str(d, "entryName"), "data", targetText(J.arr(d, "planTargetVoList")),
                            "duration", J.str(d, "duration").isEmpty() ? "0" : J.str(d, "duration"), "targetId", J.str(d, "targetId"),
                            "completeDate", J.str(done, "completeDate"), "completeDuration", J.str(done, "duration"),
                            "completeData", done == null ? "" : targetText(J.arr(done, "planTargetVoList")),
                            "createDate", Time.format(day, Time.DAY));
                    schedule.add(item);
                }
            }
            return J.array(J.page(schedule, c.intVar("pageNo"), 100));
        });
    }

    /** 0 before the start date, 1 while the plan runs, 2 after its end. */
    static int planStatus(JsonObject p) {
        long now = Time.now();
        if (now < J.lng(p, "startDate")) {
            return 0;
        }
        return now > J.lng(p, "endDate") ? 2 : 1;
    }

    private static JsonObject planBean(Store store, JsonObject p) {
        long start = J.lng(p, "startDate");
        long end = J.lng(p, "endDate");
        int allDay = start == 0 ? J.num(p, "allDay") : (int) ((end - start) / DAY) + 1;
        int currentDay = start == 0 ? 0 : (int) Math.max(0, Math.min(allDay, (Time.now() - start) / DAY + 1));
        long finished = store.where("planDataRecords", x -> J.lng(x, "planId") == J.lng(p, "id")).stream()
                .map(x -> J.lng(x, "day")).distinct().count();
        return J.obj("id", J.num(p, "id"), "name", J.str(p, "name"), "categoryTitle", categoryTitle(store, p),
                "categoryType", J.num(p, "categoryType"), "createDate", J.str(p, "createDate"), "cover", J.str(p, "cover"),
                "createId", J.num(p, "userId"), "duration", J.num(p, "duration"), "allDay", allDay, "finishDay", (int) finished,
                "currentDay", currentDay, "startDate", start == 0 ? "" : Time.format(start, Time.DAY),
                "endDate", end == 0 ? "" : Time.format(end, Time.DAY), "startTime", J.num(p, "startTime"), "endTime", J.num(p, "endTime"),
                "motionId", J.num(p, "motionId"), "motionName", J.str(p, "motionName"), "status", planStatus(p),
                "type", J.num(p, "type"), "week", J.num(p, "week"), "workRequire", J.str(p, "workRequire"));
    }

    private static String categoryTitle(Store store, JsonObject p) {
        return J.str(store.byId("healthCategories", J.str(p, "categoryType")), "title");
    }

    private static List<JsonObject> exercises(Store store, JsonObject p) {
        return store.where("planData", d -> J.lng(d, "planId") == J.lng(p, "id"));
    }

    /** A template, or one of the caller's plans. */
    private static JsonObject visible(Call c, String id) {
        JsonObject p = c.store.byId("plans", id);
        if (p == null || J.num(p, "type") != 1 && J.lng(p, "userId") != c.userId()) {
            throw Fail.of("plan not found");
        }
        return p;
    }

    private static JsonObject own(Call c, String id) {
        JsonObject p = c.store.byId("plans", id);
        if (p == null || J.num(p, "type") != 2 || J.lng(p, "userId") != c.userId()) {
            throw Fail.of("plan not found");
        }
        return p;
    }

    private static JsonObject exercise(Call c, String id) {
        JsonObject d = c.store.need("planData", id, "exercise not found");
        own(c, J.str(d, "planId"));
        return d;
    }

    private static long dayStart(long seconds) {
        return Time.parse(Time.format(seconds, Time.DAY));
    }

    /** 1 = Monday ... 7 = Sunday. */
    private static int weekday(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        int d = cal.get(Calendar.DAY_OF_WEEK);
        return d == Calendar.SUNDAY ? 7 : d - 1;
    }

    /** The plan's days as 7 bits, Monday the highest; a week given as 7 binary digits reads the same. */
    private static int weekMask(String week) {
        String w = week.trim();
        int mask;
        if (w.length() == 7 && w.matches("[01]+")) {
            mask = Integer.parseInt(w, 2);
        } else {
            mask = (int) Store.parseId(w);
        }
        return mask <= 0 ? 127 : mask & 127;
    }

    private static String targetText(JsonArray targets) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject t : J.objects(targets)) {
            sb.append(sb.length() == 0 ? "" : ", ").append(J.str(t, "name")).append(' ').append(J.str(t, "data")).append(' ').append(J.str(t, "unit"));
        }
        return sb.toString();
    }
}
