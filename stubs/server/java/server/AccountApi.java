// Stand-in backend: SMS codes, login, profile, account safety, children, uploads, version, banners, articles, contests, notices.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static server.AppServer.ApiError;
import static server.AppServer.i;
import static server.AppServer.m;
import static server.AppServer.s;

class AccountApi {
    private final AppServer mServer;

    AccountApi(AppServer server) {
        mServer = server;
        server.open("/sendPhoneCode", this::sendPhoneCode);
        server.open("/app/login", this::login);
        server.open("/checkNewVersion", r -> {
            List<Map<String, Object>> all = server.where("versions", row -> s(row.get("app_type")).equals(r.str("app_type")));
            Map<String, Object> v = all.isEmpty() ? null : all.get(all.size() - 1);
            if (v == null) {
                throw new ApiError(404, "没有可用的版本");
            }
            return m("app_version", v.get("app_version"), "download_url", v.get("download_url"));
        });
        server.post("/app/my/info", r -> profile(r.user));
        server.post("/app/user/bindDeviceToken", r -> {
            r.user.put("device_token", r.str("device_token"));
            return m();
        });
        server.post("/logOut", r -> {
            server.mTokens.remove(r.token);
            return m();
        });
        server.post("/app/user/perfectInfo", this::perfectInfo);
        server.post("/upload", this::upload);
        server.post("/app/user/cosTmpKeys", r -> {
            long start = System.currentTimeMillis() / 1000;
            String id = AppServer.hex(12);
            String key = AppServer.hex(16);
            server.mCosKeys.put(id, key);
            return m("Token", AppServer.hex(20), "TmpSecretId", id, "TmpSecretKey", key, "Bucket", "app-media",
                    "Region", "local", "StartTime", start, "ExpiredTime", start + 1800);
        });
        server.post("/app/user/children", r -> {
            Map<String, Object> parent = parentOf(r.user);
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(m("user_id", parent.get("id"), "nickname", parent.get("nickname")));
            for (Map<String, Object> c : server.where("users", u -> i(u.get("parent_id")) == i(parent.get("id")))) {
                list.add(m("user_id", c.get("id"), "nickname", c.get("nickname")));
            }
            return list;
        });
        server.post("/app/user/changChild", r -> {
            Map<String, Object> target = server.user(r.num("user_id"));
            Map<String, Object> parent = parentOf(r.user);
            if (target != parent && i(target.get("parent_id")) != i(parent.get("id"))) {
                throw new ApiError(403, "不能切换到该账号");
            }
            target.put("device_token", r.opt("device_token", ""));
            return m("token", server.issueToken(i(target.get("id"))));
        });
        server.post("/app/user/updatePassword", r -> {
            checkCode(s(r.user.get("mobile")), "app_reset_password", r.str("sms_code"));
            if (!r.str("password").equals(r.str("re_password"))) {
                throw new ApiError(400, "两次输入的密码不一致");
            }
            r.user.put("password", r.str("password"));
            return m();
        });
        server.post("/app/user/checkAccount", r -> {
            if ("password".equals(r.str("check_type"))) {
                if (!r.str("mobile").equals(r.user.get("mobile"))
                        || !r.str("password").equals(r.user.get("password"))) {
                    throw new ApiError(400, "手机号或密码错误");
                }
            } else {
                if (!r.str("mobile").equals(r.user.get("mobile"))) {
                    throw new ApiError(400, "手机号与当前账号不符");
                }
                checkCode(r.str("mobile"), "app_check_phone", r.str("sms_code"));
            }
            String code = AppServer.hex(8);
            r.user.put("check_account_code", code);
            return m("check_account_code", code);
        });
        server.post("/app/user/updateMobile", r -> {
            if (!r.str("check_account_code").equals(r.user.get("check_account_code"))) {
                throw new ApiError(400, "身份验证已失效，请重新验证");
            }
            String mobile = r.str("mobile");
            checkCode(mobile, "app_update_phone", r.str("sms_code"));
            if (server.first("users", u -> mobile.equals(u.get("mobile"))) != null) {
                throw new ApiError(400, "该手机号已被使用");
            }
            String old = s(r.user.get("mobile"));
            for (Map<String, Object> u : server.where("users", u -> old.equals(u.get("mobile")))) {
                u.put("mobile", mobile);
            }
            r.user.remove("check_account_code");
            return m();
        });
        server.post("/logoff", r -> {
            checkCode(s(r.user.get("mobile")), "app_logoff", r.str("sms_code"));
            int me = r.me();
            for (Map<String, Object> u : server.where("users", u -> i(u.get("id")) == me || i(u.get("parent_id")) == me)) {
                int id = i(u.get("id"));
                u.putAll(m("mobile", "", "password", "", "key", "", "nickname", "已注销用户", "avatar", "", "deleted", true));
                server.t("friends").removeIf(f -> i(f.get("user_id")) == id || i(f.get("friend_user_id")) == id);
                server.t("invitations").removeIf(v -> i(v.get("from_user_id")) == id || i(v.get("to_user_id")) == id);
                server.mTokens.values().removeIf(t -> t == id);
            }
            return m();
        });
        server.post("/app/otherUser/info", r -> {
            Map<String, Object> u = server.first("users", row -> r.str("key").equals(row.get("key")));
            if (u == null) {
                throw new ApiError(404, "用户不存在");
            }
            return m("id", u.get("id"), "avatar", u.get("avatar"), "nickname", u.get("nickname"),
                    "app_user_type", u.get("app_user_type"));
        });
        server.post("/app/help/videoList", r -> server.t("help_videos"));
        server.post("/app/banner/list", r -> server.t("banners"));
        server.post("/app/contest/show", r -> {
            Map<String, Object> c = server.row("contests", r.num("id"));
            c.put("view_count", i(c.get("view_count")) + 1);
            return c;
        });
        server.post("/app/article/topics", r -> server.t("topics"));
        server.post("/app/article/list", r -> {
            int topic = r.num("topic_id", 0);
            List<Map<String, Object>> list = server.where("articles", a -> topic == 0 || i(a.get("topic_id")) == topic)
                    .stream().sorted(Comparator.comparing((Map<String, Object> a) -> s(a.get("ctime"))).reversed())
                    .map(a -> article(a, r.me())).collect(Collectors.toList());
            return AppServer.page(list, r);
        });
        server.post("/app/article/show", r -> {
            Map<String, Object> a = server.row("articles", r.num("id"));
            a.put("view_count", i(a.get("view_count")) + 1);
            return article(a, r.me());
        });
        server.post("/app/article/like", r -> {
            Map<String, Object> a = server.row("articles", r.num("id"));
            a.put("like_count", i(a.get("like_count")) + (Marks.toggle(server, "likes", 3, r.me(), r.num("id")) ? 1 : -1));
            return m();
        });
        server.post("/app/article/collect", r -> {
            Map<String, Object> a = server.row("articles", r.num("id"));
            a.put("collect_count", i(a.get("collect_count"))
                    + (Marks.toggle(server, "collects", 3, r.me(), r.num("id")) ? 1 : -1));
            return m();
        });
        server.post("/app/notice/count", r -> m("count", noticeCount(r.str("type"), r.user)));
        server.post("/app/notice/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> n : server.where("notices", n -> i(n.get("user_id")) == r.me()
                    && !Boolean.TRUE.equals(n.get("sent")))) {
                n.put("sent", true);
                list.add(notice(n));
            }
            return list;
        });
        server.post("/app/notice/show", r -> {
            int id = r.num("id", 0);
            int batch = r.num("batch_id", 0);
            Map<String, Object> n = server.first("notices", row -> i(row.get("user_id")) == r.me()
                    && (id > 0 ? i(row.get("id")) == id : batch > 0 && i(row.get("batch_id")) == batch));
            if (n == null) {
                throw new ApiError(404, "消息不存在");
            }
            n.put("read", true);
            return notice(n);
        });
    }

    private Object sendPhoneCode(Req r) {
        String phone = r.str("phone");
        String action = r.str("action");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(400, "手机号格式不正确");
        }
        String code = String.format("%04d", AppServer.RANDOM.nextInt(10000));
        mServer.mSmsCodes.put(phone + "|" + action, code);
        mServer.mSmsCodes.put(phone, code);
        System.out.println("[sms] " + phone + " " + action + " " + code);
        return m();
    }

    private void checkCode(String phone, String action, String code) {
        if (!code.equals(mServer.mSmsCodes.get(phone + "|" + action))) {
            throw new ApiError(400, "验证码错误");
        }
        mServer.mSmsCodes.remove(phone + "|" + action);
    }

    private Object login(Req r) {
        String phone = r.str("account");
        String code = r.str("sms_code");
        // the password screen sends the account's password in place of the code
        if (mServer.first("users", u -> phone.equals(u.get("mobile")) && code.equals(u.get("password"))) == null) {
            checkCode(phone, "app_login", code);
        }
        List<Map<String, Object>> accounts = mServer.where("users",
                u -> phone.equals(u.get("mobile")) && i(u.get("parent_id")) == 0);
        if (accounts.isEmpty()) {
            accounts.add(mServer.insert("users", m("mobile", phone, "user_type", "1", "app_user_type", "student",
                    "avatar", "", "nickname", "用户" + phone.substring(7), "sex", 0, "birthday", "", "height", 0,
                    "weight", 0, "address", "", "ctime", AppServer.now(), "need_perfect_info", 1, "parent_id", 0,
                    "key", AppServer.hex(6))));
        }
        String parent = "";
        String teacher = "";
        for (Map<String, Object> u : accounts) {
            u.put("device_token", r.opt("device_token", ""));
            if ("student".equals(u.get("app_user_type"))) {
                parent = mServer.issueToken(i(u.get("id")));
            } else {
                teacher = mServer.issueToken(i(u.get("id")));
            }
        }
        return m("parent_token", parent, "teacher_token", teacher);
    }

    private Object perfectInfo(Req r) {
        Map<String, Object> u = r.user;
        String type = r.opt("app_user_type", "");
        if (!type.isEmpty()) {
            u.put("app_user_type", "1".equals(type) ? "student" : "teacher");
            u.put("user_type", "1".equals(type) ? "1" : "2");
        }
        for (String key : new String[]{"nickname", "birthday", "address"}) {
            if (r.params.containsKey(key)) {
                u.put(key, r.params.get(key));
            }
        }
        for (String key : new String[]{"sex", "height", "weight"}) {
            if (r.params.containsKey(key)) {
                u.put(key, r.num(key));
            }
        }
        if (r.params.containsKey("avatar_file_id")) {
            u.put("avatar", mServer.row("files", r.num("avatar_file_id")).get("full_path"));
        }
        u.put("need_perfect_info", 0);
        return m();
    }

    private Object upload(Req r) {
        Req.Part part = r.files.get("file");
        if (part == null || part.bytes.length == 0) {
            throw new ApiError(400, "缺少参数：file");
        }
        String ext = part.name.contains(".") ? part.name.substring(part.name.lastIndexOf('.') + 1) : "";
        String md5 = Files.md5(part.bytes);
        String key = "app-media/upload/" + md5 + (ext.isEmpty() ? "" : "." + ext);
        mServer.mObjects.put(key, part.bytes);
        return mServer.insert("files", m("file_ext", ext, "file_md5", md5, "origin_name", part.name,
                "scene_type", r.opt("scene_type", ""), "full_path", mServer.url("/cos/" + key),
                "file_size", String.valueOf(part.bytes.length), "file_type", r.opt("file_type", ""),
                "ctime", AppServer.now(), "user_id", r.me()));
    }

    private Map<String, Object> profile(Map<String, Object> u) {
        return m("id", u.get("id"), "mobile", u.get("mobile"), "user_type", u.get("user_type"),
                "app_user_type", u.get("app_user_type"), "avatar", u.get("avatar"), "nickname", u.get("nickname"),
                "sex", u.get("sex"), "birthday", u.get("birthday"), "height", u.get("height"),
                "weight", u.get("weight"), "address", u.get("address"), "ctime", u.get("ctime"),
                "need_perfect_info", u.get("need_perfect_info"),
                "qrcode_url", mServer.url("/h5/app/add_friend.html?scene=add_friend&key=" + u.get("key")));
    }

    private Map<String, Object> parentOf(Map<String, Object> u) {
        int parent = i(u.get("parent_id"));
        return parent > 0 ? mServer.user(parent) : u;
    }

    private Map<String, Object> article(Map<String, Object> a, int me) {
        Map<String, Object> out = m("id", a.get("id"), "title", a.get("title"), "cover", a.get("cover"),
                "source", a.get("source"), "view_count", a.get("view_count"), "collect_count", a.get("collect_count"),
                "like_count", a.get("like_count"), "h5_url", mServer.url("/h5/article/" + a.get("id") + ".html"),
                "ctime", a.get("ctime"));
        out.put("is_liked", Marks.has(mServer, "likes", 3, me, i(a.get("id"))) ? 1 : 0);
        out.put("is_collected", Marks.has(mServer, "collects", 3, me, i(a.get("id"))) ? 1 : 0);
        return out;
    }

    private int noticeCount(String type, Map<String, Object> u) {
        int me = i(u.get("id"));
        switch (type) {
            case "waiting_submit":
                return (int) HomeworkApi.waiting(mServer, me).stream()
                        .filter(z -> !HomeworkApi.submittedToday(mServer, i(z.get("id")), me)).count();
            case "waiting_comment":
                return mServer.where("zy_submits", s -> i(s.get("teacher_id")) == me
                        && i(s.get("is_commented")) == 0).size();
            case "friend_add":
                return mServer.where("invitations", v -> i(v.get("to_user_id")) == me && i(v.get("status")) == 0).size();
            default:
                throw new ApiError(400, "参数错误：type");
        }
    }

    private static Map<String, Object> notice(Map<String, Object> n) {
        return m("id", n.get("id"), "scene_type", n.get("scene_type"), "avatar", n.get("avatar"),
                "nickname", n.get("nickname"), "title", n.get("title"), "content", n.get("content"),
                "ctime", n.get("ctime"), "custom_content", n.get("custom_content"));
    }

    /** Leaves a notice for a user, shown in the message list with who it is from. */
    static void notify(AppServer server, int userId, Map<String, Object> from, String title, String content,
                       String customContent) {
        server.insert("notices", m("user_id", userId, "scene_type", 1, "avatar", from.get("avatar"),
                "nickname", from.get("nickname"), "title", title, "content", content,
                "ctime", String.valueOf(System.currentTimeMillis() / 1000), "custom_content", customContent,
                "batch_id", 0, "sent", false));
    }
}
