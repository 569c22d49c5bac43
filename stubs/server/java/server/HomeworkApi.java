// Stand-in backend: homework set by teachers, students' submissions, likes, teachers' comments, supervisor statistics.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static server.AppServer.ApiError;
import static server.AppServer.i;
import static server.AppServer.ints;
import static server.AppServer.list;
import static server.AppServer.m;
import static server.AppServer.s;

class HomeworkApi {
    private static final Comparator<Map<String, Object>> NEWEST =
            Comparator.comparing((Map<String, Object> row) -> s(row.get("ctime"))).reversed();

    private final AppServer mServer;

    HomeworkApi(AppServer server) {
        mServer = server;
        server.post("/app/zy/publish/v6", r -> {
            teacherOnly(r);
            Map<String, Object> z = server.insert("zy", m("teacher_id", r.me(), "ctime", AppServer.now()));
            fill(z, r);
            for (int student : ints(z.get("student_ids"))) {
                AccountApi.notify(server, student, r.user, "新作业", r.user.get("nickname") + "布置了新作业："
                        + z.get("content"), "{\"target_type\":\"zy_show\",\"id\":" + z.get("id") + "}");
            }
            return m("id", z.get("id"));
        });
        server.post("/app/zy/update/v6", r -> {
            Map<String, Object> z = own(r, r.num("zy_id"));
            fill(z, r);
            return m("id", z.get("id"));
        });
        server.post("/app/zy/delete", r -> {
            int id = i(own(r, r.num("id")).get("id"));
            server.t("zy").removeIf(z -> i(z.get("id")) == id);
            server.t("zy_submits").removeIf(x -> i(x.get("zy_id")) == id);
            return m();
        });
        server.post("/app/zy/show", r -> homework(server.row("zy", r.num("id"))));
        server.post("/app/zy/list", r -> {
            int teacher = r.num("teacher_id", r.me());
            long since = since(r.num("last_days", 0));
            return AppServer.page(server.where("zy", z -> i(z.get("teacher_id")) == teacher
                    && AppServer.parseTime(s(z.get("ctime"))) >= since).stream().sorted(NEWEST)
                    .map(this::homework).collect(Collectors.toList()), r);
        });
        server.post("/app/zy/remind", r -> {
            Map<String, Object> z = own(r, r.num("id"));
            for (int student : ints(z.get("student_ids"))) {
                if (submissions(i(z.get("id")), student).isEmpty()) {
                    AccountApi.notify(server, student, r.user, "作业提醒", "请尽快完成作业：" + z.get("content"),
                            "{\"target_type\":\"zy_show\",\"id\":" + z.get("id") + "}");
                }
            }
            return m();
        });
        server.post("/app/zyStu/list", r -> AppServer.page(server.where("zy",
                z -> ints(z.get("student_ids")).contains(r.me())).stream().sorted(NEWEST)
                .map(z -> studentHomework(z, r.me())).collect(Collectors.toList()), r));
        server.post("/app/zyStu/show", r -> {
            Map<String, Object> z = server.row("zy", r.num("zy_id"));
            if (!ints(z.get("student_ids")).contains(r.me())) {
                throw new ApiError(404, "作业不存在");
            }
            return studentHomework(z, r.me());
        });
        server.post("/app/zyStu/waitingSubmit", r -> waiting(server, r.me()).stream().sorted(NEWEST).map(z -> {
            Map<String, Object> t = server.user(i(z.get("teacher_id")));
            return m("id", z.get("id"), "zy_id", z.get("id"), "today_is_submit",
                    submittedToday(server, i(z.get("id")), r.me()) ? 1 : 0, "teacher_user_id", t.get("id"),
                    "teacher_nickname", t.get("nickname"), "teacher_avatar", t.get("avatar"), "ctime", z.get("ctime"),
                    "end_time", z.get("end_time"));
        }).collect(Collectors.toList()));
        server.post("/app/zy/submit/v5", r -> {
            int zyId = r.num("id", 0);
            int teacher;
            if (zyId > 0) {
                Map<String, Object> z = server.row("zy", zyId);
                if (!ints(z.get("student_ids")).contains(r.me())) {
                    throw new ApiError(403, "你不在这份作业的接收人中");
                }
                if (!s(z.get("end_time")).isEmpty()
                        && AppServer.parseTime(s(z.get("end_time"))) < System.currentTimeMillis()) {
                    throw new ApiError(400, "作业已截止");
                }
                teacher = i(z.get("teacher_id"));
            } else {
                teacher = r.num("teacher_user_id");
                if (!s(server.user(teacher).get("app_user_type")).contains("teacher")) {
                    throw new ApiError(400, "请选择老师");
                }
            }
            Map<String, Object> x = server.insert("zy_submits", m("zy_id", zyId, "student_id", r.me(),
                    "teacher_id", teacher, "content", r.opt("content", ""), "ctime", AppServer.now(),
                    "files", files(r.json.get("files_list")), "is_commented", 0, "star", 0, "like_count", 0));
            AccountApi.notify(server, teacher, r.user, zyId > 0 ? "作业提交" : "新练习",
                    r.user.get("nickname") + "提交了" + (zyId > 0 ? "作业" : "练习") + "：" + x.get("content"),
                    "{\"target_type\":\"zy_submit\",\"id\":" + x.get("id") + "}");
            return m("id", x.get("id"));
        });
        server.post("/app/zySubmit/list", r -> {
            int zyId = r.num("zy_id", 0);
            int type = r.num("type", 0);
            boolean onlyMe = r.num("only_show_me", 0) == 1;
            String year = r.opt("year", "");
            return AppServer.page(server.where("zy_submits", x -> {
                boolean mine = i(x.get("student_id")) == r.me();
                if (zyId > 0) {
                    return i(x.get("zy_id")) == zyId && (!onlyMe || mine);
                }
                if (type == 1) {
                    return i(x.get("teacher_id")) == r.me();
                }
                return mine && s(x.get("ctime")).startsWith(year);
            }).stream().sorted(NEWEST).map(x -> submission(x, r.me())).collect(Collectors.toList()), r);
        });
        server.post("/app/zySubmit/show", r -> submission(server.row("zy_submits", r.num("zy_submit_id")), r.me()));
        server.post("/app/zySubmit/like", r -> {
            Map<String, Object> x = server.row("zy_submits", r.num("zy_submit_id"));
            boolean liked = Marks.toggle(server, "likes", 4, r.me(), i(x.get("id")));
            x.put("like_count", Math.max(0, i(x.get("like_count")) + (liked ? 1 : -1)));
            return m("is_liked", liked ? 1 : 0, "like_count", x.get("like_count"));
        });
        server.post("/app/zySubmit/comments", r -> {
            int id = i(server.row("zy_submits", r.num("zy_submit_id")).get("id"));
            return server.where("zy_comments", c -> i(c.get("zy_submit_id")) == id).stream().sorted(NEWEST)
                    .map(this::comment).collect(Collectors.toList());
        });
        server.post("/app/zy/comment", r -> {
            teacherOnly(r);
            Map<String, Object> x = server.row("zy_submits", r.num("zy_submit_id"));
            Map<String, Object> c = server.insert("zy_comments", m("zy_submit_id", x.get("id"), "teacher_id", r.me(),
                    "ctime", AppServer.now()));
            fillComment(c, x, r);
            AccountApi.notify(server, i(x.get("student_id")), r.user, "老师点评",
                    r.user.get("nickname") + "点评了你的" + (i(x.get("zy_id")) > 0 ? "作业" : "练习") + "：" + c.get("content"),
                    "{\"target_type\":\"zy_comment\",\"id\":" + x.get("id") + "}");
            return m("id", c.get("id"));
        });
        server.post("/app/zyComment/update", r -> {
            Map<String, Object> c = ownComment(r);
            fillComment(c, server.row("zy_submits", i(c.get("zy_submit_id"))), r);
            return m("id", c.get("id"));
        });
        server.post("/app/zyComment/show", r -> comment(ownComment(r)));
        server.post("/app/managerTeacher/data", r -> {
            if (!"manager_teacher".equals(r.user.get("app_user_type"))) {
                throw new ApiError(403, "仅主管老师可查看");
            }
            long since = since(r.num("last_days", 0));
            return server.where("users", u -> i(u.get("manager_id")) == r.me()).stream()
                    .map(t -> summary(t, since)).collect(Collectors.toList());
        });
    }

