// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): InfoApi.
package com.obvera.backend;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Class tasks (information/taskInfo), psychological tests (information/testProject), health classes
 * and videos (information/hVideo), ads (information/open/getAdvList, information/api/getList) and
 * dictionaries (system/dict).
 *
 * <p>A class task is stored 0 (draft), 1 (published) or 3 (taken back); a published one shows 2
 * once started and 3 once ended. A test is stored 0 or 1 and shows 2 once answered, 3 once ended.
 */
final class InfoApi {
    private InfoApi() {
    }

    static void register(Router r, Backend b) {
        // class tasks
        r.get("information/taskInfo/getList/{pageNo}/{status}", c -> {
            int status = c.intVar("status");
            List<JsonObject> list = new ArrayList<>();
            if (teacherView(c)) {
                JsonObject teacher = Model.teacher(c);
                for (JsonObject t : c.store.where("infoTasks", t -> J.lng(t, "createId") == J.lng(teacher, "id"))) {
                    if (taskStatus(t) == status) {
                        list.add(0, teacherTask(c.store, t));
                    }
                }
            } else {
                JsonObject student = Model.defaultStudent(c.store, c.userId());
                for (JsonObject t : student == null ? new ArrayList<JsonObject>() : classTasks(c.store, student)) {
                    JsonObject mine = taskRecord(c.store, t, J.lng(student, "id"));
                    int shown = mine != null || taskStatus(t) == 3 ? 3 : 2;
                    if (status == 0 || shown == status) {
                        list.add(0, parentTask(c.store, t, mine, shown));
                    }
                }
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.get("information/taskInfo/findById/{id}", c -> {
            JsonObject t = c.store.need("infoTasks", c.var("id"), "task not found");
            JsonObject student = Model.defaultStudent(c.store, c.userId());
            JsonObject mine = student == null ? null : taskRecord(c.store, t, J.lng(student, "id"));
            return parentTask(c.store, t, mine, mine != null || taskStatus(t) == 3 ? 3 : 2);
        });
        r.post("information/taskInfo/updateTaskInfo", c -> {
            JsonObject body = c.json();
            JsonObject t = c.store.need("infoTasks", J.str(body, "taskId"), "task not found");
            JsonObject student = Model.student(c);
            if (J.num(t, "status") != 1 || J.lng(t, "classId") != J.lng(student, "classId")) {
                throw Fail.of("this task is not open to the student");
            }
            JsonObject record = taskRecord(c.store, t, J.lng(student, "id"));
            if (record == null) {
                record = c.store.insert("infoTaskRecords", J.obj("taskId", J.num(t, "id"), "studentId", J.num(student, "id"),
                        "userId", c.userId()));
            }
            J.copy(body, record, "motionTargetList", "recordStatus", "remark", "image", "video");
            record.addProperty("completeDate", Time.nowText());
            return b.envelope(0, "checked in", null);
        });
        r.get("information/taskInfo/getUserDetails/{taskId}", c -> {
            JsonObject t = c.store.need("infoTasks", c.var("taskId"), "task not found");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : c.store.where("infoTaskRecords", x -> J.lng(x, "taskId") == J.lng(t, "id"))) {
                JsonObject s = c.store.byId("students", J.lng(x, "studentId"));
                JsonObject o = parentTask(c.store, t, x, 3);
                o.addProperty("userName", J.str(s, "name"));
                o.addProperty("headImage", J.str(s, "headUrl"));
                list.add(o);
            }
            return J.array(list);
        });
        r.post("information/taskInfo/save", c -> {
            JsonObject body = c.json();
            JsonObject teacher = Model.teacher(c);
            if (J.str(body, "name").trim().isEmpty()) {
                throw Fail.of("task name missing");
            }
            if (Time.parse(J.str(body, "endDate")) < Time.parse(J.str(body, "startDate"))) {
                throw Fail.of("check the start and end dates");
            }
            JsonObject t;
            if (J.str(body, "id").isEmpty()) {
                t = c.store.insert("infoTasks", J.obj("createId", J.num(teacher, "id"), "schoolId", J.str(teacher, "schoolId"),
                        "createDate", Time.nowText()));
            } else {
                t = ownTask(c, teacher, J.str(body, "id"));
            }
            J.copy(body, t, "classId", "gradeId", "name", "remark", "startDate", "endDate", "taskTarget", "taskType", "image", "video");
            t.addProperty("status", J.str(body, "status").isEmpty() ? "0" : J.str(body, "status"));
            return b.envelope(0, "task saved", J.str(t, "id"));
        });
        r.delete("information/taskInfo/deleteTask/{taskId}", c -> {
            JsonObject t = ownTask(c, Model.teacher(c), c.var("taskId"));
            c.store.delete("infoTasks", J.lng(t, "id"));
            c.store.all("infoTaskRecords").removeIf(x -> J.lng(x, "taskId") == J.lng(t, "id"));
            return b.envelope(0, "task deleted", null);
        });
        r.post("information/taskInfo/releaseTask/{taskId}/{status}", c -> {
            JsonObject t = ownTask(c, Model.teacher(c), c.var("taskId"));
            String status = c.var("status");
            if (!status.equals("0") && !status.equals("1") && !status.equals("3")) {
                throw Fail.of("unknown status");
            }
            t.addProperty("status", status);
            if ("1".equals(status)) {
                SportApi.notifyClass(c.store, J.lng(t, "classId"), "New task: " + J.str(t, "name"), J.str(t, "remark"), J.num(t, "id"), 2);
            }
            return b.envelope(0, "1".equals(status) ? "task published" : "task taken back", null);
        });

        // psychological tests
        r.get("information/testProject/getList/{pageNo}/{status}", c -> {
            int status = c.intVar("status");
            List<JsonObject> list = new ArrayList<>();
            if (teacherView(c)) {
                JsonObject teacher = Model.teacher(c);
                for (JsonObject t : c.store.where("tests", t -> J.lng(t, "createId") == J.lng(teacher, "id"))) {
                    if (testStatus(c.store, t) == status) {
                        list.add(0, testJson(c.store, t, null, testStatus(c.store, t)));
                    }
                }
            } else {
                JsonObject student = Model.defaultStudent(c.store, c.userId());
                long classId = student == null ? -1 : J.lng(student, "classId");
                for (JsonObject t : c.store.where("tests", t -> J.num(t, "status") == 1 && inClasses(t, classId))) {
                    JsonObject answer = c.store.first("testAnswers", x -> J.lng(x, "testId") == J.lng(t, "id") && J.lng(x, "studentId") == J.lng(student, "id"));
                    int shown = answer != null || Time.now() > Time.endOfDay(J.str(t, "endDate")) ? 3 : 2;
                    if (status == 4 || shown == status) {
                        JsonObject o = testJson(c.store, t, answer, shown);
                        // the parent's ParentManageBean reads these as numbers
                        for (String key : new String[] {"gradeId", "testpaperId", "createId", "type"}) {
                            o.addProperty(key, J.num(o, key));
                        }
                        list.add(0, o);
                    }
                }
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.get("information/testProject/getPaperList/{userType}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : c.store.where("testPapers", p -> J.str(p, "userType").equals(c.var("userType")))) {
                JsonObject o = p.deepCopy();
                o.addProperty("useNum", String.valueOf(c.store.where("tests", t -> J.lng(t, "testpaperId") == J.lng(p, "id")).size()));
                list.add(o);
            }
            return J.array(list);
        });
        r.post("information/testProject/saveClass", c -> {
            JsonObject body = c.json();
            JsonObject teacher = Model.teacher(c);
            if (J.str(body, "name").trim().isEmpty() || c.store.byId("testPapers", J.str(body, "testpaperId")) == null) {
                throw Fail.of("name and test paper are required");
            }
            if (J.arr(body, "classes").size() == 0) {
                throw Fail.of("choose at least one class");
            }
            JsonObject t;
            if (J.str(body, "id").isEmpty()) {
                t = c.store.insert("tests", J.obj("createId", J.num(teacher, "id"), "schoolId", J.str(teacher, "schoolId"),
                        "status", 0, "createDate", Time.nowText(), "startDate", Time.nowText()));
            } else {
                t = ownTest(c, teacher, J.str(body, "id"));
                t.addProperty("oldTestpaperId", J.str(t, "testpaperId"));
            }
            J.copy(body, t, "name", "type", "typeName", "endDate", "testpaperId", "classes");
            if (Time.parse(J.str(t, "endDate")) > 0 && J.str(t, "endDate").length() == Time.DAY.length()) {
                t.addProperty("endDate", J.str(t, "endDate") + " 23:59:59");
            }
            return b.envelope(0, "test saved", J.str(t, "id"));
        });
        r.delete("information/testProject/deleteTask/{id}", c -> {
            JsonObject t = ownTest(c, Model.teacher(c), c.var("id"));
            c.store.delete("tests", J.lng(t, "id"));
            return b.envelope(0, "test deleted", null);
        });
        r.post("information/testProject/releaseTask/{id}/{status}", c -> {
            JsonObject t = ownTest(c, Model.teacher(c), c.var("id"));
            boolean publish = "1".equals(c.var("status"));
            if (!publish && c.store.first("testAnswers", x -> J.lng(x, "testId") == J.lng(t, "id")) != null) {
                throw Fail.of("the test has answers and cannot be taken back");
            }
            t.addProperty("status", publish ? 1 : 0);
            if (publish) {
                for (JsonObject k : J.objects(J.arr(t, "classes"))) {
                    SportApi.notifyClass(c.store, Store.parseId(J.str(k, "classId")), "New test: " + J.str(t, "name"), J.str(t, "typeName"), J.num(t, "id"), 3);
                }
            }
            return b.envelope(0, publish ? "test published" : "test taken back", null);
        });

        // health classes and videos
        r.get("information/hVideo/getHealthyList", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject k : c.store.all("healthCategories")) {
                JsonObject o = k.deepCopy();
                o.addProperty("id", J.str(k, "id"));
                o.addProperty("categoryId", J.str(k, "id"));
                o.addProperty("categoryName", J.str(k, "title"));
                list.add(o);
            }
            return J.array(list);
        });
        r.get("information/hVideo/getList/{pageNo}", c -> J.array(J.page(videos(c.store, ""), c.intVar("pageNo"), 10)));
        r.get("information/hVideo/getList/{pageNo}/{categoryId}", c -> {
            List<JsonObject> curricula = new ArrayList<>();
            for (JsonObject k : c.store.where("healthCurricula", k -> J.str(k, "categoryId").equals(c.var("categoryId")))) {
                JsonObject o = k.deepCopy();
                o.addProperty("id", J.str(k, "id"));
                o.addProperty("categoryName", J.str(c.store.byId("healthCategories", J.str(k, "categoryId")), "title"));
                curricula.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("hcurriculumDoList", J.array(c.intVar("pageNo") <= 1 ? curricula : new ArrayList<>()));
            o.add("hvideoDoList", J.array(J.page(videos(c.store, c.var("categoryId")), c.intVar("pageNo"), 10)));
            return o;
        });

        // ads and dictionaries
        r.open("GET", "information/open/getAdvList/{pageNo}/{port}/{pageSize}/{type}", c -> {
            int type = c.intVar("type");
            String port = c.var("port");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : c.store.all("ads")) {
                if ((type == 0 || J.num(a, "type") == type) && (J.num(a, "port") == 0 || J.str(a, "port").equals(port))) {
                    list.add(0, a.deepCopy());
                }
            }
            return J.array(J.page(list, c.intVar("pageNo"), c.intVar("pageSize")));
        });
        r.get("information/api/getList/{pageNo}/{type}/{pageSize}", c -> {
            int type = c.intVar("type");
            long after = Store.parseId(c.q("id"));
            String coverType = c.q("coverType");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : c.store.all("ads")) {
                if (J.num(a, "type") == type && (coverType.isEmpty() || J.str(a, "coverType").equals(coverType))
                        && J.lng(a, "id") > after && (J.num(a, "port") == 0 || J.str(a, "port").equals(c.session.port))) {
                    list.add(0, a.deepCopy());
                }
            }
            return J.array(J.page(list, c.intVar("pageNo"), c.intVar("pageSize")));
        });
        r.get("system/dict/findByType/{type}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : c.store.where("dicts", d -> J.str(d, "type").equals(c.var("type")))) {
                list.add(J.obj("label", J.str(d, "label"), "value", J.str(d, "value")));
            }
            return J.array(list);
        });
    }

    /** The status a class task shows: 0 draft, 1 published, 2 started, 3 ended or taken back. */
    static int taskStatus(JsonObject t) {
        int stored = J.num(t, "status");
        if (stored != 1) {
            return stored;
        }
        long now = Time.now();
        if (now > Time.endOfDay(J.str(t, "endDate"))) {
            return 3;
        }
        return now >= Time.parse(J.str(t, "startDate")) ? 2 : 1;
    }

    /** Whether the caller asks as a teacher: the chosen identity, else having a teacher record and no parent identity chosen. */
    private static boolean teacherView(Call c) {
        return Model.TEACHER.equals(c.session.port)
                || !Model.PARENT.equals(c.session.port) && Model.defaultTeacher(c.store, c.userId()) != null;
    }

    private static List<JsonObject> classTasks(Store store, JsonObject student) {
        return store.where("infoTasks", t -> J.num(t, "status") == 1 && J.lng(t, "classId") == J.lng(student, "classId"));
    }

    private static JsonObject taskRecord(Store store, JsonObject t, long studentId) {
        return store.first("infoTaskRecords", x -> J.lng(x, "taskId") == J.lng(t, "id") && J.lng(x, "studentId") == studentId);
    }

    private static JsonObject ownTask(Call c, JsonObject teacher, String id) {
        JsonObject t = c.store.byId("infoTasks", id);
        if (t == null || J.lng(t, "createId") != J.lng(teacher, "id")) {
            throw Fail.of("task not found");
        }
        return t;
    }

    private static JsonObject teacherTask(Store store, JsonObject t) {
        int total = Model.classStudents(store, J.lng(t, "classId")).size();
        int done = store.where("infoTaskRecords", x -> J.lng(x, "taskId") == J.lng(t, "id")).size();
        return J.obj("id", J.str(t, "id"), "classId", J.str(t, "classId"), "className", Model.className(store, J.str(t, "classId")),
                "gradeId", J.str(t, "gradeId"), "schoolId", J.str(t, "schoolId"), "name", J.str(t, "name"), "taskName", J.str(t, "name"),
                "remark", J.str(t, "remark"), "startDate", J.str(t, "startDate"), "endDate", J.str(t, "endDate"),
                "createDate", J.str(t, "createDate"), "status", String.valueOf(taskStatus(t)), "taskTarget", J.str(t, "taskTarget"),
                "taskType", J.str(t, "taskType"), "image", J.str(t, "image"), "video", J.str(t, "video"),
                "completionRatio", done + "/" + total, "completion", String.valueOf(done), "money", "", "recordStatus", "");
    }

    private static JsonObject parentTask(Store store, JsonObject t, JsonObject record, int shown) {
        JsonObject o = J.obj("id", J.str(t, "id"), "classId", J.str(t, "classId"), "className", Model.className(store, J.str(t, "classId")),
                "gradeId", J.num(t, "gradeId"), "gradeName", Model.gradeName(store, J.str(t, "gradeId")),
                "schoolId", J.str(t, "schoolId"), "schoolName", Model.schoolName(store, J.str(t, "schoolId")),
                "name", J.str(t, "name"), "taskName", J.str(t, "name"), "remark", record == null ? J.str(t, "remark") : J.str(record, "remark"),
                "startDate", J.str(t, "startDate"), "endDate", J.str(t, "endDate"), "createDate", J.str(t, "createDate"),
                "status", String.valueOf(shown), "taskTarget", J.str(t, "taskTarget"), "taskType", J.str(t, "taskType"),
                "createId", J.num(t, "createId"), "completionStatus", record == null ? 0 : 1,
                "completeDate", J.str(record, "completeDate"), "completion", J.str(record, "recordStatus"),
                "image", record == null ? J.str(t, "image") : J.str(record, "image"),
                "video", record == null ? J.str(t, "video") : J.str(record, "video"));
        // before a reply, the targets of the task's item (its motion) for the parent to fill in
        o.add("motionTargetList", record == null ? SportApi.targetsOf(store, J.str(t, "taskType")) : J.arr(record, "motionTargetList"));
        return o;
    }

    private static boolean inClasses(JsonObject test, long classId) {
        for (JsonObject k : J.objects(J.arr(test, "classes"))) {
            if (Store.parseId(J.str(k, "classId")) == classId) {
                return true;
            }
        }
        return false;
    }

    /** A teacher's view of a test: 0 draft, 1 published, 2 answered by someone, 3 ended. */
    static int testStatus(Store store, JsonObject t) {
        if (J.num(t, "status") == 0) {
            return 0;
        }
        if (Time.now() > Time.endOfDay(J.str(t, "endDate"))) {
            return 3;
        }
        return store.first("testAnswers", x -> J.lng(x, "testId") == J.lng(t, "id")) != null ? 2 : 1;
    }

    private static JsonObject ownTest(Call c, JsonObject teacher, String id) {
        JsonObject t = c.store.byId("tests", id);
        if (t == null || J.lng(t, "createId") != J.lng(teacher, "id")) {
            throw Fail.of("test not found");
        }
        return t;
    }

    static JsonObject testJson(Store store, JsonObject t, JsonObject answer, int shown) {
        List<JsonObject> classes = J.objects(J.arr(t, "classes"));
        JsonObject first = classes.isEmpty() ? new JsonObject() : classes.get(0);
        JsonObject paper = store.byId("testPapers", J.str(t, "testpaperId"));
        return J.obj("id", J.str(t, "id"), "name", J.str(t, "name"), "type", J.str(t, "type"), "typeName", J.str(t, "typeName"),
                "classId", J.str(first, "classId"), "className", J.str(first, "className"), "gradeId", J.str(first, "gradeId"),
                "gradeName", J.str(first, "gradeName"), "schoolId", J.str(t, "schoolId"),
                "schoolName", Model.schoolName(store, J.str(t, "schoolId")), "createDate", J.str(t, "createDate"),
                "createId", J.str(t, "createId"), "startDate", J.str(t, "startDate"), "endDate", J.str(t, "endDate"),
                "status", String.valueOf(shown), "testpaperId", J.str(t, "testpaperId"), "oldTestpaperId", J.str(t, "oldTestpaperId"),
                "testPaperName", J.str(paper, "title"), "answerDate", J.str(answer, "answerDate"),
                "completeDate", J.str(answer, "answerDate"), "completionStatus", answer == null ? 0 : 1);
    }

    private static List<JsonObject> videos(Store store, String categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : store.all("healthVideos")) {
            if (categoryId.isEmpty() || J.str(v, "categoryId").equals(categoryId)) {
                JsonObject o = v.deepCopy();
                o.addProperty("id", J.str(v, "id"));
                o.addProperty("curriculumId", J.str(v, "id"));
                o.addProperty("categoryName", J.str(store.byId("healthCategories", J.str(v, "categoryId")), "title"));
                list.add(o);
            }
        }
        return list;
    }
}
