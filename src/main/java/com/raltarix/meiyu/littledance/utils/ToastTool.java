/*
 * Shows the given text as a short toast through the context passed in.
 */
package com.raltarix.meiyu.littledance.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {

    public static void show(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
