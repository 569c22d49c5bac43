// Stand-in backend: object storage (PUT/GET under /cos/<bucket>/<key>), seed media under /media/ (pictures drawn,
// videos and music from a short sample) and the /h5/ pages.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Files {
    private Files() {
    }

    static void serve(AppServer server, HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        if (path.startsWith("/cos/")) {
            String object = path.substring(5);
            if ("PUT".equals(method)) {
                if (!signed(server, ex, "put", "/" + object)) {
                    AppServer.send(ex, 403, "application/xml", error("AccessDenied").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] bytes = ex.getRequestBody().readAllBytes();
                server.mObjects.put(object, bytes);
                ex.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
                AppServer.send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            byte[] bytes = server.mObjects.get(object);
            if (bytes == null) {
                AppServer.send(ex, 404, "application/xml", error("NoSuchKey").getBytes(StandardCharsets.UTF_8));
            } else if (ex.getRequestURI().getRawQuery() != null && ex.getRequestURI().getRawQuery().startsWith("acl")) {
                // Every stored object gets this same fixed public-read grant, whatever was
                // uploaded. COS returns the ACL actually set on the object, including its owner.
                String xml = "<AccessControlPolicy><AccessControlList><Grant><Grantee><URI>"
                        + "http://cam.qcloud.com/groups/global/AllUsers</URI></Grantee><Permission>READ</Permission>"
                        + "</Grant></AccessControlList></AccessControlPolicy>";
                AppServer.send(ex, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
            } else {
                AppServer.send(ex, 200, type(object), bytes);
            }
            return;
        }
        if (path.startsWith("/h5/article/")) {
            Map<String, Object> a = server.find("articles", AppServer.i(path.substring(12).replaceAll("\\D", "")));
            if (a == null) {
                AppServer.send(ex, 404, "text/html;charset=utf-8", page("页面不存在", "").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = "<p>" + a.get("source") + " " + a.get("ctime") + "</p><img src=\"" + a.get("cover")
                    + "\" width=\"100%\"><p>" + a.get("content") + "</p>";
            AppServer.send(ex, 200, "text/html;charset=utf-8", page(AppServer.s(a.get("title")), body)
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        String resource = path.startsWith("/h5/app/") ? "/server/h5/" + name : "/server/media/" + name;
        try (InputStream in = Files.class.getResourceAsStream(resource)) {
            if (in != null) {
                AppServer.send(ex, 200, type(name), in.readAllBytes());
                return;
            }
        }
        if (path.startsWith("/media/") && type(name).startsWith("image/")) {
            AppServer.send(ex, 200, "image/png", picture(name));
            return;
        }
        try (InputStream in = Files.class.getResourceAsStream("/server/media/sample"
                + name.substring(Math.max(0, name.lastIndexOf('.'))))) {
            if (in != null && path.startsWith("/media/")) {
                AppServer.send(ex, 200, type(name), in.readAllBytes());
                return;
            }
        }
        AppServer.send(ex, 404, "text/html;charset=utf-8", page("页面不存在", "").getBytes(StandardCharsets.UTF_8));
    }

    /** Checks "secretId;start;end;hmac[;token]" against the temporary key /app/user/cosTmpKeys gave out. */
    private static boolean signed(AppServer server, HttpExchange ex, String method, String path) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] parts = auth == null ? new String[0] : auth.split(";");
        if (parts.length < 4 || !server.mCosKeys.containsKey(parts[0])) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000;
        if (now < Long.parseLong(parts[1]) - 300 || now > Long.parseLong(parts[2])) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(server.mCosKeys.get(parts[0]).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The header format parsed above and the string signed here are this stub's own
            // scheme. Tencent COS instead sends q-sign-* fields and signs a SHA-1 of the formatted
            // request with a key derived from the key time, so a real COS signature is refused
            // here.
            byte[] digest = mac.doFinal((method + "\n" + path + "\n" + parts[1] + ";" + parts[2])
                    .getBytes(StandardCharsets.UTF_8));
            return hex(digest).equals(parts[3]);
        } catch (Exception e) {
            return false;
        }
    }

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String error(String code) {
        // This error body holds only a Code, while COS error responses also carry a Message, a
        // RequestId and further fields.
        return "<Error><Code>" + code + "</Code></Error>";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "mp3": return "audio/mpeg";
            case "m4a": case "aac": return "audio/aac";
            case "html": return "text/html;charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    /** A plain picture for a seed image: one colour from the name with a lighter band. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        g.setColor(color);
        g.fillRect(0, 0, 160, 120);
        g.setColor(color.brighter());
        g.fillRect(0, 80, 160, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
