/*
 * Writes debug and error messages under one fixed tag; String.valueOf turns a null message into
 * the text null.
 */
package com.raltarix.meiyu.littledance.utils;

import android.util.Log;

public class XLog {

    private static final String TAG = "littledance";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
