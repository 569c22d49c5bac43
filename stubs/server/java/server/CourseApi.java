// Stand-in backend: courses and their videos, practice sessions, scheduled live lessons, favourites, learning figures.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static server.AppServer.ApiError;
import static server.AppServer.i;
import static server.AppServer.m;
import static server.AppServer.s;

class CourseApi {
    private static final int COURSE = 1;
    private static final int SCHEDULE = 2;
    private static final int ARTICLE = 3;

    private final AppServer mServer;

    CourseApi(AppServer server) {
        mServer = server;
        server.post("/app/appQualityCourse/list", r -> {
            int cate = r.num("cate_id", 0);
            return AppServer.page(server.where("courses", c -> cate == 0 || i(c.get("cate_id")) == cate).stream()
                    .sorted(Comparator.comparing((Map<String, Object> c) -> s(c.get("ctime"))).reversed())
                    .map(c -> course(c, r.me())).collect(Collectors.toList()), r);
        });
        server.post("/app/appQualityCourse/show", r -> {
            Map<String, Object> c = server.row("courses", r.num("id"));
            c.put("view_count", i(c.get("view_count")) + 1);
            Map<String, Object> out = course(c, r.me());
            out.put("video", c.get("video"));
            out.put("video_name", c.get("video_name"));
            out.put("duration", c.get("duration"));
            out.put("video_sub", server.where("video_subs", v -> i(v.get("course_id")) == i(c.get("id"))));
            return out;
        });
        server.post("/app/appQualityCourse/like", r -> mark(r, "likes", "courses", COURSE, "like_count"));
        server.post("/app/appQualityCourse/collect", r -> mark(r, "collects", "courses", COURSE, "collect_count"));
        server.post("/app/appQualityCourse/videoSubShow", r -> {
            Map<String, Object> v = server.row("video_subs", r.num("video_sub_id"));
            v.put("view_count", i(v.get("view_count")) + 1);
            return m("view_count", v.get("view_count"));
        });
        server.post("/app/appQualityCourse/joinStart", r -> {
            Map<String, Object> v = server.row("video_subs", r.num("video_sub_id"));
            if (Boolean.TRUE.equals(v.get("locked"))) {
                throw new ApiError(403, "该课程尚未解锁");
            }
            v.put("learn_count", i(v.get("learn_count")) + 1);
            Map<String, Object> c = server.row("courses", i(v.get("course_id")));
            c.put("learn_count", i(c.get("learn_count")) + 1);
            Map<String, Object> j = server.insert("joins", m("user_id", r.me(), "join_type", 1,
                    "target_id", v.get("id"), "ctime", AppServer.now(), "minutes", 0));
            return m("join_id", j.get("id"));
        });
        server.post("/app/appQualityCourse/joinEnd", r -> {
            Map<String, Object> j = server.row("joins", r.num("join_id"));
            if (i(j.get("user_id")) != r.me()) {
                throw new ApiError(404, "练习记录不存在");
            }
            j.put("minutes", Math.max(0, r.num("minutes")));
            return m("join_id", j.get("id"), "minutes", j.get("minutes"));
        });
        server.post("/app/appClassSchedule/list", r -> {
            long day = AppServer.parseTime(r.str("date"));
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(day));
            return server.where("schedules", x -> s(x.get("start")).startsWith(date)).stream()
                    .sorted(Comparator.comparing((Map<String, Object> x) -> s(x.get("start"))))
                    .map(x -> schedule(x, r.me())).collect(Collectors.toList());
        });
        server.post("/app/appClassSchedule/show", r -> schedule(server.row("schedules", r.num("id")), r.me()));
        server.post("/app/appClassSchedule/reserve", r -> {
            Map<String, Object> x = server.row("schedules", r.num("id"));
            Map<String, Object> mine = reservation(r.me(), i(x.get("id")));
            if (mine != null) {
                server.t("reservations").remove(mine);
                return m("is_reserved", 0);
            }
            if (status(x) != 1) {
                throw new ApiError(400, status(x) == 0 ? "课程暂未开放预约" : "课程已开始或已结束，不能预约");
            }
            server.insert("reservations", m("user_id", r.me(), "schedule_id", x.get("id"), "ctime", AppServer.now()));
            return m("is_reserved", 1);
        });
        server.post("/app/appClassSchedule/join", r -> {
            Map<String, Object> x = server.row("schedules", r.num("id"));
            if (status(x) != 2) {
                throw new ApiError(400, "课程不在进行中");
            }
            x.put("join_count", i(x.get("join_count")) + 1);
            Map<String, Object> c = server.row("app_classes", i(x.get("app_class_id")));
            server.insert("joins", m("user_id", r.me(), "join_type", 2, "target_id", x.get("id"),
                    "ctime", AppServer.now(), "minutes", c.get("class_time")));
            return m("join_count", x.get("join_count"));
        });
        server.post("/app/appClassSchedule/like", r -> mark(r, "likes", "schedules", SCHEDULE, "like_count"));
        server.post("/app/appClassSchedule/collect", r -> mark(r, "collects", "schedules", SCHEDULE, "collect_count"));
        server.post("/app/user/reserveList", r -> AppServer.page(server.where("reservations",
                v -> i(v.get("user_id")) == r.me()).stream()
                .sorted(Comparator.comparing((Map<String, Object> v) -> s(v.get("ctime"))).reversed())
                .map(v -> {
                    Map<String, Object> x = server.find("schedules", i(v.get("schedule_id")));
                    Map<String, Object> out = x == null ? m("id", v.get("schedule_id"), "is_del", 1, "status", 3)
                            : schedule(x, r.me());
                    out.put("reserve_id", v.get("schedule_id"));
                    out.put("reserve_time", v.get("ctime"));
                    return out;
                }).collect(Collectors.toList()), r));
        server.post("/app/user/collection", r -> AppServer.page(server.where("collects",
                v -> i(v.get("user_id")) == r.me() && i(v.get("type")) != SCHEDULE).stream()
                .sorted(Comparator.comparing((Map<String, Object> v) -> s(v.get("ctime"))).reversed())
                .map(this::favourite).collect(Collectors.toList()), r));
        server.post("/app/user/unCollect", r -> {
            Map<String, Object> v = server.row("collects", r.num("id"));
            if (i(v.get("user_id")) != r.me()) {
                throw new ApiError(404, "收藏不存在");
            }
            Map<String, Object> target = server.find(i(v.get("type")) == ARTICLE ? "articles" : i(v.get("type")) == COURSE
                    ? "courses" : "schedules", i(v.get("target_id")));
            if (target != null) {
                target.put("collect_count", Math.max(0, i(target.get("collect_count")) - 1));
            }
            server.t("collects").remove(v);
            return m();
        });
        server.post("/app/user/learnData", r -> {
            int user = r.num("user_id", r.me());
            List<Map<String, Object>> joins = joins(user, 0, Long.MAX_VALUE, 0);
            return m("learn_days", days(joins), "learn_minutes", minutes(joins), "join_count", joins.size());
        });
        server.post("/app/user/joinList", r -> {
            long start = Long.parseLong(r.str("start_time"));
            long end = Long.parseLong(r.str("end_time"));
            return AppServer.page(joins(r.me(), start * 1000, end * 1000, r.num("join_type", 0)).stream()
                    .sorted(Comparator.comparing((Map<String, Object> j) -> s(j.get("ctime"))).reversed())
                    .map(this::lesson).collect(Collectors.toList()), r);
        });
        server.post("/app/user/learnDateMinutes", r -> {
            String type = r.str("type");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int k = 6; k >= 0; k--) {
                long[] span = span(type, k);
                list.add(m("txt", new SimpleDateFormat("month".equals(type) ? "M月" : "M/d").format(new Date(span[0])),
                        "minutes", minutes(joins(r.me(), span[0], span[1], 0)),
                        "time_between", m("start", span[0] / 1000, "end", span[1] / 1000)));
            }
            return list;
        });
        server.post("/app/user/shareLearnData", r -> {
            long[] span = span(r.str("type"), 0);
            List<Map<String, Object>> joins = joins(r.me(), span[0], span[1], 0);
            SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
            return m("minutes", minutes(joins), "days", days(joins),
                    "class_count", joins.stream().filter(j -> i(j.get("join_type")) == 2).count(),
                    "between_time", f.format(new Date(span[0])) + "-" + f.format(new Date(span[1] - 1)));
        });
    }

    /** [start, end) in ms of the period k steps back: a day, the week since Monday, or the month since the 1st. */
    private static long[] span(String type, int back) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int field;
        switch (type) {
            case "day":
                field = Calendar.DAY_OF_MONTH;
                break;
            case "week":
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                field = Calendar.WEEK_OF_YEAR;
                break;
            case "month":
                c.set(Calendar.DAY_OF_MONTH, 1);
                field = Calendar.MONTH;
                break;
            default:
                throw new ApiError(400, "参数错误：type");
        }
        c.add(field, -back);
        long start = c.getTimeInMillis();
        c.add(field, 1);
        return new long[]{start, c.getTimeInMillis()};
    }

    private List<Map<String, Object>> joins(int user, long from, long to, int type) {
        return mServer.where("joins", j -> {
            long t = AppServer.parseTime(s(j.get("ctime")));
            return i(j.get("user_id")) == user && t >= from && t < to && (type == 0 || i(j.get("join_type")) == type);
        });
    }

    private static int minutes(List<Map<String, Object>> joins) {
        return joins.stream().mapToInt(j -> i(j.get("minutes"))).sum();
    }

    private static int days(List<Map<String, Object>> joins) {
        return (int) joins.stream().map(j -> s(j.get("ctime")).substring(0, 10)).distinct().count();
    }

    private Map<String, Object> teacher(int id) {
        Map<String, Object> t = mServer.user(id);
        return m("user_id", t.get("id"), "real_name", t.get("real_name"), "avatar", t.get("avatar"),
                "teacher_title", t.get("teacher_title"));
    }

    private Object mark(Req r, String table, String targets, int type, String counter) {
        Map<String, Object> target = mServer.row(targets, r.num("id"));
        boolean on = Marks.toggle(mServer, table, type, r.me(), i(target.get("id")));
        target.put(counter, Math.max(0, i(target.get(counter)) + (on ? 1 : -1)));
        return m(table.equals("likes") ? "is_liked" : "is_collected", on ? 1 : 0, counter, target.get(counter));
    }

    private Map<String, Object> course(Map<String, Object> c, int me) {
        int id = i(c.get("id"));
        return m("id", id, "name", c.get("name"), "description", c.get("description"), "cover", c.get("cover"),
                "ctime", c.get("ctime"), "view_count", c.get("view_count"), "learn_count", c.get("learn_count"),
                "like_count", c.get("like_count"), "collect_count", c.get("collect_count"),
                "is_liked", Marks.has(mServer, "likes", COURSE, me, id) ? 1 : 0,
                "is_collected", Marks.has(mServer, "collects", COURSE, me, id) ? 1 : 0,
                "tags", c.get("tags"), "res_type_id_path", c.get("res_type_id_path"),
                "main_teacher", teacher(i(c.get("teacher_id"))));
    }

    /** 0 not open yet (more than a week ahead), 1 open for reservation, 2 in progress, 3 ended. */
    private static int status(Map<String, Object> x) {
        long now = System.currentTimeMillis();
        long start = AppServer.parseTime(s(x.get("start")));
        if (now >= AppServer.parseTime(s(x.get("end")))) {
            return 3;
        }
        return now >= start ? 2 : start - now > 7 * 86400000L ? 0 : 1;
    }

    private Map<String, Object> reservation(int user, int schedule) {
        return mServer.first("reservations", v -> i(v.get("user_id")) == user && i(v.get("schedule_id")) == schedule);
    }

    private Map<String, Object> schedule(Map<String, Object> x, int me) {
        int id = i(x.get("id"));
        Date start = new Date(AppServer.parseTime(s(x.get("start"))));
        Date end = new Date(AppServer.parseTime(s(x.get("end"))));
        Map<String, Object> c = mServer.row("app_classes", i(x.get("app_class_id")));
        Map<String, Object> mine = reservation(me, id);
        return m("id", id, "status", status(x), "start_date", new SimpleDateFormat("yyyy-MM-dd").format(start),
                "short_start_date", new SimpleDateFormat("MM-dd").format(start),
                "start_time", new SimpleDateFormat("HH:mm").format(start),
                "end_time", new SimpleDateFormat("HH:mm").format(end), "main_teacher", teacher(i(x.get("teacher_id"))),
                "is_reserved", mine != null ? 1 : 0, "reserve_id", mine != null ? id : 0,
                "reserve_time", mine != null ? mine.get("ctime") : "", "view_count", x.get("view_count"),
                "is_del", x.get("is_del"),
                "reserve_count", mServer.where("reservations", v -> i(v.get("schedule_id")) == id).size(),
                "join_count", x.get("join_count"), "collect_count", x.get("collect_count"),
                "like_count", x.get("like_count"), "is_liked", Marks.has(mServer, "likes", SCHEDULE, me, id) ? 1 : 0,
                "is_collected", Marks.has(mServer, "collects", SCHEDULE, me, id) ? 1 : 0,
                "live_url", x.get("live_url"), "cover_url", x.get("cover_url"), "app_class", c);
    }

    private Map<String, Object> favourite(Map<String, Object> v) {
        boolean article = i(v.get("type")) == ARTICLE;
        Map<String, Object> target = mServer.find(article ? "articles" : "courses", i(v.get("target_id")));
        Map<String, Object> out = m("id", v.get("id"), "type", v.get("type"),
                "collect_id", target == null ? 0 : target.get("id"), "ctime", v.get("ctime"));
        if (target != null) {
            out.put("cover_url", target.get("cover"));
            out.put("description", target.get(article ? "title" : "name"));
            out.put("main_teacher", article ? m("real_name", target.get("source"), "avatar", "")
                    : teacher(i(target.get("teacher_id"))));
            out.put("collect_count", target.get("collect_count"));
            out.put("like_count", target.get("like_count"));
        }
        return out;
    }

    private Map<String, Object> lesson(Map<String, Object> j) {
        Map<String, Object> x = mServer.find("schedules", i(j.get("target_id")));
        Map<String, Object> c = x == null ? m() : mServer.row("app_classes", i(x.get("app_class_id")));
        Date date = new Date(AppServer.parseTime(s(j.get("ctime"))));
        return m("id", j.get("id"), "cover_url", x == null ? "" : x.get("cover_url"),
                "description", c.get("description"), "class_name", c.get("name"),
                "year", new SimpleDateFormat("yyyy").format(date), "month", new SimpleDateFormat("M").format(date),
                "day", new SimpleDateFormat("d").format(date), "class_time", j.get("minutes"));
    }
}
