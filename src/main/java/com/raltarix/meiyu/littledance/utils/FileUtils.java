/*
 * Static file helpers that share no state: resolving content or file Uris to local paths,
 * recursive delete and size, MD5 and Glide cache keys, JPEG downscaling, media duration, and
 * comparing the server's app version with the installed one. Content that has no readable path is
 * copied into the image cache. Most failures are logged and returned as null, 0, "" or the input
 * path instead of being thrown.
 */
package com.raltarix.meiyu.littledance.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.my.model.AppNewVersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public class FileUtils {

    /**
     * content:// 或 file:// 转本地路径; 取不到路径的内容复制到图片缓存目录
     */
    public static String uriToFilePath2(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A null scheme is treated as a plain path, so "/sdcard/a.jpg" parsed as a Uri comes back
        // unchanged.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        // Queries every column. The DATA column is used only when it names an existing regular
        // file; otherwise the display name is kept to name the copy below.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0 && isFile(cursor.getString(dataIndex))) {
                    return cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            XLog.e("uriToFilePath2: " + e);
        }
        // Without a display name, the last path segment names the copy. String.valueOf turns a
        // null into "null", and getName() strips directory parts so the copy lands directly in the
        // cache directory, overwriting any file with the same name.
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        File out = new File(ApplicationImpl.getAppImageCacheDir(), new File(String.valueOf(name)).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            copy(in, os);
            return out.getPath();
        } catch (IOException e) {
            XLog.e("uriToFilePath2: " + e);
            return null;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; neither stream is closed here, because the
     * caller owns both.
     */
    private static void copy(InputStream in, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }

    /**
     * 媒体时长, 毫秒
     */
    public static long getPlayTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration metadata is a decimal string of milliseconds; when it is absent the
            // result is 0, the same as for an unreadable file.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            XLog.e("getPlayTime: " + e);
            return 0;
        } finally {
            try {
                // release is wrapped separately so that an error while releasing cannot replace
                // the value already being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes children depth-first because File.delete removes only empty directories. The result
     * tells only whether the top file or directory itself was removed.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * listFiles returns null for a plain file and also for an unreadable directory, so such a
     * directory counts as 0.
     */
    private static long getTotalLength(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += getTotalLength(child);
        }
        return total;
    }

    /**
     * 文件或目录大小, 如 "12.3M"
     */
    public static String getSize(File file) {
        long size = getTotalLength(file);
        if (size == 0) {
            return "0M";
        }
        // Converts bytes to mebibytes with one decimal in the default locale: 12,897,485 / 1024 /
        // 1024 ≈ 12.3 gives "12.3M". Tiny non-zero sizes print "0.0M", while exactly zero gives
        // "0M".
        return String.format(Locale.getDefault(), "%.1fM", size / 1024f / 1024f);
    }

    public static boolean rename(String from, String to) {
        File dest = new File(to);
        // Any existing destination is deleted first, because renameTo may refuse to replace an
        // existing file; only renameTo's result is returned.
        if (dest.exists()) {
            dest.delete();
        }
        return new File(from).renameTo(dest);
    }

    /**
     * A missing file also gives 0, because File.length returns 0 for it.
     */
    public static long getLength(File file) {
        return file == null ? 0 : file.length();
    }

    public static long getFileLength(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static String getFileName(File file) {
        return file.getName();
    }

    /**
     * 扩展名, 不含点
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The last dot wins: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and a name without
        // a dot gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Reads in 8 KB chunks, so memory use does not grow with the file's size; any failure,
     * including a missing file, gives "".
     */
    public static String getFileMD5ToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            XLog.e("getFileMD5ToString: " + e);
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The formatter treats a negative byte as unsigned, so -1 prints "ff" and every byte
            // yields exactly two lowercase hex digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static boolean bitmapToLocalFile(String path, Bitmap bitmap) {
        try (OutputStream os = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            XLog.e("bitmapToLocalFile: " + e);
            return false;
        }
    }

    public static boolean isFile(String path) {
        // False for empty paths and for directories, so only existing regular files pass.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Glide 4 磁盘缓存里 url 对应的文件名 (SHA-256 安全键 + ".0")
     */
    public static String getGlide4_SafeKey(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(url.getBytes(StandardCharsets.UTF_8))) + ".0";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 压缩大图: 长边不超过 1920, JPEG 质量 80, 存入图片缓存目录; 失败返回原路径
     */
    public static String imageCompress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The same halving with a 1920 limit: a 4032x3024 photo goes 4032, then 2016, then 1008,
        // giving a sample of 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1920) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is replaced, so "IMG_1.png" becomes "IMG_1_compress.jpg". A name
        // that starts with a dot keeps its whole name because dot > 0 is required. Compressing the
        // same name again overwrites the earlier output.
        String out = ApplicationImpl.getAppImageCacheDir() + File.separator
                + (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg";
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out;
        } catch (IOException e) {
            XLog.e("imageCompress: " + e);
            return path;
        }
    }

    /**
     * 服务器版本是否比已安装的新 (按点分数字逐段比较)
     */
    public static boolean isNewVersion(AppNewVersionInfo info) {
        // Missing info or an empty version string means no update.
        if (info == null || TextUtils.isEmpty(info.getApp_version())) {
            return false;
        }
        String installed;
        try {
            Context context = Utils.getContext();
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Compares segment by segment, padding the shorter list with zeros. Remote "1.10" against
        // installed "1.9.3" compares 1=1, then 10>9, giving true. "2.0" against "2.0.0" is equal
        // in every segment and gives false.
        String[] remote = info.getApp_version().trim().split("\\.");
        String[] local = installed.split("\\.");
        for (int i = 0; i < Math.max(remote.length, local.length); i++) {
            int r = i < remote.length ? parseInt(remote[i]) : 0;
            int l = i < local.length ? parseInt(local[i]) : 0;
            if (r != l) {
                return r > l;
            }
        }
        return false;
    }

    private static int parseInt(String s) {
        try {
            // Non-digits are stripped first, so "3-beta" reads as 3. A segment with no digits, or
            // one too large for an int, reads as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
