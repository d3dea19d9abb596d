// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Model.
package com.obvera.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/** Lookups several areas share: a user's identities, the caller's teacher record and school names. */
final class Model {
    static final String TEACHER = "1";
    static final String PARENT = "2";
    static final String EXPERT = "3";

    private Model() {
    }

    /** The user's identities as RoleBean rows: teacher (at the default school), parent, expert. */
    static List<JsonObject> roles(Store store, JsonObject user) {
        long userId = J.lng(user, "id");
        List<JsonObject> roles = new ArrayList<>();
        JsonObject teacher = defaultTeacher(store, userId);
        if (teacher != null) {
            JsonObject school = store.byId("schools", J.lng(teacher, "schoolId"));
            roles.add(J.obj("id", J.str(teacher, "id"), "depId", J.str(teacher, "schoolId"),
                    "depName", J.str(school, "name"), "name", nameOr(teacher, user), "port", TEACHER));
        }
        if (J.bool(user, "parent")) {
            JsonObject student = defaultStudent(store, userId);
            roles.add(J.obj("id", String.valueOf(userId), "depId", student == null ? "" : J.str(student, "schoolId"),
                    "depName", student == null ? "" : J.str(store.byId("schools", J.lng(student, "schoolId")), "name"),
                    "name", J.str(user, "name"), "port", PARENT));
        }
        JsonObject expert = store.first("experts", e -> J.lng(e, "userId") == userId && "1".equals(J.str(e, "consultStatus")));
        if (expert != null) {
            roles.add(J.obj("id", J.str(expert, "id"), "depId", "", "depName", "", "name", nameOr(expert, user), "port", EXPERT));
        }
        return roles;
    }

    private static String nameOr(JsonObject row, JsonObject user) {
        String name = J.str(row, "name");
        return name.isEmpty() ? J.str(user, "name") : name;
    }

    /** The user as the app's User bean, with the identities and the session's token and identity. */
    static JsonObject userJson(Store store, JsonObject user, Sessions.Session session) {
        JsonObject o = J.obj("name", J.str(user, "name"), "phone", J.str(user, "phone"),
                "phoneCode", J.str(user, "phoneCode"), "email", J.str(user, "email"),
                "headUrl", J.str(user, "headUrl"), "addr", J.str(user, "addr"),
                "timeZone", J.str(user, "timeZone"), "gender", J.str(user, "gender"),
                "birthday", J.str(user, "birthday"), "openId", J.str(user, "openId"),
                "qqId", J.str(user, "qqId"));
        JsonArray list = J.array(roles(store, user));
        o.add("list", list);
        String port = session == null ? "" : session.port;
        String depId = "";
        for (JsonObject role : J.objects(list)) {
            if (J.str(role, "port").equals(port)) {
                depId = J.str(role, "depId");
            }
        }
        o.addProperty("port", port);
        o.addProperty("depId", depId);
        o.addProperty("token", session == null ? "" : session.token);
        return o;
    }

    /** The teacher record of the user's default school (the first one when none is marked). */
    static JsonObject defaultTeacher(Store store, long userId) {
        List<JsonObject> mine = store.where("teachers", t -> J.lng(t, "userId") == userId);
        for (JsonObject t : mine) {
            if (J.bool(t, "isDefault")) {
                return t;
            }
        }
        return mine.isEmpty() ? null : mine.get(0);
    }

    /** The caller's teacher record: the chosen identity's, else the default one. */
    static JsonObject teacher(Call c) {
        JsonObject t = null;
        if (TEACHER.equals(c.session.port)) {
            t = c.store.byId("teachers", c.session.roleId);
        }
        if (t == null) {
            t = defaultTeacher(c.store, c.userId());
        }
        if (t == null) {
            throw Fail.of("not a teacher");
        }
        return t;
    }

    /** The caller's expert record (approved or not), or null. */
    static JsonObject expert(Call c) {
        return c.store.first("experts", e -> J.lng(e, "userId") == c.userId());
    }

    static List<JsonObject> boundStudents(Store store, long userId) {
        List<JsonObject> students = new ArrayList<>();
        for (JsonObject b : store.where("bindings", b -> J.lng(b, "userId") == userId)) {
            JsonObject s = store.byId("students", J.lng(b, "studentId"));
            if (s != null) {
                students.add(s);
            }
        }
        return students;
    }

    /** The parent's default student (the one set with updateDefaultStudent, else the first bound). */
    static JsonObject defaultStudent(Store store, long userId) {
        JsonObject user = store.byId("users", userId);
        List<JsonObject> students = boundStudents(store, userId);
        for (JsonObject s : students) {
            if (J.lng(s, "id") == J.lng(user, "defaultStudentId")) {
                return s;
            }
        }
        return students.isEmpty() ? null : students.get(0);
    }

    /** The caller's default student, or a Fail when no student is bound. */
    static JsonObject student(Call c) {
        JsonObject s = defaultStudent(c.store, c.userId());
        if (s == null) {
            throw Fail.of("no student bound");
        }
        return s;
    }

    static String schoolName(Store store, Object id) {
        return J.str(store.byId("schools", Store.parseId(String.valueOf(id))), "name");
    }

    static String gradeName(Store store, Object id) {
        return J.str(store.byId("grades", Store.parseId(String.valueOf(id))), "name");
    }

    static String className(Store store, Object id) {
        return J.str(store.byId("classes", Store.parseId(String.valueOf(id))), "name");
    }

    /** The student ids of a class. */
    static List<JsonObject> classStudents(Store store, long classId) {
        return store.where("students", s -> J.lng(s, "classId") == classId);
    }

    /** The ids of the classes a teacher record is bound to. */
    static List<Long> teacherClassIds(Store store, long teacherId) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject ct : store.where("classTeachers", ct -> J.lng(ct, "teacherId") == teacherId)) {
            ids.add(J.lng(ct, "classId"));
        }
        return ids;
    }
}
