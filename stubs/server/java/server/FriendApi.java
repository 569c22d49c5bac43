// Stand-in backend: friends, friend requests, friend groups, a student's teachers, classes and their members.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static server.AppServer.ApiError;
import static server.AppServer.i;
import static server.AppServer.ints;
import static server.AppServer.m;
import static server.AppServer.s;

class FriendApi {
    private final AppServer mServer;

    FriendApi(AppServer server) {
        mServer = server;
        server.post("/app/friendAdd", r -> {
            int to = r.num("friend_user_id");
            server.user(to);
            if (to == r.me()) {
                throw new ApiError(400, "不能添加自己为好友");
            }
            if (link(r.me(), to) != null) {
                throw new ApiError(400, "对方已经是你的好友");
            }
            server.t("invitations").removeIf(v -> i(v.get("from_user_id")) == r.me() && i(v.get("to_user_id")) == to
                    && i(v.get("status")) == 0);
            Map<String, Object> v = server.insert("invitations", m("from_user_id", r.me(), "to_user_id", to,
                    "message", r.opt("message", ""), "remark_name", r.opt("remark_name", ""),
                    "tags_id", ints(r.json.get("tags_id")), "status", 0, "ctime", AppServer.now()));
            AccountApi.notify(server, to, r.user, "好友申请", r.user.get("nickname") + "请求添加你为好友",
                    "{\"target_type\":\"friend_add\",\"id\":" + v.get("id") + "}");
            return m();
        });
        server.post("/app/friendAdd/show", r -> invitation(received(r)));
        server.post("/app/friendAdd/list", r -> AppServer.page(server.where("invitations",
                v -> i(v.get("to_user_id")) == r.me()).stream()
                .sorted(Comparator.comparing((Map<String, Object> v) -> i(v.get("id"))).reversed())
                .map(this::invitation).collect(Collectors.toList()), r));
        server.post("/app/friendAdd/answer", r -> {
            Map<String, Object> v = received(r);
            if (i(v.get("status")) != 0) {
                throw new ApiError(400, "该申请已处理");
            }
            int from = i(v.get("from_user_id"));
            if (r.num("is_accept") == 1) {
                if (link(r.me(), from) == null) {
                    server.insert("friends", m("user_id", r.me(), "friend_user_id", from,
                            "remark_name", r.opt("remark_name", ""), "tags_id", ownTags(r.me(), r.json.get("tags_id"))));
                }
                if (link(from, r.me()) == null) {
                    server.insert("friends", m("user_id", from, "friend_user_id", r.me(),
                            "remark_name", v.get("remark_name"), "tags_id", ownTags(from, v.get("tags_id"))));
                }
                v.put("status", 1);
            } else {
                v.put("status", 2);
            }
            return m();
        });
        server.post("/app/friend/list", r -> {
            int tag = r.num("tag_id", -1);
            return server.where("friends", f -> i(f.get("user_id")) == r.me()
                    && (tag == -1 || (tag == 0 ? ints(f.get("tags_id")).isEmpty() : ints(f.get("tags_id")).contains(tag))))
                    .stream().map(this::friendItem).collect(Collectors.toList());
        });
        server.post("/app/friend/show", r -> {
            Map<String, Object> f = friend(r.me(), r.num("friend_user_id"));
            Map<String, Object> u = server.user(r.num("friend_user_id"));
            return m("user_id", u.get("id"), "avatar", u.get("avatar"), "nickname", shownName(f, u),
                    "app_user_type", u.get("app_user_type"), "tags_id", ints(f.get("tags_id")));
        });
        server.post("/app/friend/update", r -> {
            Map<String, Object> f = friend(r.me(), r.num("friend_user_id"));
            if (r.params.containsKey("remark_name")) {
                f.put("remark_name", r.params.get("remark_name"));
            }
            if (r.json.containsKey("tags_id")) {
                f.put("tags_id", ownTags(r.me(), r.json.get("tags_id")));
            }
            return m();
        });
        server.post("/app/friend/del", r -> {
            int other = r.num("friend_user_id");
            friend(r.me(), other);
            server.t("friends").removeIf(f -> i(f.get("user_id")) == r.me() && i(f.get("friend_user_id")) == other
                    || i(f.get("user_id")) == other && i(f.get("friend_user_id")) == r.me());
            return m();
        });
        server.post("/app/friendTag/list", r -> server.where("friend_tags", g -> i(g.get("user_id")) == r.me())
                .stream().map(g -> m("id", g.get("id"), "tag_name", g.get("tag_name"), "user_count",
                        server.where("friends", f -> i(f.get("user_id")) == r.me()
                                && ints(f.get("tags_id")).contains(i(g.get("id")))).size()))
                .collect(Collectors.toList()));
        server.post("/app/friendTag/addOrUpdate", r -> {
            String name = r.str("tag_name").trim();
            int id = r.num("tag_id", 0);
            Map<String, Object> g;
            if (id > 0) {
                g = ownTag(r.me(), id);
                g.put("tag_name", name);
            } else {
                g = server.insert("friend_tags", m("user_id", r.me(), "tag_name", name));
            }
            int tag = i(g.get("id"));
            List<Integer> members = ints(r.json.get("friends_user_id"));
            for (Map<String, Object> f : server.where("friends", f -> i(f.get("user_id")) == r.me())) {
                Set<Integer> tags = new LinkedHashSet<>(ints(f.get("tags_id")));
                if (members.contains(i(f.get("friend_user_id")))) {
                    tags.add(tag);
                } else {
                    tags.remove(tag);
                }
                f.put("tags_id", new ArrayList<>(tags));
            }
            return m("id", tag);
        });
        server.post("/app/friendTag/del", r -> {
            int tag = i(ownTag(r.me(), r.num("tag_id")).get("id"));
            server.t("friend_tags").removeIf(g -> i(g.get("id")) == tag);
            for (Map<String, Object> f : server.where("friends", f -> i(f.get("user_id")) == r.me())) {
                List<Integer> tags = ints(f.get("tags_id"));
                tags.remove(Integer.valueOf(tag));
                f.put("tags_id", tags);
            }
            return m();
        });
        server.post("/app/my/teacherList", r -> {
            Set<Integer> ids = new LinkedHashSet<>();
            for (Map<String, Object> c : classesOf(r.user)) {
                ids.addAll(ints(c.get("teacher_ids")));
            }
            return ids.stream().map(id -> AppServer.userItem(server.user(id))).collect(Collectors.toList());
        });
        server.post("/app/my/schoolClient", r -> classesOf(r.user).stream().map(c -> m(
                "school_client_id", c.get("id"), "school_name", c.get("school_name"),
                "school_client_name", c.get("school_client_name"),
                "main_teacher_name", server.user(i(c.get("main_teacher_id"))).get("nickname")))
                .collect(Collectors.toList()));
        server.post("/app/my/stuList", r -> {
            int id = r.num("school_client_id");
            Map<String, Object> c = classesOf(r.user).stream().filter(x -> i(x.get("id")) == id).findFirst()
                    .orElseThrow(() -> new ApiError(404, "班级不存在"));
            return m("teacher", ints(c.get("teacher_ids")).stream().map(t -> AppServer.userItem(server.user(t)))
                            .collect(Collectors.toList()),
                    "students", ints(c.get("student_ids")).stream().map(t -> AppServer.userItem(server.user(t)))
                            .collect(Collectors.toList()));
        });
    }

