// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Pages.
package com.obvera.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;

/**
 * The H5 pages the app's WebView loads from the server root, in their plainest working form, each
 * computed from the data: msg.html (agreement texts by type), others/agreement/{key}, adv.html,
 * act.html, expert.html, api/task.html, and AIVISIONH5/, a one-page shell that reads the route after
 * "#/pages/" and loads its content from AIVISIONH5/view. Pages that answer back call the app's
 * bridge "android" (finishLocation) or post to AIVISIONH5/answer and AIVISIONH5/evaluate.
 */
final class Pages {
    private Pages() {
    }

    static void register(Router r, Backend b) {
        r.open("GET", "msg.html", c -> {
            JsonObject a = c.store.first("agreements", x -> J.str(x, "type").equals(c.q("type")));
            return agreement(a);
        });
        r.open("GET", "others/agreement/{key}", c -> agreement(c.store.first("agreements", x -> J.str(x, "key").equals(c.var("key")))));
        r.open("GET", "adv.html", c -> {
            JsonObject a = c.store.byId("ads", c.q("id"));
            if (a == null) {
                return page("Not found", "<p>This item no longer exists.</p>");
            }
            a.addProperty("browseNumber", J.num(a, "browseNumber") + 1);
            return page(J.str(a, "title"), img(J.str(a, "cover")) + para(J.str(a, "content"))
                    + "<p class=\"muted\">" + J.num(a, "browseNumber") + " views</p>");
        });
        r.open("GET", "act.html", c -> {
            JsonObject a = c.store.byId("activities", c.q("id"));
            return a == null ? page("Not found", "<p>This activity no longer exists.</p>") : page(J.str(a, "title"), activity(c, a));
        });
        r.open("GET", "expert.html", c -> {
            JsonObject e = c.store.byId("experts", c.q("id"));
            if (e == null) {
                return page("Not found", "<p>This expert no longer exists.</p>");
            }
            return page(J.str(e, "name"), img(J.str(e, "headUrl")) + row("Title", J.str(e, "job")) + row("Department", J.str(e, "department"))
                    + row("Region", J.str(e, "province") + " " + J.str(e, "city")) + row("Consultation fee", J.str(e, "consultMoney"))
                    + row("Rating", J.str(e, "score")) + para(J.str(e, "introduction")));
        });
        r.open("GET", "api/task.html", c -> {
            JsonObject t = c.store.byId("infoTasks", c.q("id"));
            if (t == null) {
                return page("Not found", "<p>This task no longer exists.</p>");
            }
            StringBuilder sb = new StringBuilder(row("From", J.str(t, "startDate")) + row("To", J.str(t, "endDate"))
                    + row("Target", J.str(t, "taskTarget")) + para(J.str(t, "remark")) + img(J.str(t, "image")) + "<h3>Check-ins</h3>");
            for (JsonObject x : c.store.where("infoTaskRecords", x -> J.lng(x, "taskId") == J.lng(t, "id"))) {
                sb.append(row(J.str(c.store.byId("students", J.lng(x, "studentId")), "name"), J.str(x, "completeDate") + " " + J.str(x, "remark")));
            }
            return page(J.str(t, "name"), sb.toString());
        });
        r.open("GET", "AIVISIONH5/", c -> shell());
        r.open("GET", "AIVISIONH5/index.html", c -> shell());
        r.open("GET", "AIVISIONH5/view", c -> Reply.html(view(c)));
        r.open("POST", "AIVISIONH5/answer", c -> {
            Sessions.Session s = c.backend.sessions.get(c.q("token"));
            JsonObject t = c.store.byId("tests", c.q("id"));
            JsonObject student = s == null ? null : Model.defaultStudent(c.store, s.userId);
            if (t == null || student == null) {
                return Reply.html("<p>Sign in as the student's parent to answer.</p>");
            }
            if (c.store.first("testAnswers", x -> J.lng(x, "testId") == J.lng(t, "id") && J.lng(x, "studentId") == J.lng(student, "id")) == null) {
                c.store.insert("testAnswers", J.obj("testId", J.num(t, "id"), "studentId", J.num(student, "id"), "userId", s.userId,
                        "answers", c.text(), "answerDate", Time.nowText()));
            }
            return Reply.html("<p>Answers sent. Thank you.</p>");
        });
        r.open("POST", "AIVISIONH5/evaluate", c -> {
            Sessions.Session s = c.backend.sessions.get(c.q("token"));
            JsonObject k = c.store.byId("consults", c.q("orderId"));
            if (s == null || k == null || J.lng(k, "userId") != s.userId) {
                return Reply.html("<p>Order not found.</p>");
            }
            Map<String, String> form = c.form();
            JsonObject ev = c.store.insert("evaluations", J.obj("consultId", J.num(k, "id"), "expertId", J.num(k, "expertId"),
                    "score", form.getOrDefault("score", ""), "content", form.getOrDefault("content", ""), "createDate", Time.nowText()));
            k.addProperty("evaluateId", J.num(ev, "id"));
            return Reply.html("<p>Thank you for your rating.</p>");
        });
    }

