/*
 * Turns image files into JPEG bytes, or saves bitmaps as JPEG files in the app's image cache
 * directory. compress first reads only the image bounds, picks a power-of-two sample size, and
 * then decodes the smaller bitmap, so large photos are not decoded at full size.
 */
package com.raltarix.meiyu.littledance.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltarix.meiyu.littledance.ApplicationImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class BitmapUtil {

    private static final int MAX_SIDE = 1080;

    /**
     * 缩到长边不超过 1080, JPEG 质量 80; 解码失败返回 null
     */
    public static byte[] compress(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Doubles the sample until the long side divided by it fits within 1080. For a 4000x3000
        // image: 4000, then 2000, then 1000, so the sample is 4 and the bitmap is 1000x750. If
        // bounds decoding fails, outWidth and outHeight are -1 and the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        return os.toByteArray();
    }

    public static byte[] getByteArrayFromFile(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            XLog.e("getByteArrayFromFile: " + e);
            return null;
        }
    }

    /**
     * 保存到图片缓存目录, 返回路径, 失败返回 null
     */
    public static String saveBitmapFile(Bitmap bitmap) {
        String path = ApplicationImpl.getAppImageCacheDir() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
        try (OutputStream os = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os) ? path : null;
        } catch (IOException e) {
            XLog.e("saveBitmapFile: " + e);
            return null;
        }
    }
}
