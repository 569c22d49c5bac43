/*
 * Holds the application context for code that has none, builds an intent for the system crop
 * screen and formats seconds as minutes and seconds. init must run before getContext returns
 * anything but null.
 */
package com.raltarix.meiyu.littledance.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class Utils {

    private static Context sContext;

    public static void init(Context context) {
        // Stores the application context rather than the caller's, so an Activity passed in is not
        // referenced by this static field.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 系统裁剪: 1:1, 结果写到 output
     */
    public static Intent getPhotoCropIntent(Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The 200 by 200 px output matches the 1:1 aspect above; with return-data false the
        // cropped image is expected in the output Uri, not inside the result Intent.
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("output", output);
        return intent;
    }

    /**
     * 秒数转 "mm:ss"
     */
    public static String secondsToString(long seconds) {
        // Minutes are not capped at 59, so 3725 seconds gives 62:05.
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