    private static Reply agreement(JsonObject a) {
        return a == null ? page("Not found", "<p>No such text.</p>") : page(J.str(a, "title"), para(J.str(a, "content")));
    }

    private static String activity(Call c, JsonObject a) {
        int count = c.store.where("actSignUps", s -> J.lng(s, "actId") == J.lng(a, "id")).size();
        String[] states = {"", "Not started", "In progress", "Ended"};
        Sessions.Session s = c.backend.sessions.get(c.q("token"));
        String mine = s == null ? "" : ActivityApi.signUp(c.store, J.lng(a, "id"), s.userId) == null ? "Not signed up" : "Signed up";
        return img(J.str(a, "cover")) + row("Sport", J.str(a, "motionName")) + row("From", J.str(a, "startDate"))
                + row("To", J.str(a, "endDate")) + row("Fee", J.str(a, "money")) + row("Status", states[ActivityApi.actStatus(a)])
                + row("Signed up", String.valueOf(count)) + (mine.isEmpty() ? "" : row("You", mine)) + para(J.str(a, "content"));
    }

    /** The one-page shell: loads AIVISIONH5/view with the route and the query after the hash. */
    private static Reply shell() {
        return page("", "<div id=\"view\">Loading...</div><script>\n"
                + "var query='';\n"
                + "function load(){var h=location.hash.replace(/^#\\/?pages\\//,'');var q=h.indexOf('?');\n"
                + "var route=q<0?h:h.substring(0,q);query=q<0?'':h.substring(q+1).replace(/&&/g,'&');\n"
                + "var x=new XMLHttpRequest();x.open('GET','view?route='+encodeURIComponent(route)+'&'+query);\n"
                + "x.onload=function(){document.getElementById('view').innerHTML=x.responseText;"
                + "var t=document.getElementById('title');if(t)document.title=t.textContent;};x.send();}\n"
                + "function post(path,body){var x=new XMLHttpRequest();x.open('POST',path+'?'+query);\n"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){document.getElementById('view').innerHTML=x.responseText;};x.send(body);}\n"
                + "function sendAddr(){var f=['provice','province','city','county','town'];var o={};\n"
                + "for(var i=0;i<f.length;i++){var e=document.getElementById(f[i]==='provice'?'province':f[i]);o[f[i]]=e?e.value:'';}\n"
                + "if(window.android)android.finishLocation(JSON.stringify(o));}\n"
                + "window.onhashchange=load;load();</script>");
    }

    /** The content of an AIVISIONH5 route, computed from the data and the caller's token. */
    private static String view(Call c) {
        Store st = c.store;
        Sessions.Session s = c.backend.sessions.get(c.q("token"));
        long userId = s == null ? -1 : s.userId;
        String id = c.q("id");
        StringBuilder sb = new StringBuilder();
        switch (c.q("route")) {
            case "static/health/health":
            case "course/course":
                sb.append(title("Health classes"));
                for (JsonObject k : st.all("healthCategories")) {
                    sb.append("<h3>").append(esc(J.str(k, "title"))).append("</h3>");
                    for (JsonObject v : st.where("healthVideos", v -> J.lng(v, "categoryId") == J.lng(k, "id"))) {
                        sb.append(row(J.str(v, "title"), J.str(v, "seeSum") + " views"));
                    }
                }
                break;
            case "course/video/video": {
                JsonObject v = st.byId("healthVideos", id);
                sb.append(v == null ? title("Not found") : title(J.str(v, "title")) + "<video controls width=\"100%\" src=\""
                        + esc(J.str(v, "video")) + "\"></video>" + para(J.str(v, "introduce")));
                if (v != null) {
                    v.addProperty("seeSum", J.num(v, "seeSum") + 1);
                }
                break;
            }
            case "task/complete/complete":
            case "task/staties/staties":
                sb.append(taskResults(st, id, c.q("type")));
                break;
            case "static/record/record":
            case "train/record/record":
                sb.append(title("My records"));
                for (JsonObject x : st.where("taskRecords", x -> J.lng(x, "userId") == userId)) {
                    sb.append(row(J.str(st.byId("sportTasks", J.lng(x, "taskId")), "name"), J.str(x, "completeDate") + " " + J.str(x, "duration")));
                }
                for (JsonObject x : st.where("planDataRecords", x -> {
                    JsonObject p = st.byId("plans", J.lng(x, "planId"));
                    return p != null && J.lng(p, "userId") == userId;
                })) {
                    sb.append(row(J.str(x, "entryName"), J.str(x, "completeDate")));
                }
                break;
            case "testpaper/testpaper": {
                JsonObject t = st.byId("tests", id);
                JsonObject paper = t == null ? null : st.byId("testPapers", J.lng(t, "testpaperId"));
                sb.append(t == null ? title("Not found") : title(J.str(t, "name")) + row("Paper", J.str(paper, "title"))
                        + row("Questions", J.str(paper, "num")) + row("Answer by", J.str(t, "endDate"))
                        + "<textarea id=\"answers\" rows=\"6\" style=\"width:100%\" placeholder=\"Your answers\"></textarea>"
                        + "<button onclick=\"post('answer',document.getElementById('answers').value)\">Submit</button>");
                break;
            }
            case "testpaper/report/report":
            case "task/psychic/psychic": {
                JsonObject t = st.byId("tests", id);
                if (t == null) {
                    sb.append(title("Not found"));
                    break;
                }
                sb.append(title(J.str(t, "name")));
                for (JsonObject x : st.where("testAnswers", x -> J.lng(x, "testId") == J.lng(t, "id")
                        && (c.q("route").startsWith("task") || J.lng(x, "userId") == userId))) {
                    sb.append(row(J.str(st.byId("students", J.lng(x, "studentId")), "name"), J.str(x, "answerDate")));
                }
                break;
            }
            case "testpaper/preview/preview": {
                JsonObject p = st.byId("testPapers", id);
                sb.append(p == null ? title("Not found") : title(J.str(p, "title")) + row("Questions", J.str(p, "num"))
                        + row("Difficulty", J.str(p, "degreeOfDifficulty")) + row("Score", J.str(p, "scope")));
                break;
            }
            case "train/list/list":
                sb.append(title("Training"));
                for (JsonObject m : st.all("motions")) {
                    sb.append(row(J.str(m, "name"), J.str(m, "category")));
                }
                break;
            case "act/rank":
            case "act/details/details": {
                JsonObject a = st.byId("activities", id);
                if (a == null) {
                    sb.append(title("Not found"));
                    break;
                }
                sb.append(title(J.str(a, "title")));
                if (c.q("route").equals("act/rank")) {
                    List<JsonObject> list = st.where("actSignUps", x -> J.lng(x, "actId") == J.lng(a, "id") && J.has(x, "completeDate"));
                    list.sort((x, y) -> Double.compare(J.dbl(y, "num"), J.dbl(x, "num")));
                    int place = 1;
                    for (JsonObject x : list) {
                        sb.append(row(place++ + ". " + J.str(st.byId("users", J.lng(x, "userId")), "name"), J.str(x, "num")));
                    }
                } else {
                    sb.append(activity(c, a));
                }
                break;
            }
            case "point/home/home": {
                JsonObject u = st.byId("users", userId);
                sb.append(title("My points") + row("Available", J.str(u, "unusedPoints")) + row("Used", J.str(u, "usedPoints"))
                        + row("Settled", J.str(u, "settledPoints")));
                break;
            }
            case "point/addr/list/list":
                sb.append(title("My addresses"));
                for (JsonObject x : st.where("addresses", x -> J.lng(x, "userId") == userId)) {
                    sb.append(row(J.str(x, "name"), J.str(x, "addr")));
                }
                break;
            case "plan/course/course":
            case "plan/staties/staties": {
                JsonObject p = st.byId("plans", id);
                if (p == null) {
                    sb.append(title("Not found"));
                    break;
                }
                sb.append(title(J.str(p, "name")));
                for (JsonObject d : st.where("planData", d -> J.lng(d, "planId") == J.lng(p, "id"))) {
                    int done = st.where("planDataRecords", x -> J.lng(x, "planDataId") == J.lng(d, "id")).size();
                    sb.append(row(J.str(d, "entryName"), done + " times done"));
                }
                break;
            }
            case "expert/evaluate/evaluate":
                sb.append(title("Rate the consultation") + "<p><select id=\"score\"><option>5</option><option>4</option>"
                        + "<option>3</option><option>2</option><option>1</option></select></p>"
                        + "<textarea id=\"content\" rows=\"4\" style=\"width:100%\"></textarea>"
                        + "<button onclick=\"post('evaluate','score='+document.getElementById('score').value+'&content='"
                        + "+encodeURIComponent(document.getElementById('content').value))\">Send</button>");
                break;
            case "addr/addr":
                sb.append(title("Address"));
                for (String f : new String[] {"province", "city", "county", "town"}) {
                    sb.append("<p><input id=\"").append(f).append("\" placeholder=\"").append(f).append("\"></p>");
                }
                sb.append("<button onclick=\"sendAddr()\">Done</button>");
                break;
            case "invite/invite":
            case "joinClass/joinClass": {
                JsonObject k = st.byId("classes", c.q("classId"));
                sb.append(k == null ? title("Not found") : title("Join the class") + row("School", Model.schoolName(st, J.str(k, "schoolId")))
                        + row("Class", Model.gradeName(st, J.str(k, "gradeId")) + J.str(k, "name"))
                        + row("Code", "schoolId=" + J.str(k, "schoolId") + "&gradeId=" + J.str(k, "gradeId") + "&classId=" + J.str(k, "id")));
                break;
            }
            default:
                sb.append(title("Not found"));
        }
        return sb.toString();
    }

    private static String taskResults(Store st, String id, String type) {
        StringBuilder sb = new StringBuilder();
        if ("1".equals(type)) {
            JsonObject e = st.byId("exams", id);
            if (e == null) {
                return title("Not found");
            }
            sb.append(title(J.str(e, "name")));
            for (JsonObject x : st.where("examResults", x -> J.lng(x, "examId") == J.lng(e, "id"))) {
                StringBuilder data = new StringBuilder();
                for (JsonElement d : J.arr(x, "dataList")) {
                    data.append(J.str(d.getAsJsonObject(), "targetName")).append(' ').append(J.str(d.getAsJsonObject(), "data")).append("; ");
                }
                sb.append(row(J.str(st.byId("students", J.lng(x, "studentId")), "name") + " #" + J.str(x, "round"), data.toString()));
            }
        } else if ("3".equals(type)) {
            JsonObject t = st.byId("infoTasks", id);
            if (t == null) {
                return title("Not found");
            }
            sb.append(title(J.str(t, "name")));
            for (JsonObject x : st.where("infoTaskRecords", x -> J.lng(x, "taskId") == J.lng(t, "id"))) {
                sb.append(row(J.str(st.byId("students", J.lng(x, "studentId")), "name"), J.str(x, "completeDate")));
            }
        } else {
            JsonObject t = st.byId("sportTasks", id);
            if (t == null) {
                return title("Not found");
            }
            sb.append(title(J.str(t, "name")));
            for (JsonObject s : Model.classStudents(st, J.lng(t, "classId"))) {
                JsonObject x = st.first("taskRecords", y -> J.lng(y, "taskId") == J.lng(t, "id") && J.lng(y, "studentId") == J.lng(s, "id"));
                sb.append(row(J.str(s, "name"), x == null ? "not done" : "done " + J.str(x, "completeDate")));
            }
        }
        return sb.toString();
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:16px;color:#222}.row{display:flex;justify-content:space-between;"
                + "border-bottom:1px solid #ddd;padding:6px 0}.muted{color:#888}img,video{max-width:100%}</style></head><body>"
                + (title.isEmpty() ? "" : "<h2>" + esc(title) + "</h2>") + body + "</body></html>");
    }

    private static String title(String t) {
        return "<h2 id=\"title\">" + esc(t) + "</h2>";
    }

    private static String row(String name, String value) {
        return "<div class=\"row\"><span>" + esc(name) + "</span><span>" + esc(value) + "</span></div>";
    }

    private static String para(String text) {
        return text.isEmpty() ? "" : "<p>" + esc(text).replace("\n", "<br>") + "</p>";
    }

    private static String img(String url) {
        return url.isEmpty() ? "" : "<img src=\"" + esc(url) + "\">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