    /** Classes a user belongs to: a student's, a teacher's, or for a supervisor those of the teachers under them. */
    List<Map<String, Object>> classesOf(Map<String, Object> u) {
        int me = i(u.get("id"));
        if ("manager_teacher".equals(u.get("app_user_type"))) {
            List<Integer> teachers = mServer.where("users", t -> i(t.get("manager_id")) == me).stream()
                    .map(t -> i(t.get("id"))).collect(Collectors.toList());
            return mServer.where("school_clients", c -> ints(c.get("teacher_ids")).stream().anyMatch(teachers::contains));
        }
        String key = "student".equals(u.get("app_user_type")) ? "student_ids" : "teacher_ids";
        return mServer.where("school_clients", c -> ints(c.get(key)).contains(me));
    }

    private Map<String, Object> link(int user, int other) {
        return mServer.first("friends", f -> i(f.get("user_id")) == user && i(f.get("friend_user_id")) == other);
    }

    private Map<String, Object> friend(int user, int other) {
        Map<String, Object> f = link(user, other);
        if (f == null) {
            throw new ApiError(404, "对方不是你的好友");
        }
        return f;
    }

    private Map<String, Object> ownTag(int user, int id) {
        Map<String, Object> g = mServer.find("friend_tags", id);
        if (g == null || i(g.get("user_id")) != user) {
            throw new ApiError(404, "分组不存在");
        }
        return g;
    }

    /** Only the user's own groups are kept from a list of group ids. */
    private List<Integer> ownTags(int user, Object ids) {
        return ints(ids).stream().filter(id -> {
            Map<String, Object> g = mServer.find("friend_tags", id);
            return g != null && i(g.get("user_id")) == user;
        }).distinct().collect(Collectors.toList());
    }

    private Map<String, Object> received(Req r) {
        Map<String, Object> v = mServer.row("invitations", r.num("id"));
        if (i(v.get("to_user_id")) != r.me()) {
            throw new ApiError(404, "好友申请不存在");
        }
        return v;
    }

    private Map<String, Object> invitation(Map<String, Object> v) {
        Map<String, Object> u = mServer.user(i(v.get("from_user_id")));
        return m("id", v.get("id"), "avatar", u.get("avatar"), "nickname", u.get("nickname"),
                "app_user_type", u.get("app_user_type"), "message", v.get("message"), "status", v.get("status"));
    }

    private Map<String, Object> friendItem(Map<String, Object> f) {
        Map<String, Object> u = mServer.user(i(f.get("friend_user_id")));
        Map<String, Object> item = AppServer.userItem(u);
        item.put("nickname", shownName(f, u));
        return item;
    }

    private static String shownName(Map<String, Object> f, Map<String, Object> u) {
        return s(f.get("remark_name")).isEmpty() ? s(u.get("nickname")) : s(f.get("remark_name"));
    }
}
