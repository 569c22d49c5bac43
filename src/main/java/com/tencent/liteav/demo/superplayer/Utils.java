/*
 * Time formatting, dp to px conversion and saving a bitmap as a JPEG. save2MediaStore writes the
 * file into the app's external files folder first, then inserts a second copy through MediaStore,
 * and only logs if that second step fails.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 播放器模块的工具方法
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * 秒数格式化为 mm:ss，满一小时为 hh:mm:ss
     */
    public static String formattedTime(long second) {
        // Negative input is shown as 00:00.
        if (second < 0) {
            second = 0;
        }
        long h = second / 3600;
        long m = second % 3600 / 60;
        long s = second % 60;
        // Hours appear only from 3600 seconds: 3725 gives 01:02:05, while 125 gives 02:05.
        if (h > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest before the cast truncates: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 截图存入应用目录 superplayer/<秒>.jpg 并登记到相册，返回文件路径，失败返回 null
     */
    public static String save2MediaStore(Context context, Bitmap bitmap) {
        File sdcardDir = context.getExternalFilesDir(null);
        if (sdcardDir == null) {
            Log.e(TAG, "sdcardDir is null");
            return null;
        }
        // If the folder cannot be made, opening the stream below throws and the method returns
        // null.
        File bitmapDir = new File(sdcardDir, "superplayer");
        if (!bitmapDir.exists()) {
            bitmapDir.mkdir();
        }
        // The name is the time in whole seconds, so two saves within one second share a name and
        // the later one replaces the earlier file.
        long dateSeconds = System.currentTimeMillis() / 1000;
        String filename = dateSeconds + ".jpg";
        File out = new File(bitmapDir, filename);
        String path = out.getAbsolutePath();
        if (out.exists()) {
            out.delete();
        }
        // An IOException here means no file was written, so null is returned.
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        // From here on, failures are only logged and the path is still returned, since the file is
        // already written.
        try {
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            // The row records the app file's path and metadata; the image bytes are then written
            // again through the Uri that the insert returns.
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            values.put(MediaStore.Images.ImageColumns.TITLE, filename);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateSeconds);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateSeconds);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.getWidth());
            values.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.getHeight());
            Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outStream = resolver.openOutputStream(insertUri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            }
            values.clear();
            // SIZE is set in a second update after the bytes are stored, using the length of the
            // app file written from the same bitmap.
            values.put(MediaStore.Images.ImageColumns.SIZE, out.length());
            resolver.update(insertUri, values, null, null);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return path;
    }
}