    /** Homework the student received that is still open (no end time, or not yet past it). */
    static List<Map<String, Object>> waiting(AppServer server, int student) {
        long now = System.currentTimeMillis();
        return server.where("zy", z -> ints(z.get("student_ids")).contains(student)
                && (s(z.get("end_time")).isEmpty() || AppServer.parseTime(s(z.get("end_time"))) >= now));
    }

    static boolean submittedToday(AppServer server, int zyId, int student) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return server.first("zy_submits", x -> i(x.get("zy_id")) == zyId && i(x.get("student_id")) == student
                && s(x.get("ctime")).startsWith(today)) != null;
    }

    private static long since(int lastDays) {
        return lastDays == 0 ? 0 : System.currentTimeMillis() - Math.abs(lastDays) * 86400000L;
    }

    private void teacherOnly(Req r) {
        if ("student".equals(r.user.get("app_user_type"))) {
            throw new ApiError(403, "仅老师可操作");
        }
    }

    private Map<String, Object> own(Req r, int id) {
        Map<String, Object> z = mServer.row("zy", id);
        if (i(z.get("teacher_id")) != r.me()) {
            throw new ApiError(403, "只能修改自己布置的作业");
        }
        return z;
    }

    private Map<String, Object> ownComment(Req r) {
        Map<String, Object> c = mServer.row("zy_comments", r.num("zy_comment_id"));
        if (i(c.get("teacher_id")) != r.me()) {
            throw new ApiError(403, "只能修改自己的点评");
        }
        return c;
    }

    /** Content, end time, receivers (the class's students when none are picked) and files of a homework. */
    private void fill(Map<String, Object> z, Req r) {
        String content = r.opt("content", "").trim();
        List<Object> files = list(r.json.get("files_list"));
        if (content.isEmpty() && files.isEmpty()) {
            throw new ApiError(400, "请输入作业内容");
        }
        int classId = r.num("class_id", 0);
        Set<Integer> students = new LinkedHashSet<>(ints(r.json.get("student_users_id")));
        if (students.isEmpty() && classId > 0) {
            students.addAll(ints(mServer.row("school_clients", classId).get("student_ids")));
        }
        if (students.isEmpty()) {
            throw new ApiError(400, "请选择接收作业的学生");
        }
        for (int id : students) {
            mServer.user(id);
        }
        z.put("class_id", classId);
        z.put("content", content);
        z.put("end_time", r.opt("end_time", ""));
        z.put("student_ids", new ArrayList<>(students));
        z.put("files", files(files));
    }

    private void fillComment(Map<String, Object> c, Map<String, Object> x, Req r) {
        int star = r.num("star", 0);
        if (star < 1 || star > 5) {
            throw new ApiError(400, "请给出评分");
        }
        c.put("content", r.opt("content", ""));
        c.put("star", star);
        c.put("files", files(r.json.get("files_list")));
        x.put("is_commented", 1);
        x.put("star", star);
    }

    /** Stores sent files: kept ones by id, materials by their URL, uploaded ones by their storage key. */
    @SuppressWarnings("unchecked")
    private List<Integer> files(Object sent) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : list(sent)) {
            Map<String, Object> f = (Map<String, Object>) o;
            if (i(f.get("id")) > 0 && mServer.find("media", i(f.get("id"))) != null) {
                ids.add(i(f.get("id")));
                continue;
            }
            String type = s(f.get("file_type"));
            String full = storedUrl(s(f.get("full_path")));
            String cover = storedUrl(s(f.get("cover_path")));
            if (i(f.get("res_id")) == 0 && !mServer.mObjects.containsKey(key(s(f.get("cover_path"))))) {
                cover = "image".equals(type) ? full : cover;
            }
            ids.add(i(mServer.insert("media", m("file_type", type, "full_path", full, "cover_path", cover,
                    "res_id", i(f.get("res_id")), "origin_name", s(f.get("origin_name")), "file_ext", s(f.get("file_ext")),
                    "file_md5", s(f.get("file_md5")), "file_size", f.get("file_size") == null ? 0 : f.get("file_size"),
                    "duration", i(f.get("duration")))).get("id")));
        }
        return ids;
    }

    private String storedUrl(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : mServer.url("/cos/" + key(path));
    }

    private static String key(String path) {
        return "app-media/" + path.replaceFirst("^/+", "");
    }

    private List<Map<String, Object>> media(Object ids) {
        return ints(ids).stream().map(id -> mServer.find("media", id)).filter(f -> f != null)
                .collect(Collectors.toList());
    }

    private List<Map<String, Object>> submissions(int zyId, int student) {
        return mServer.where("zy_submits", x -> i(x.get("zy_id")) == zyId && i(x.get("student_id")) == student);
    }

    private Map<String, Object> homework(Map<String, Object> z) {
        int id = i(z.get("id"));
        Map<String, Object> c = mServer.find("school_clients", i(z.get("class_id")));
        List<Map<String, Object>> students = new ArrayList<>();
        int submitted = 0;
        for (int student : ints(z.get("student_ids"))) {
            Map<String, Object> item = AppServer.userItem(mServer.user(student));
            boolean done = !submissions(id, student).isEmpty();
            submitted += done ? 1 : 0;
            item.put("is_submitted", done ? 1 : 0);
            students.add(item);
        }
        return m("id", id, "class_id", z.get("class_id"), "zy_id", id,
                "class_name", c == null ? "" : c.get("school_client_name"), "content", z.get("content"),
                "ctime", z.get("ctime"), "end_time", z.get("end_time"), "student_count", students.size(),
                "submit_student_count", submitted, "files", media(z.get("files")), "students", students);
    }

    private Map<String, Object> studentHomework(Map<String, Object> z, int me) {
        Map<String, Object> out = homework(z);
        // the student's view lists only the receivers who have handed in
        ((List<?>) out.get("students")).removeIf(st -> i(((Map<?, ?>) st).get("is_submitted")) == 0);
        Map<String, Object> t = mServer.user(i(z.get("teacher_id")));
        out.put("teacher_nickname", t.get("nickname"));
        out.put("teacher_avatar", t.get("avatar"));
        out.put("my_submit_count", submissions(i(z.get("id")), me).size());
        return out;
    }

    private Map<String, Object> submission(Map<String, Object> x, int me) {
        Map<String, Object> st = mServer.user(i(x.get("student_id")));
        long time = AppServer.parseTime(s(x.get("ctime")));
        Date date = new Date(time);
        return m("id", x.get("id"), "zy_id", x.get("zy_id"), "content", x.get("content"),
                "is_commented", x.get("is_commented"), "star", x.get("star"),
                "is_liked", Marks.has(mServer, "likes", 4, me, i(x.get("id"))) ? 1 : 0,
                "like_count", x.get("like_count"), "student_nickname", st.get("nickname"),
                "student_avatar", st.get("avatar"), "month", Integer.parseInt(new SimpleDateFormat("M").format(date)),
                "day", Integer.parseInt(new SimpleDateFormat("d").format(date)), "ctime", x.get("ctime"),
                "files", media(x.get("files")));
    }

    private Map<String, Object> comment(Map<String, Object> c) {
        Map<String, Object> t = mServer.user(i(c.get("teacher_id")));
        return m("id", c.get("id"), "content", c.get("content"), "ctime", c.get("ctime"), "star", c.get("star"),
                "teacher_nickname", t.get("nickname"), "teacher_avatar", t.get("avatar"),
                "files", media(c.get("files")));
    }

    /** One teacher's figures since a time: homework set, answers received and commented, students reached. */
    private Map<String, Object> summary(Map<String, Object> t, long since) {
        int id = i(t.get("id"));
        List<Map<String, Object>> subs = mServer.where("zy_submits", x -> i(x.get("teacher_id")) == id
                && AppServer.parseTime(s(x.get("ctime"))) >= since);
        int comments = mServer.where("zy_comments", c -> i(c.get("teacher_id")) == id
                && AppServer.parseTime(s(c.get("ctime"))) >= since).size();
        Set<Integer> students = new LinkedHashSet<>();
        mServer.where("school_clients", c -> ints(c.get("teacher_ids")).contains(id))
                .forEach(c -> students.addAll(ints(c.get("student_ids"))));
        long active = subs.stream().map(x -> i(x.get("student_id"))).distinct().count();
        Map<String, Object> out = AppServer.userItem(t);
        out.put("publish_count", mServer.where("zy", z -> i(z.get("teacher_id")) == id
                && AppServer.parseTime(s(z.get("ctime"))) >= since).size());
        out.put("submit_count", subs.size());
        out.put("comment_count", comments);
        out.put("comment_rate", subs.isEmpty() ? 0f : (float) subs.stream()
                .filter(x -> i(x.get("is_commented")) == 1).count() / subs.size());
        out.put("student_count", students.size());
        out.put("activity_rate", students.isEmpty() ? 0f : (float) active / students.size());
        return out;
    }
}
