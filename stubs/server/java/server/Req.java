// Stand-in backend: one request's token, form/multipart/JSON parameters and uploaded files.
package server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
    /** One multipart file part. */
    public static class Part {
        final String name;
        final byte[] bytes;

        Part(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    final String token;
    final Map<String, String> params = new HashMap<>();
    final Map<String, Part> files = new HashMap<>();
    Map<String, Object> json = new HashMap<>();
    Map<String, Object> user;

    @SuppressWarnings("unchecked")
    Req(AppServer server, HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth == null ? "" : auth.trim();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form(ex.getRequestURI().getRawQuery());
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.contains("json")) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                try {
                    json = (Map<String, Object>) server.plain(JsonParser.parseString(text), false);
                } catch (RuntimeException e) {
                    throw new AppServer.ApiError(400, "请求数据格式错误");
                }
                json.forEach((k, v) -> {
                    if (v != null && !(v instanceof Map) && !(v instanceof List)) {
                        params.put(k, String.valueOf(v));
                    }
                });
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.merge(k, v, (a, b) -> a + "," + b);
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                files.put(name, new Part(fileName, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int at = head.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int k = from; k <= data.length - what.length; k++) {
            for (int j = 0; j < what.length; j++) {
                if (data[k + j] != what[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    /** A required parameter; missing or empty is a 400 with its name. */
    String str(String key) {
        String v = params.get(key);
        if (v == null || v.isEmpty()) {
            throw new AppServer.ApiError(400, "缺少参数：" + key);
        }
        return v;
    }

    String opt(String key, String def) {
        String v = params.get(key);
        return v == null ? def : v;
    }

    int num(String key) {
        try {
            return (int) Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            throw new AppServer.ApiError(400, "参数错误：" + key);
        }
    }

    int num(String key, int def) {
        return params.containsKey(key) && !params.get(key).isEmpty() ? num(key) : def;
    }

    int me() {
        return AppServer.i(user.get("id"));
    }
}
