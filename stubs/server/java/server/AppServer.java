// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 with its state in memory, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AppServer {
    /** What an endpoint does: reads the request and the state, answers the envelope's data. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with a code other than 200; the message is shown to the user. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Pattern DAY = Pattern.compile("\\{(day|now)([+-]\\d+)?m?\\}");
    static final SecureRandom RANDOM = new SecureRandom();

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer mHttp;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final Map<String, Handler> mOpenRoutes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> mTables = new LinkedHashMap<>();
    final Map<String, Integer> mTokens = new HashMap<>();
    final Map<String, String> mSmsCodes = new HashMap<>();
    final Map<String, byte[]> mObjects = new HashMap<>();
    final Map<String, String> mCosKeys = new HashMap<>();
    private final Map<String, Integer> mAnswered = new HashMap<>();

    private AppServer() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/", this::serve);
        loadSeed();
        new AccountApi(this);
        new FriendApi(this);
        new HomeworkApi(this);
        new CourseApi(this);
        new MaterialApi(this);
    }

    public static AppServer start() {
        try {
            AppServer server = new AppServer();
            server.mHttp.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        mHttp.stop(0);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public String getHostPort() {
        return "127.0.0.1:" + getPort();
    }

    public String getCosEndpoint() {
        return url("/cos");
    }

    /** The last code /sendPhoneCode made for this phone (any action), or null. */
    public synchronized String lastSmsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    /** How many calls to this path the server has answered. */
    public synchronized int answered(String path) {
        return mAnswered.getOrDefault(path, 0);
    }

    /** A copy of one table's rows (users, zy, zy_submits, friends, ...). */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> row : t(name)) {
            copy.add(new LinkedHashMap<>(row));
        }
        return copy;
    }

    /** A new token for the account with this id, as /app/login would give it. */
    public synchronized String tokenFor(int userId) {
        row("users", userId);
        return issueToken(userId);
    }

    /** Publishes a newer Android build: a version row whose download_url serves these bytes; returns the url. */
    public synchronized String addVersion(String version, byte[] apk) {
        String object = "app-media/littledance-" + version + ".apk";
        mObjects.put(object, apk);
        t("versions").add(m("app_type", "1", "app_version", version, "download_url", getCosEndpoint() + "/" + object));
        return getCosEndpoint() + "/" + object;
    }

    // ---- routes

    void post(String path, Handler handler) {
        mRoutes.put(path, handler);
    }

    void open(String path, Handler handler) {
        mOpenRoutes.put(path, handler);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/cos/") || path.startsWith("/media/") || path.startsWith("/h5/")) {
                Files.serve(this, ex, path);
                return;
            }
            Handler open = mOpenRoutes.get(path);
            Handler auth = mRoutes.get(path);
            if (open == null && auth == null) {
                send(ex, 404, envelope(404, "接口不存在：" + path, null));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, envelope(405, "请求方式错误", null));
                return;
            }
            Req r = new Req(this, ex);
            if (auth != null) {
                Integer id = mTokens.get(r.token);
                if (id == null || find("users", id) == null) {
                    throw new ApiError(401, "登录已失效，请重新登录");
                }
                r.user = find("users", id);
            }
            Object data = (auth != null ? auth : open).handle(r);
            send(ex, 200, envelope(200, "", data));
        } catch (ApiError e) {
            send(ex, 200, envelope(e.code, e.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, "服务器错误：" + e, null));
        } finally {
            ex.close();
            mAnswered.merge(ex.getRequestURI().getPath(), 1, Integer::sum);
        }
    }

    private String envelope(int code, String msg, Object data) {
        return GSON.toJson(m("code", code, "msg", msg, "data", data));
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- state

    private void loadSeed() throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("/server/seed.json")) {
            JsonElement seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            @SuppressWarnings("unchecked")
            Map<String, Object> tables = (Map<String, Object>) plain(seed, true);
            for (Map.Entry<String, Object> e : tables.entrySet()) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> rows = (List<Map<String, Object>>) e.getValue();
                mTables.put(e.getKey(), rows);
            }
        }
    }

    /** Gson tree to plain Java values: maps, lists, strings, Integer/Long/Double, Boolean; in the seed, placeholders filled. */
    Object plain(JsonElement e, boolean seed) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(kv -> map.put(kv.getKey(), plain(kv.getValue(), seed)));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(item -> list.add(plain(item, seed)));
            return list;
        }
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            if (d == Math.rint(d) && Math.abs(d) < 9e15) {
                long l = (long) d;
                return l == (int) l ? (Object) (int) l : (Object) l;
            }
            return d;
        }
        return seed ? fill(e.getAsString()) : e.getAsString();
    }

    private String fill(String s) {
        s = s.replace("{host}", url(""));
        Matcher m = DAY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            boolean day = m.group(1).equals("day");
            Calendar c = Calendar.getInstance();
            c.add(day ? Calendar.DAY_OF_MONTH : Calendar.MINUTE, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
            m.appendReplacement(sb, new SimpleDateFormat(day ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm").format(c.getTime()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    List<Map<String, Object>> t(String name) {
        return mTables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, Object> find(String table, int id) {
        for (Map<String, Object> row : t(table)) {
            if (i(row.get("id")) == id) {
                return row;
            }
        }
        return null;
    }

    Map<String, Object> row(String table, int id) {
        Map<String, Object> row = find(table, id);
        if (row == null) {
            throw new ApiError(404, "数据不存在或已删除");
        }
        return row;
    }

    List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    Map<String, Object> first(String table, Predicate<Map<String, Object>> p) {
        return t(table).stream().filter(p).findFirst().orElse(null);
    }

    Map<String, Object> insert(String table, Map<String, Object> row) {
        int id = 0;
        for (Map<String, Object> r : t(table)) {
            id = Math.max(id, i(r.get("id")));
        }
        row.put("id", id + 1);
        t(table).add(row);
        return row;
    }

    String issueToken(int userId) {
        String token = hex(16);
        mTokens.put(token, userId);
        return token;
    }

    // ---- helpers

    String url(String path) {
        return "http://" + getHostPort() + path;
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < bytes; k++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            map.put((String) kv[k], kv[k + 1]);
        }
        return map;
    }

    static int i(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o instanceof String && !((String) o).isEmpty()) {
            return (int) Double.parseDouble((String) o);
        }
        return 0;
    }

    static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static List<Integer> ints(Object o) {
        return list(o).stream().map(AppServer::i).collect(Collectors.toList());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long parseTime(String s) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-M-d"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s).getTime();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /** One page of rows in the envelope the list screens read: page_size, page, last_page, total, list. */
    static Map<String, Object> page(List<?> all, Req r) {
        int size = Math.max(1, r.num("page_size", 10));
        int page = Math.max(1, r.num("page", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return m("page_size", size, "page", page, "last_page", Math.max(1, (all.size() + size - 1) / size),
                "total", all.size(), "list", new ArrayList<>(all.subList(from, to)));
    }

    /** A user as list rows show one: user_id, nickname, avatar, first_pinyin. */
    static Map<String, Object> userItem(Map<String, Object> u) {
        return m("user_id", u.get("id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                "first_pinyin", pinyin(u));
    }

    static String pinyin(Map<String, Object> u) {
        String p = s(u.get("first_pinyin"));
        if (!p.isEmpty()) {
            return p;
        }
        String name = s(u.get("nickname"));
        char c = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    Map<String, Object> user(int id) {
        return row("users", id);
    }
}
