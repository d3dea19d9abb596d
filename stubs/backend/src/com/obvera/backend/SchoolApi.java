// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): SchoolApi.
package com.obvera.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Schools, grades, classes, teachers, students and their parents (school/..., school/new/...,
 * login/listMyUseSchool, changeMyUseSchool, setManagerTeacher).
 */
final class SchoolApi {
    private SchoolApi() {
    }

    static void register(Router r, Backend b) {
        r.get("school/searchSchool", c -> {
            String name = c.q("schoolName").trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : c.store.all("schools")) {
                if ((name.isEmpty() || J.str(s, "name").contains(name)) && same(s, "province", c.q("province"))
                        && same(s, "city", c.q("city")) && same(s, "county", c.q("county"))) {
                    found.add(schoolJson(c.store, s));
                }
            }
            return J.array(found);
        });
        r.post("school/new/saveAppSchoolInfo", c -> {
            JsonObject body = c.json();
            String name = J.str(body, "name").trim();
            if (name.isEmpty()) {
                throw Fail.of("school name missing");
            }
            JsonObject school = new JsonObject();
            J.copy(body, school, "addr", "city", "cityId", "county", "countyId", "images", "introduction", "logo",
                    "period", "province", "provinceId", "towns", "townsId");
            school.addProperty("name", name);
            c.store.insert("schools", school);
            // the new school's grades are those of the periods chosen (seed: periodGrades)
            for (String period : J.str(body, "period").split(",")) {
                JsonObject grades = c.store.first("periodGrades", p -> J.str(p, "period").equals(period.trim()));
                for (JsonElement g : J.arr(grades, "grades")) {
                    c.store.insert("grades", J.obj("schoolId", J.num(school, "id"), "name", g.getAsString()));
                }
            }
            return J.str(school, "id");
        });
        r.get("school/listGrades/{schoolId}", c -> grades(c));
        r.get("school/listGradesAll/{schoolId}", c -> grades(c));
        r.get("school/listClasses/{gradeId}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject k : c.store.where("classes", k -> J.str(k, "gradeId").equals(c.var("gradeId")))) {
                list.add(J.obj("id", J.str(k, "id"), "name", J.str(k, "name")));
            }
            return J.array(list);
        });
        r.post("school/new/saveAppClassInfo", c -> {
            JsonObject body = c.json();
            JsonObject grade = c.store.need("grades", J.str(body, "gradeId"), "grade not found");
            String name = J.str(body, "name").trim();
            if (name.isEmpty()) {
                throw Fail.of("class name missing");
            }
            JsonObject same = c.store.first("classes", k -> J.lng(k, "gradeId") == J.lng(grade, "id") && J.str(k, "name").equals(name));
            if (same != null) {
                throw Fail.of("the class already exists");
            }
            JsonObject k = c.store.insert("classes", J.obj("schoolId", J.num(grade, "schoolId"), "gradeId", J.num(grade, "id"), "name", name));
            return J.str(k, "id");
        });
        r.post("school/new/saveAppTeacher", c -> {
            JsonObject body = c.json();
            JsonObject k = c.store.need("classes", J.str(body, "classId"), "class not found");
            JsonObject teacher = teacherAt(c, J.lng(k, "schoolId"));
            bindClass(c.store, teacher, k, J.str(body, "relation"));
            return b.envelope(0, "joined the class", null);
        });
        r.post("school/bindMyClassTeacher", c -> {
            JsonObject body = c.json();
            JsonObject k = c.store.need("classes", J.str(body, "classId"), "class not found");
            JsonObject teacher = c.store.byId("teachers", J.str(body, "teacherId"));
            if (teacher == null || J.lng(teacher, "userId") != c.userId() || J.lng(teacher, "schoolId") != J.lng(k, "schoolId")) {
                teacher = teacherAt(c, J.lng(k, "schoolId"));
            }
            bindClass(c.store, teacher, k, J.str(body, "relation"));
            return b.envelope(0, "joined the class", null);
        });
        r.post("school/bindStudent", c -> {
            JsonObject body = c.json();
            JsonObject k = c.store.need("classes", J.str(body, "classId"), "class not found");
            String name = J.str(body, "name").trim();
            if (name.isEmpty()) {
                throw Fail.of("student name missing");
            }
            JsonObject student = c.store.first("students", s -> J.lng(s, "classId") == J.lng(k, "id") && J.str(s, "name").equals(name));
            if (student == null) {
                student = c.store.insert("students", J.obj("name", name, "schoolId", J.num(k, "schoolId"),
                        "gradeId", J.num(k, "gradeId"), "classId", J.num(k, "id"), "gender", J.str(body, "gender"),
                        "birthday", J.str(body, "birthday"), "headUrl", ""));
            }
            long studentId = J.lng(student, "id");
            if (c.store.first("bindings", x -> J.lng(x, "userId") == c.userId() && J.lng(x, "studentId") == studentId) != null) {
                throw Fail.of("this student is already bound");
            }
            JsonObject user = c.user();
            c.store.insert("bindings", J.obj("userId", c.userId(), "studentId", studentId, "relation", J.str(body, "relation")));
            user.addProperty("parent", true);
            return b.envelope(0, "student bound", null);
        });
        r.post("school/unBindStudent/{studentId}", c -> {
            boolean removed = c.store.all("bindings").removeIf(x -> J.lng(x, "userId") == c.userId()
                    && J.str(x, "studentId").equals(c.var("studentId")));
            if (!removed) {
                throw Fail.of("student not bound");
            }
            return b.envelope(0, "student unbound", null);
        });
        r.post("school/updateDefaultStudent/{studentId}", c -> {
            JsonObject student = mine(c, c.var("studentId"));
            c.user().addProperty("defaultStudentId", J.num(student, "id"));
            return b.envelope(0, "default student set", null);
        });
        r.get("school/listBindStudents", c -> {
            JsonObject def = Model.defaultStudent(c.store, c.userId());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : Model.boundStudents(c.store, c.userId())) {
                JsonObject o = studentJson(c.store, s);
                JsonObject binding = c.store.first("bindings", x -> J.lng(x, "userId") == c.userId() && J.lng(x, "studentId") == J.lng(s, "id"));
                o.addProperty("relation", J.str(binding, "relation"));
                o.addProperty("status", s == def ? "2" : "1");
                list.add(o);
            }
            return J.array(list);
        });
        r.get("school/listBindParent/{studentId}", c -> {
            mine(c, c.var("studentId"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : c.store.where("bindings", x -> J.str(x, "studentId").equals(c.var("studentId")))) {
                JsonObject parent = c.store.byId("users", J.lng(x, "userId"));
                list.add(J.obj("id", J.str(x, "id"), "name", J.str(parent, "name"), "phone", J.str(parent, "phone"),
                        "relation", J.str(x, "relation")));
            }
            return J.array(list);
        });
        r.post("school/shareBindStudent/{studentId}", c -> {
            JsonObject student = mine(c, c.var("studentId"));
            JsonObject body = c.json();
            JsonObject other = AccountApi.findUser(c.store, J.str(body, "phone"));
            if (other == null) {
                throw Fail.of("no account with this phone number");
            }
            if (c.store.first("bindings", x -> J.lng(x, "userId") == J.lng(other, "id") && J.lng(x, "studentId") == J.lng(student, "id")) != null) {
                throw Fail.of("already a family member");
            }
            c.store.insert("bindings", J.obj("userId", J.num(other, "id"), "studentId", J.num(student, "id"), "relation", J.str(body, "relation")));
            other.addProperty("parent", true);
            return b.envelope(0, "family member added", null);
        });
        r.put("school/updateBindStudent/{studentId}/{id}", c -> {
            mine(c, c.var("studentId"));
            JsonObject x = c.store.need("bindings", c.var("id"), "family member not found");
            JsonObject body = c.json();
            if (J.has(body, "relation")) {
                x.addProperty("relation", J.str(body, "relation"));
            }
            if (J.has(body, "phone")) {
                JsonObject other = AccountApi.findUser(c.store, J.str(body, "phone"));
                if (other == null) {
                    throw Fail.of("no account with this phone number");
                }
                x.addProperty("userId", J.num(other, "id"));
                other.addProperty("parent", true);
            }
            return b.envelope(0, "family member changed", null);
        });
        r.delete("school/deleteBindStudent/{id}", c -> {
            JsonObject x = c.store.need("bindings", c.var("id"), "family member not found");
            mine(c, J.str(x, "studentId"));
            c.store.delete("bindings", J.lng(x, "id"));
            return b.envelope(0, "family member removed", null);
        });
        r.post("school/setStudentHeadUrl", c -> {
            JsonObject body = c.json();
            JsonObject s = c.store.need("students", J.str(body, "id"), "student not found");
            s.addProperty("headUrl", J.str(body, "headUrl"));
            return b.envelope(0, "saved", null);
        });
        r.get("school/getStudents/{studentId}", c -> {
            JsonObject s = c.store.need("students", c.var("studentId"), "student not found");
            JsonObject o = studentJson(c.store, s);
            o.addProperty("id", J.num(s, "id"));
            o.addProperty("classId", J.num(s, "classId"));
            o.addProperty("gradeId", J.num(s, "gradeId"));
            o.addProperty("origin", J.str(s, "origin"));
            List<JsonObject> parents = new ArrayList<>();
            for (JsonObject x : c.store.where("bindings", x -> J.lng(x, "studentId") == J.lng(s, "id"))) {
                JsonObject p = c.store.byId("users", J.lng(x, "userId"));
                parents.add(J.obj("id", J.num(x, "id"), "name", J.str(p, "name"), "parentId", J.num(x, "userId"),
                        "phone", J.str(p, "phone"), "relation", J.str(x, "relation"), "schoolId", J.str(s, "schoolId"),
                        "studentId", J.num(s, "id")));
            }
            o.add("parents", J.array(parents));
            o.addProperty("parentNum", parents.size());
            return o;
        });

        r.get("school/getTeacherInfo", c -> teacherInfo(c.store, Model.teacher(c)));
        r.post("school/updateTeacherInfo", c -> {
            JsonObject teacher = Model.teacher(c);
            J.copy(c.json(), teacher, "cert", "education", "gender", "graduationSchool", "headUrl", "introduction", "job",
                    "jobRank", "major", "name", "origin", "rank", "subject");
            return b.envelope(0, "saved", null);
        });
        r.get("school/listTeacherClass", c -> {
            JsonObject teacher = Model.teacher(c);
            List<JsonObject> list = new ArrayList<>();
            for (long classId : Model.teacherClassIds(c.store, J.lng(teacher, "id"))) {
                JsonObject k = c.store.byId("classes", classId);
                if (k != null) {
                    list.add(J.obj("gradeId", J.str(k, "gradeId"), "gradeName", Model.gradeName(c.store, J.str(k, "gradeId")),
                            "classId", J.str(k, "id"), "className", J.str(k, "name"), "schoolId", J.str(k, "schoolId"),
                            "schoolName", Model.schoolName(c.store, J.str(k, "schoolId"))));
                }
            }
            return J.array(list);
        });
        r.get("school/listTeacherStudents/{schoolId}/{classId}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : Model.classStudents(c.store, c.intVar("classId"))) {
                list.add(J.obj("id", J.str(s, "id"), "name", J.str(s, "name"), "cardId", J.str(s, "cardId"),
                        "headUrl", J.str(s, "headUrl"), "gender", J.str(s, "gender")));
            }
            return J.array(list);
        });
        r.get("school/pageStudents", c -> {
            String search = c.q("search");
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject s : c.store.all("students")) {
                if (!J.str(s, "schoolId").equals(c.q("schoolId")) || !c.q("gradeId").isEmpty() && !J.str(s, "gradeId").equals(c.q("gradeId"))
                        || !c.q("classId").isEmpty() && !J.str(s, "classId").equals(c.q("classId"))
                        || !search.isEmpty() && !J.str(s, "name").contains(search)) {
                    continue;
                }
                JsonObject o = studentJson(c.store, s);
                o.addProperty("id", J.num(s, "id"));
                o.addProperty("studentName", J.str(s, "name"));
                o.addProperty("studentNumber", J.str(s, "studentNumber"));
                all.add(o);
            }
            int pageSize = c.q("pageSize").isEmpty() ? Math.max(all.size(), 1) : (int) Store.parseId(c.q("pageSize"));
            int pageNo = c.q("pageNum").isEmpty() ? 1 : (int) Store.parseId(c.q("pageNum"));
            return pageOf(all, pageNo, pageSize);
        });
        r.open("GET", "school/open/getQrcode", c -> {
            JsonObject k = c.store.need("classes", c.q("classId"), "class not found");
            JsonObject version = c.store.first("versions", v -> true);
            String url = J.str(version, "url");
            return J.obj("android", url.startsWith("http") || url.isEmpty() ? url : c.base() + url, "ios", "", "code",
                    "schoolId=" + J.str(k, "schoolId") + "&gradeId=" + J.str(k, "gradeId") + "&classId=" + J.str(k, "id"),
                    "schoolName", Model.schoolName(c.store, J.str(k, "schoolId")),
                    "gradeName", Model.gradeName(c.store, J.str(k, "gradeId")), "claaName", J.str(k, "name"));
        });

        r.get("login/listMyUseSchool", c -> {
            List<JsonObject> list = new ArrayList<>();
            JsonObject current = Model.teacher(c);
            for (JsonObject t : c.store.where("teachers", t -> J.lng(t, "userId") == c.userId())) {
                JsonObject s = c.store.byId("schools", J.lng(t, "schoolId"));
                list.add(J.obj("schoolId", J.num(s, "id"), "schoolName", J.str(s, "name"),
                        "isManager", J.bool(t, "manager") ? "1" : "0", "logo", J.str(s, "logo"), "teacherId", J.num(t, "id"),
                        "addr", J.str(s, "addr"), "city", J.str(s, "city"), "county", J.str(s, "county"),
                        "isDefault", t == current, "period", J.str(s, "period"), "province", J.str(s, "province"),
                        "towns", J.str(s, "towns")));
            }
            return J.array(list);
        });
        r.put("login/changeMyUseSchool/{teacherId}", c -> {
            JsonObject chosen = myTeacher(c, c.var("teacherId"));
            for (JsonObject t : c.store.where("teachers", t -> J.lng(t, "userId") == c.userId())) {
                t.addProperty("isDefault", t == chosen);
            }
            c.session.port = Model.TEACHER;
            c.session.roleId = J.lng(chosen, "id");
            return Model.userJson(c.store, c.user(), c.session);
        });
        r.post("login/setManagerTeacher/{teacherId}", c -> {
            JsonObject t = myTeacher(c, c.var("teacherId"));
            t.addProperty("manager", !J.bool(t, "manager"));
            return b.envelope(0, J.bool(t, "manager") ? "set as managing teacher" : "no longer managing teacher", null);
        });
        r.get("school/new/checkShowMoney", c -> {
            JsonObject setting = c.store.first("settings", s -> "showMoney".equals(J.str(s, "key")));
            return String.valueOf(J.bool(setting, "value"));
        });
    }

    private static boolean same(JsonObject row, String key, String wanted) {
        return wanted == null || wanted.trim().isEmpty() || J.str(row, key).equals(wanted.trim());
    }

    static JsonObject schoolJson(Store store, JsonObject s) {
        long id = J.lng(s, "id");
        JsonObject o = J.obj("schoolId", J.num(s, "id"), "schoolName", J.str(s, "name"));
        J.copy(s, o, "addr", "city", "county", "period", "province", "towns");
        for (String key : new String[] {"cityId", "countyId", "provinceId", "townsId"}) {
            o.addProperty(key, J.num(s, key));
        }
        o.addProperty("openClass", store.where("classes", k -> J.lng(k, "schoolId") == id).size());
        o.addProperty("openStudent", store.where("students", k -> J.lng(k, "schoolId") == id).size());
        o.addProperty("openTeacher", store.where("teachers", k -> J.lng(k, "schoolId") == id).size());
        return o;
    }

    private static JsonArray grades(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : c.store.where("grades", g -> J.str(g, "schoolId").equals(c.var("schoolId")))) {
            list.add(J.obj("id", J.str(g, "id"), "name", J.str(g, "name")));
        }
        return J.array(list);
    }

    /** The caller's teacher record at a school, made when the caller has none there yet. */
    private static JsonObject teacherAt(Call c, long schoolId) {
        JsonObject t = c.store.first("teachers", x -> J.lng(x, "userId") == c.userId() && J.lng(x, "schoolId") == schoolId);
        if (t == null) {
            boolean first = Model.defaultTeacher(c.store, c.userId()) == null;
            t = c.store.insert("teachers", J.obj("userId", c.userId(), "schoolId", schoolId,
                    "name", J.str(c.user(), "name"), "isDefault", first, "createDate", Time.nowText()));
        }
        return t;
    }

    private static void bindClass(Store store, JsonObject teacher, JsonObject k, String subject) {
        long teacherId = J.lng(teacher, "id");
        JsonObject ct = store.first("classTeachers", x -> J.lng(x, "teacherId") == teacherId && J.lng(x, "classId") == J.lng(k, "id"));
        if (ct == null) {
            store.insert("classTeachers", J.obj("teacherId", teacherId, "classId", J.num(k, "id"), "subject", subject));
        } else {
            ct.addProperty("subject", subject);
        }
        if (!subject.isEmpty()) {
            teacher.addProperty("subject", subject);
        }
    }

    private static JsonObject myTeacher(Call c, String teacherId) {
        JsonObject t = c.store.byId("teachers", teacherId);
        if (t == null || J.lng(t, "userId") != c.userId()) {
            throw Fail.of("teacher record not found");
        }
        return t;
    }

    /** A student the caller has bound. */
    private static JsonObject mine(Call c, String studentId) {
        for (JsonObject s : Model.boundStudents(c.store, c.userId())) {
            if (J.str(s, "id").equals(studentId)) {
                return s;
            }
        }
        throw Fail.of("student not bound");
    }

    /** A student with school, grade and class names, as the student beans read it. */
    static JsonObject studentJson(Store store, JsonObject s) {
        return J.obj("id", J.str(s, "id"), "name", J.str(s, "name"), "headUrl", J.str(s, "headUrl"),
                "schoolId", J.str(s, "schoolId"), "schoolName", Model.schoolName(store, J.str(s, "schoolId")),
                "gradeId", J.str(s, "gradeId"), "gradeName", Model.gradeName(store, J.str(s, "gradeId")),
                "classId", J.str(s, "classId"), "className", Model.className(store, J.str(s, "classId")),
                "gender", J.str(s, "gender"), "birthday", J.str(s, "birthday"), "cardId", J.str(s, "cardId"),
                "faceInfo", J.str(s, "faceInfo"));
    }

    static JsonObject teacherInfo(Store store, JsonObject t) {
        JsonObject user = store.byId("users", J.lng(t, "userId"));
        JsonObject o = J.obj("id", J.num(t, "id"), "schoolId", J.num(t, "schoolId"),
                "schoolName", Model.schoolName(store, J.str(t, "schoolId")), "status", 1,
                "gender", J.num(J.has(t, "gender") ? t : user, "gender"),
                "phone", J.str(user, "phone"), "openId", J.str(user, "openId"), "qqId", J.str(user, "qqId"),
                "iosId", "", "createDate", J.str(t, "createDate"),
                "period", J.str(store.byId("schools", J.lng(t, "schoolId")), "period"));
        for (String key : new String[] {"cert", "education", "graduationSchool", "introduction", "job", "jobRank", "major",
            "origin", "rank", "subject"}) {
            o.addProperty(key, J.str(t, key));
        }
        o.addProperty("name", J.str(t, "name").isEmpty() ? J.str(user, "name") : J.str(t, "name"));
        o.addProperty("headUrl", J.str(t, "headUrl").isEmpty() ? J.str(user, "headUrl") : J.str(t, "headUrl"));
        return o;
    }

    /** A page object as the teacher beans read it: {content, pageNum, pageSize, totalPages, totalSize}. */
    static JsonObject pageOf(List<JsonObject> all, int pageNo, int pageSize) {
        int size = pageSize <= 0 ? 10 : pageSize;
        return J.obj("content", J.array(J.page(all, pageNo, size)), "pageNum", String.valueOf(Math.max(pageNo, 1)),
                "pageSize", String.valueOf(size), "totalPages", String.valueOf((all.size() + size - 1) / size),
                "totalSize", String.valueOf(all.size()));
    }
}
