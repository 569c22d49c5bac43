// Stand-in backend: teaching materials (pictures, music, videos), their category trees and users' favourite materials.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static server.AppServer.ApiError;
import static server.AppServer.i;
import static server.AppServer.m;
import static server.AppServer.s;

class MaterialApi {
    private static final String[][] TYPES = {{"image", "图片"}, {"audio", "音乐"}, {"video", "视频"}};

    private final AppServer mServer;

    MaterialApi(AppServer server) {
        mServer = server;
        server.post("/app/systemRes/fileTypeList", r -> {
            boolean hot = r.opt("include[]", "").contains("hot_files");
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] type : TYPES) {
                list.add(m("file_type", type[0], "type_name", type[1], "hot_files", hot ? server.where("materials",
                        x -> type[0].equals(x.get("file_type")) && i(x.get("hot")) == 1).stream()
                        .map(x -> material(x, r.me())).collect(Collectors.toList()) : new ArrayList<>()));
            }
            return list;
        });
        server.post("/app/systemRes/typeTree", r -> tree(fileType(r), 0));
        server.post("/app/systemRes/list", r -> {
            String path = r.opt("type_id_path", "");
            int type = path.isEmpty() ? r.num("type_id") : i(path.substring(path.lastIndexOf('_') + 1));
            String fileType = r.opt("file_type", "");
            List<Integer> types = subtree(type);
            return AppServer.page(server.where("materials", x -> types.contains(i(x.get("type_id")))
                    && (fileType.isEmpty() || fileType.equals(x.get("file_type")))).stream()
                    .map(x -> material(x, r.me())).collect(Collectors.toList()), r);
        });
        server.post("/app/systemRes/collection", r -> {
            String fileType = fileType(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : server.where("res_collects", c -> i(c.get("user_id")) == r.me())) {
                Map<String, Object> x = server.find("materials", i(c.get("res_id")));
                if (x != null && fileType.equals(x.get("file_type"))) {
                    list.add(0, material(x, r.me()));
                }
            }
            return AppServer.page(list, r);
        });
        server.post("/app/systemRes/collect", r -> {
            int id = i(server.row("materials", r.num("res_id")).get("id"));
            Map<String, Object> c = collect(r.me(), id);
            if (c != null) {
                server.t("res_collects").remove(c);
            } else {
                server.insert("res_collects", m("user_id", r.me(), "res_id", id));
            }
            return m("is_collected", c == null ? 1 : 0);
        });
    }

    private static String fileType(Req r) {
        String type = r.str("file_type");
        for (String[] t : TYPES) {
            if (t[0].equals(type)) {
                return type;
            }
        }
        throw new ApiError(400, "参数错误：file_type");
    }

    private List<Map<String, Object>> tree(String fileType, int parent) {
        return mServer.where("res_types", t -> i(t.get("parent_id")) == parent
                && fileType.equals(t.get("file_type"))).stream().map(t -> m("id", t.get("id"), "name", t.get("name"),
                "cover_path", t.get("cover_path"), "children", tree(fileType, i(t.get("id")))))
                .collect(Collectors.toList());
    }

    private List<Integer> subtree(int type) {
        List<Integer> ids = new ArrayList<>();
        ids.add(type);
        for (Map<String, Object> t : mServer.where("res_types", t -> i(t.get("parent_id")) == type)) {
            ids.addAll(subtree(i(t.get("id"))));
        }
        return ids;
    }

    private Map<String, Object> collect(int user, int res) {
        return mServer.first("res_collects", c -> i(c.get("user_id")) == user && i(c.get("res_id")) == res);
    }

    private Map<String, Object> material(Map<String, Object> x, int me) {
        Map<String, Object> type = mServer.find("res_types", i(x.get("type_id")));
        return m("res_id", x.get("id"), "type_name", type == null ? "" : s(type.get("name")),
                "origin_name", x.get("origin_name"), "cover_path", x.get("cover_path"), "full_path", x.get("full_path"),
                "file_type", x.get("file_type"), "file_md5", x.get("file_md5"), "file_size", x.get("file_size"),
                "file_ext", x.get("file_ext"), "duration", x.get("duration"),
                "is_collected", collect(me, i(x.get("id"))) != null ? 1 : 0);
    }
}
