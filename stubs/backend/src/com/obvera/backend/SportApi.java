// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): SportApi.
package com.obvera.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sports and their targets, PE homework (sport tasks) with the students' records, and physical
 * exams with their results (main/sport/..., main/task/..., main/static/..., terminal/...).
 *
 * <p>A sport task is stored with status 1 (not published) or 2 (published) and shows 3 once it has
 * started and 4 once it has ended; a deleted one keeps status 0 so a parent's old link says so.
 * An exam is 1 (not started), 2 once results come in, 3 when ended. Task dates are epoch seconds, which
 * the parent's answers give as text.
 */
final class SportApi {
    private SportApi() {
    }

    static void register(Router r, Backend b) {
        r.get("main/sport/listMontion/{school}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : c.store.where("motions", m -> J.num(m, "schoolId") == 0 || J.str(m, "schoolId").equals(c.var("school")))) {
                list.add(J.obj("id", J.str(m, "id"), "name", J.str(m, "name"), "category", J.str(m, "category")));
            }
            return J.array(list);
        });
        r.get("main/sport/listMotionTarget/{montionId}", c -> targetsOf(c.store, c.var("montionId")));
        r.get("main/task/queryListBySchoolId/{schoolId}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : c.store.where("standards", s -> J.num(s, "schoolId") == 0 || J.str(s, "schoolId").equals(c.var("schoolId")))) {
                list.add(J.obj("id", J.num(s, "id"), "name", J.str(s, "name"), "remark", J.str(s, "remark"), "createDate", J.str(s, "createDate")));
            }
            return J.array(list);
        });
        r.get("main/task/queryMotionRound/{motionId}", c -> {
            JsonObject m = c.store.need("motions", c.var("motionId"), "sport not found");
            JsonArray rounds = new JsonArray();
            for (int i = 1; i <= Math.max(1, J.num(m, "rounds")); i++) {
                rounds.add(i);
            }
            return rounds;
        });

        // PE homework, teacher side
        r.get("main/task/listTeacherTask/{status}", c -> {
            JsonObject teacher = Model.teacher(c);
            int status = c.intVar("status");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : c.store.where("sportTasks", t -> J.lng(t, "createId") == J.lng(teacher, "id"))) {
                int shown = taskStatus(t);
                if (shown != 0 && (status == 0 || shown == status)) {
                    list.add(0, taskJson(c.store, t));
                }
            }
            return SchoolApi.pageOf(list, (int) Store.parseId(c.q("pageNum")), (int) Store.parseId(c.q("pageSize")));
        });
        r.post("main/task/saveSportTask", c -> {
            JsonObject body = c.json();
            JsonObject teacher = Model.teacher(c);
            if (J.str(body, "name").trim().isEmpty() || J.str(body, "motionId").isEmpty()) {
                throw Fail.of("name and sport are required");
            }
            long start = Time.parse(J.str(body, "startDate"));
            long end = Time.endOfDay(J.str(body, "endDate"));
            if (start == 0 || end < start) {
                throw Fail.of("check the start and end dates");
            }
            List<JsonObject> rows = new ArrayList<>();
            if (!J.str(body, "id").isEmpty()) {
                JsonObject t = ownTask(c, teacher, J.str(body, "id"));
                if (J.num(t, "status") != 1) {
                    throw Fail.of("a published homework cannot be changed");
                }
                rows.add(t);
            } else {
                for (JsonObject k : J.objects(J.arr(body, "classes"))) {
                    rows.add(c.store.insert("sportTasks", J.obj("createId", J.num(teacher, "id"), "status", 1,
                            "classId", J.str(k, "classId"), "createDate", Time.now())));
                }
                if (rows.isEmpty()) {
                    throw Fail.of("choose at least one class");
                }
            }
            for (JsonObject t : rows) {
                J.copy(body, t, "name", "motionId", "motionName", "duration", "workRequire", "planTargetlList");
                t.addProperty("schoolId", J.str(teacher, "schoolId"));
                t.addProperty("startDate", start);
                t.addProperty("endDate", end);
                if (J.num(t, "classId") > 0) {
                    t.addProperty("gradeId", J.str(c.store.byId("classes", J.lng(t, "classId")), "gradeId"));
                }
            }
            return b.envelope(0, "homework saved", J.str(rows.get(0), "id"));
        });
        r.delete("main/task/deleteSportTask/{id}", c -> {
            JsonObject t = ownTask(c, Model.teacher(c), c.var("id"));
            if (J.num(t, "status") != 1) {
                throw Fail.of("only an unpublished homework can be deleted");
            }
            t.addProperty("status", 0);
            return b.envelope(0, "homework deleted", null);
        });
        r.post("main/task/releaseSportTast/{id}/{status}", c -> {
            JsonObject t = ownTask(c, Model.teacher(c), c.var("id"));
            // the caller sends the status it shows: 1 publishes, 2 takes the homework back
            if ("1".equals(c.var("status")) && J.num(t, "status") == 1) {
                t.addProperty("status", 2);
                t.addProperty("releaseDate", Time.now());
                notifyClass(c.store, J.lng(t, "classId"), "New homework: " + J.str(t, "name"), J.str(t, "workRequire"), J.num(t, "id"), 1);
                return b.envelope(0, "homework published", null);
            }
            if ("2".equals(c.var("status")) && taskStatus(t) == 2) {
                t.addProperty("status", 1);
                return b.envelope(0, "homework taken back", null);
            }
            throw Fail.of("the homework cannot change from this status");
        });

        // PE homework, parent side (the default student's)
        r.get("main/task/listStudentTask/{status}", c -> {
            JsonObject student = studentOf(c, c.q("depId"));
            int status = c.intVar("status");
            List<JsonObject> list = new ArrayList<>();
            long classId = student == null ? -1 : J.lng(student, "classId");
            for (JsonObject t : c.store.where("sportTasks", t -> J.lng(t, "classId") == classId && J.num(t, "status") == 2)) {
                JsonObject record = record(c.store, J.lng(t, "id"), J.lng(student, "id"));
                int done = record == null ? 1 : 2;
                if (status == 0 || status == done) {
                    list.add(0, J.obj("taskId", J.num(t, "id"), "name", J.str(t, "name"), "startDate", Time.text(J.lng(t, "startDate")),
                            "endDate", Time.text(J.lng(t, "endDate")), "recordId", record == null ? -1 : J.num(record, "id"), "status", done,
                            "motionId", J.num(t, "motionId"), "motionName", J.str(t, "motionName"),
                            "motionTargetList", targets(c.store, t)));
                }
            }
            return SchoolApi.pageOf(list, (int) Store.parseId(c.q("pageNum")), (int) Store.parseId(c.q("pageSize")));
        });
        r.get("main/task/getStudentTaskDetail", c -> {
            JsonObject t = c.store.need("sportTasks", c.q("taskId"), "homework not found");
            JsonObject record = c.store.byId("taskRecords", c.q("recordId"));
            return J.obj("name", J.str(t, "name"), "createDate", J.str(t, "createDate"), "startDate", Time.text(J.lng(t, "startDate")),
                    "endDate", Time.text(J.lng(t, "endDate")), "motionName", J.str(t, "motionName"), "workRequire", J.str(t, "workRequire"),
                    "duration", J.num(t, "duration"), "yearStr", Time.format(J.lng(t, "startDate"), "yyyy"),
                    "semester", semester(J.lng(t, "startDate")), "useStatus", "1",
                    "status", String.valueOf(J.num(t, "status") == 2 && taskStatus(t) == 4 ? 4 : J.num(t, "status")),
                    "motionTargetList", record == null ? targets(c.store, t) : J.arr(record, "motionTargetList"),
                    "recordId", record == null ? "" : J.str(record, "id"), "image", J.str(record, "image"),
                    "video", J.str(record, "video"), "remark", J.str(record, "remark"),
                    "completeDuration", J.num(record, "duration"));
        });
        r.post("main/task/uploadStudentTask", c -> {
            JsonObject body = c.json();
            JsonObject t = c.store.need("sportTasks", J.str(body, "taskId"), "homework not found");
            JsonObject student = Model.student(c);
            if (J.num(t, "status") != 2 || J.lng(t, "classId") != J.lng(student, "classId")) {
                throw Fail.of("this homework is not open to the student");
            }
            JsonObject record = J.has(body, "recordId") ? c.store.byId("taskRecords", J.str(body, "recordId"))
                    : record(c.store, J.lng(t, "id"), J.lng(student, "id"));
            if (record == null) {
                record = c.store.insert("taskRecords", J.obj("taskId", J.num(t, "id"), "studentId", J.num(student, "id"),
                        "userId", c.userId(), "createDate", Time.now()));
            }
            J.copy(body, record, "motionTargetList", "completeDate", "duration", "remark", "image", "video");
            return b.envelope(0, "homework handed in", null);
        });

        // physical exams
        r.get("main/task/listTeacherExam/{status}", c -> {
            JsonObject teacher = Model.teacher(c);
            int status = c.intVar("status");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : c.store.where("exams", e -> J.lng(e, "createId") == J.lng(teacher, "id"))) {
                if (status == 0 || J.num(e, "status") == status) {
                    list.add(0, examJson(c.store, e));
                }
            }
            return SchoolApi.pageOf(list, (int) Store.parseId(c.q("pageNum")), (int) Store.parseId(c.q("pageSize")));
        });
        r.post("main/task/saveSportExam", c -> {
            JsonObject body = c.json();
            JsonObject teacher = Model.teacher(c);
            if (J.str(body, "name").trim().isEmpty() || J.str(body, "motionId").isEmpty()) {
                throw Fail.of("name and sport are required");
            }
            List<JsonObject> classes = J.objects(J.arr(body, "classes"));
            List<JsonObject> rows = new ArrayList<>();
            if (J.str(body, "id").isEmpty()) {
                // one exam for each chosen class, as for homework; a match has its students and no class
                for (int i = 0; i < Math.max(1, classes.size()); i++) {
                    rows.add(c.store.insert("exams", J.obj("createId", J.num(teacher, "id"), "status", 1, "createDate", Time.now())));
                }
            } else {
                JsonObject e = ownExam(c, teacher, J.str(body, "id"));
                if (J.num(e, "status") == 3) {
                    throw Fail.of("the exam has ended");
                }
                rows.add(e);
            }
            for (int i = 0; i < rows.size(); i++) {
                JsonObject e = rows.get(i);
                J.copy(body, e, "name", "type", "typeName", "motionCategory", "round", "standardId", "standardName", "motionId",
                        "motionName", "duration", "planTargetlList");
                e.add("classes", classes.isEmpty() ? new JsonArray() : J.array(classes.subList(i, i + 1)));
                e.addProperty("schoolId", J.str(teacher, "schoolId"));
                JsonArray students = new JsonArray();
                for (JsonObject s : J.objects(J.arr(body, "studentList"))) {
                    students.add(J.str(s, "studentId"));
                }
                if (students.size() == 0) {
                    for (JsonObject k : J.objects(J.arr(e, "classes"))) {
                        for (JsonObject s : Model.classStudents(c.store, Store.parseId(J.str(k, "classId")))) {
                            students.add(J.str(s, "id"));
                        }
                    }
                }
                e.add("students", students);
            }
            return b.envelope(0, "exam saved", J.str(rows.get(0), "id"));
        });
        r.delete("main/task/deleteSportExam/{id}", c -> {
            JsonObject e = ownExam(c, Model.teacher(c), c.var("id"));
            if (J.num(e, "status") != 1) {
                throw Fail.of("only an exam not started can be deleted");
            }
            c.store.delete("exams", J.lng(e, "id"));
            return b.envelope(0, "exam deleted", null);
        });
        r.put("main/task/endSportExam/{id}", c -> {
            JsonObject e = ownExam(c, Model.teacher(c), c.var("id"));
            e.addProperty("status", 3);
            return b.envelope(0, "exam ended", null);
        });
        r.get("main/task/queryMatchInfo/{examId}", c -> {
            JsonObject e = c.store.need("exams", c.var("examId"), "exam not found");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : J.arr(e, "students")) {
                JsonObject s = c.store.byId("students", id.getAsString());
                if (s != null) {
                    list.add(studentVo(c.store, s));
                }
            }
            return J.array(list);
        });
        r.post("main/task/uploadStudentExam", c -> {
            JsonObject body = c.json();
            JsonObject e = openExam(c, J.str(body, "examId"));
            JsonArray data = new JsonArray();
            int index = 1;
            for (JsonObject t : J.objects(J.arr(body, "motionTargetList"))) {
                data.add(J.obj("index", index++, "data", J.str(t, "data"), "dictValue", J.str(t, "dictValue"),
                        "targetId", J.str(t, "targetId").isEmpty() ? J.str(t, "id") : J.str(t, "targetId"),
                        "targetName", J.str(t, "name"), "scope", J.str(t, "scope")));
            }
            saveResult(c.store, e, J.str(body, "studentId"), examRound(c.store, e, J.str(body, "studentId")),
                    J.str(body, "duration"), J.str(body, "completeDate"), data, body);
            return b.envelope(0, "result saved", null);
        });
        r.post("terminal/record/batchFull", c -> {
            JsonObject body = c.json();
            int saved = 0;
            for (JsonObject bo : J.objects(J.arr(body, "boList"))) {
                String examId = J.has(body, "examId") && J.num(body, "examId") > 0 ? J.str(body, "examId") : J.str(bo, "examId");
                JsonObject e = openExam(c, examId);
                // each entry names its round (index): the score dialog sends every round of the student
                int next = examRound(c.store, e, J.str(bo, "studentId"));
                Map<Integer, JsonArray> rounds = new TreeMap<>();
                for (JsonObject d : J.objects(J.arr(bo, "dataList"))) {
                    int round = J.num(d, "index") > 0 ? J.num(d, "index") : next;
                    rounds.computeIfAbsent(round, k -> new JsonArray()).add(J.obj("index", round, "data", J.str(d, "data"),
                            "dictValue", J.str(d, "dictValue"), "targetId", J.str(d, "targetId"), "targetName", J.str(d, "targetName"),
                            "scope", score(c.store, J.str(d, "targetId"), J.str(d, "data"))));
                }
                for (Map.Entry<Integer, JsonArray> round : rounds.entrySet()) {
                    saveResult(c.store, e, J.str(bo, "studentId"), round.getKey(), J.str(bo, "duration"), J.str(bo, "completeDate"),
                            round.getValue(), null);
                }
                saved++;
            }
            if (saved == 0) {
                throw Fail.of("no records");
            }
            return b.envelope(0, saved + " records saved", null);
        });
        r.get("terminal/exam/getExamStudent", c -> {
            JsonObject e = c.store.need("exams", c.q("examId"), "exam not found");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : J.arr(e, "students")) {
                JsonObject s = c.store.byId("students", id.getAsString());
                if (s == null) {
                    continue;
                }
                List<JsonObject> results = c.store.where("examResults", x -> J.lng(x, "examId") == J.lng(e, "id") && J.lng(x, "studentId") == J.lng(s, "id"));
                JsonObject o = studentVo(c.store, s);
                o.addProperty("id", J.num(s, "id"));
                o.addProperty("studentId", J.num(s, "id"));
                o.addProperty("classId", J.num(s, "classId"));
                o.addProperty("gradeId", J.num(s, "gradeId"));
                o.addProperty("gender", J.num(s, "gender"));
                o.addProperty("name", J.str(s, "name"));
                o.addProperty("studentCode", J.str(s, "studentNumber"));
                o.addProperty("round", results.size());
                JsonArray dataList = new JsonArray();
                double best = 0;
                int latest = 0;
                for (JsonObject x : results) {
                    JsonArray detail = new JsonArray();
                    double scope = 0;
                    latest = Math.max(latest, J.num(x, "round"));
                    for (JsonObject d : J.objects(J.arr(x, "dataList"))) {
                        scope += J.dbl(d, "scope");
                        detail.add(J.obj("index", J.num(d, "index"), "recordId", J.num(x, "id"), "targetId", J.num(d, "targetId"),
                                "targetName", J.str(d, "targetName"), "dictValue", J.str(d, "dictValue"), "data", J.str(d, "data"),
                                "scope", J.dbl(d, "scope")));
                    }
                    // a round scores the mean of its targets' scores
                    scope = detail.size() == 0 ? 0 : Math.round(scope / detail.size() * 10) / 10.0;
                    String data = J.objects(J.arr(x, "dataList")).isEmpty() ? "" : J.str(J.objects(J.arr(x, "dataList")).get(0), "data");
                    dataList.add(J.obj("index", J.num(x, "round"), "data", data, "scoreLabel", scope + "", "scope", scope, "detail", detail));
                    best = Math.max(best, scope);
                }
                o.add("dataList", dataList);
                // the round the grade row shows: the latest one
                o.addProperty("index", latest);
                o.addProperty("scope", best);
                o.add("data", results.isEmpty() ? null : J.el(J.str(J.objects(dataList).get(dataList.size() - 1), "data")));
                list.add(o);
            }
            return J.array(list);
        });
        r.get("main/static/getSportTaskSituat/{type}/{id}", c -> {
            List<JsonObject> list = new ArrayList<>();
            if ("2".equals(c.var("type"))) {
                JsonObject e = c.store.need("exams", c.var("id"), "exam not found");
                for (JsonElement id : J.arr(e, "students")) {
                    JsonObject s = c.store.byId("students", id.getAsString());
                    if (s == null) {
                        continue;
                    }
                    JsonObject last = null;
                    for (JsonObject x : c.store.where("examResults", x -> J.lng(x, "examId") == J.lng(e, "id") && J.lng(x, "studentId") == J.lng(s, "id"))) {
                        last = x;
                    }
                    list.add(situation(s, last, last == null ? new JsonArray() : itemVo(J.arr(last, "dataList"))));
                }
            } else {
                JsonObject t = c.store.need("sportTasks", c.var("id"), "homework not found");
                for (JsonObject s : Model.classStudents(c.store, J.lng(t, "classId"))) {
                    JsonObject rec = record(c.store, J.lng(t, "id"), J.lng(s, "id"));
                    list.add(situation(s, rec, rec == null ? new JsonArray() : J.arr(rec, "motionTargetList")));
                }
            }
            return J.array(list);
        });
    }

    /** The status a task shows: 1 unpublished, 2 published, 3 started, 4 ended; 0 deleted. */
    static int taskStatus(JsonObject t) {
        int stored = J.num(t, "status");
        if (stored != 2) {
            return stored;
        }
        long now = Time.now();
        if (now > J.lng(t, "endDate")) {
            return 4;
        }
        return now >= J.lng(t, "startDate") ? 3 : 2;
    }

    private static String semester(long start) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start * 1000);
        int month = cal.get(Calendar.MONTH) + 1;
        return month >= 2 && month <= 7 ? "2" : "1";
    }

    private static JsonObject taskJson(Store store, JsonObject t) {
        long classId = J.lng(t, "classId");
        int done = store.where("taskRecords", x -> J.lng(x, "taskId") == J.lng(t, "id")).size();
        JsonObject o = J.obj("id", J.str(t, "id"), "schoolId", J.str(t, "schoolId"), "schoolName", Model.schoolName(store, J.str(t, "schoolId")),
                "name", J.str(t, "name"), "releaseDate", J.str(t, "releaseDate"), "classId", J.str(t, "classId"),
                "className", Model.className(store, classId), "gradeId", J.str(t, "gradeId"),
                "gradeName", Model.gradeName(store, J.str(t, "gradeId")), "startDate", J.str(t, "startDate"),
                "endDate", J.str(t, "endDate"), "motionId", J.str(t, "motionId"), "motionName", J.str(t, "motionName"),
                "duration", J.str(t, "duration"), "createName", J.str(store.byId("teachers", J.lng(t, "createId")), "name"),
                "createDate", J.str(t, "createDate"), "workRequire", J.str(t, "workRequire"),
                "status", String.valueOf(taskStatus(t)), "countNum", String.valueOf(Model.classStudents(store, classId).size()),
                "completeNum", String.valueOf(done), "yearStr", Time.format(J.lng(t, "startDate"), "yyyy"),
                "semester", semester(J.lng(t, "startDate")));
        o.add("planTargetlList", J.arr(t, "planTargetlList"));
        return o;
    }

    /** A task's targets as the parent's MotionTarget reads them. */
    private static JsonArray targets(Store store, JsonObject t) {
        JsonArray list = new JsonArray();
        for (JsonObject m : J.objects(J.arr(t, "planTargetlList"))) {
            JsonObject target = store.byId("motionTargets", J.str(m, "id"));
            list.add(J.obj("id", J.num(m, "id"), "name", J.str(m, "name"), "unit", J.str(m, "unit"),
                    "unitType", J.num(target == null ? m : target, "unitType"), "data", J.str(m, "data")));
        }
        return list;
    }

    static JsonArray targetsOf(Store store, String motionId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : store.where("motionTargets", t -> J.str(t, "motionId").equals(motionId))) {
            list.add(J.obj("id", J.num(t, "id"), "name", J.str(t, "name"), "data", J.str(t, "data"), "unit", J.str(t, "unit"),
                    "unitType", J.num(t, "unitType"), "targetId", J.str(t, "id"), "scope", J.str(t, "scope"),
                    "dictValue", J.str(t, "dictValue")));
        }
        return J.array(list);
    }

    private static JsonObject ownTask(Call c, JsonObject teacher, String id) {
        JsonObject t = c.store.byId("sportTasks", id);
        if (t == null || J.num(t, "status") == 0 || J.lng(t, "createId") != J.lng(teacher, "id")) {
            throw Fail.of("homework not found");
        }
        return t;
    }

    private static JsonObject ownExam(Call c, JsonObject teacher, String id) {
        JsonObject e = c.store.byId("exams", id);
        if (e == null || J.lng(e, "createId") != J.lng(teacher, "id")) {
            throw Fail.of("exam not found");
        }
        return e;
    }

    private static JsonObject openExam(Call c, String id) {
        JsonObject e = c.store.need("exams", id, "exam not found");
        if (J.num(e, "status") == 3) {
            throw Fail.of("the exam has ended");
        }
        return e;
    }

    private static JsonObject record(Store store, long taskId, long studentId) {
        return store.first("taskRecords", x -> J.lng(x, "taskId") == taskId && J.lng(x, "studentId") == studentId);
    }

    /** The student a parent means: depId when it names a bound student, else the default one (or null). */
    private static JsonObject studentOf(Call c, String id) {
        for (JsonObject s : Model.boundStudents(c.store, c.userId())) {
            if (J.str(s, "id").equals(id)) {
                return s;
            }
        }
        return Model.defaultStudent(c.store, c.userId());
    }

    /** A result's score out of 100: its share of the target's range (its scope, "min-max"); 0 when unreadable. */
    private static double score(Store store, String targetId, String data) {
        Matcher range = Pattern.compile("(-?[\\d.]+)-(-?[\\d.]+)").matcher(J.str(store.byId("motionTargets", targetId), "scope"));
        try {
            double value = Double.parseDouble(data.trim());
            if (!range.matches()) {
                return 0;
            }
            double min = Double.parseDouble(range.group(1));
            double max = Double.parseDouble(range.group(2));
            return max <= min ? 0 : Math.round(Math.max(0, Math.min(1, (value - min) / (max - min))) * 1000) / 10.0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int examRound(Store store, JsonObject e, String studentId) {
        return store.where("examResults", x -> J.lng(x, "examId") == J.lng(e, "id") && J.str(x, "studentId").equals(studentId)).size() + 1;
    }

    private static void saveResult(Store store, JsonObject e, String studentId, int round, String duration, String completeDate,
                                   JsonArray data, JsonObject extra) {
        if (store.byId("students", studentId) == null) {
            throw Fail.of("student not found");
        }
        JsonObject x = store.first("examResults", y -> J.lng(y, "examId") == J.lng(e, "id") && J.str(y, "studentId").equals(studentId)
                && J.num(y, "round") == round);
        if (x == null) {
            x = store.insert("examResults", J.obj("examId", J.num(e, "id"), "studentId", studentId, "round", round));
        }
        x.addProperty("duration", duration);
        x.addProperty("completeDate", completeDate);
        x.add("dataList", data);
        if (extra != null) {
            J.copy(extra, x, "image", "video", "remark");
        }
        e.addProperty("status", 2);
    }

    private static JsonObject examJson(Store store, JsonObject e) {
        List<JsonObject> classes = J.objects(J.arr(e, "classes"));
        JsonObject first = classes.isEmpty() ? new JsonObject() : classes.get(0);
        long done = store.where("examResults", x -> J.lng(x, "examId") == J.lng(e, "id")).stream()
                .map(x -> J.str(x, "studentId")).distinct().count();
        JsonObject o = J.obj("id", J.str(e, "id"), "name", J.str(e, "name"), "schoolId", J.str(e, "schoolId"),
                "schoolName", Model.schoolName(store, J.str(e, "schoolId")), "classId", J.str(first, "classId"),
                "className", J.str(first, "className"), "gradeId", J.str(first, "gradeId"), "gradeName", J.str(first, "gradeName"),
                "completeNum", String.valueOf(done), "countNum", String.valueOf(J.arr(e, "students").size()),
                "createDate", J.str(e, "createDate"), "createName", J.str(store.byId("teachers", J.lng(e, "createId")), "name"),
                "duration", J.str(e, "duration"), "motionId", J.str(e, "motionId"), "motionName", J.str(e, "motionName"),
                "motionCategory", J.str(e, "motionCategory"), "round", J.str(e, "round"), "standardId", J.str(e, "standardId"),
                "standardName", J.str(e, "standardName"), "status", J.str(e, "status"), "type", J.str(e, "type"),
                "yearStr", Time.format(J.lng(e, "createDate"), "yyyy"), "semester", semester(J.lng(e, "createDate")), "studentId", "");
        JsonArray planTargets = J.arr(e, "planTargetlList");
        o.add("planTargetlList", planTargets);
        o.add("motionTargetList", planTargets.size() > 0 ? planTargets : targetsOf(store, J.str(e, "motionId")));
        return o;
    }

    private static JsonObject studentVo(Store store, JsonObject s) {
        JsonObject o = SchoolApi.studentJson(store, s);
        o.addProperty("studentId", J.str(s, "id"));
        o.addProperty("studentName", J.str(s, "name"));
        o.addProperty("studentNumber", J.str(s, "studentNumber"));
        return o;
    }

    private static JsonArray itemVo(JsonArray dataList) {
        JsonArray items = new JsonArray();
        for (JsonObject d : J.objects(dataList)) {
            items.add(J.obj("id", J.str(d, "targetId"), "name", J.str(d, "targetName"), "data", J.str(d, "data"),
                    "dictValue", J.str(d, "dictValue"), "scope", J.str(d, "scope"), "targetId", J.str(d, "targetId")));
        }
        return items;
    }

    private static JsonObject situation(JsonObject s, JsonObject record, JsonArray items) {
        double scope = 0;
        for (JsonObject d : J.objects(items)) {
            scope += J.dbl(d, "scope");
        }
        return J.obj("id", record == null ? "" : J.str(record, "id"), "studentId", J.str(s, "id"), "name", J.str(s, "name"),
                "headUrl", J.str(s, "headUrl"), "duration", J.str(record, "duration"), "scope", record == null ? "" : String.valueOf(scope),
                "itemVo", items);
    }

    /** Tells the parents of a class's students about a task (a message per parent). */
    static void notifyClass(Store store, long classId, String title, String content, int tagId, int type) {
        for (JsonObject s : Model.classStudents(store, classId)) {
            for (JsonObject binding : store.where("bindings", x -> J.lng(x, "studentId") == J.lng(s, "id"))) {
                MessageApi.send(store, J.lng(binding, "userId"), title, content, tagId, type, "");
            }
        }
    }
}
