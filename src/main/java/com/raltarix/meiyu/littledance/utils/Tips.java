/*
 * Shows toasts from any thread through the application context, and converts dp or sp values to
 * rounded pixels.
 */
package com.raltarix.meiyu.littledance.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Toast;

public class Tips {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        show(msg, 2000);
    }

    public static void show(final String msg, int durationMs) {
        // Only two toast lengths exist, so anything over 2000 ms becomes LENGTH_LONG and the rest,
        // including 2000 itself, LENGTH_SHORT.
        final int duration = durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // A toast must be created on a looper thread, so calls from other threads are posted to
        // the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getContext(), msg, duration).show();
        } else {
            sHandler.post(() -> Toast.makeText(Utils.getContext(), msg, duration).show());
        }
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1.5 dp at density 3 is 4.5
        // px, which gives 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Utils.getContext().getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Utils.getContext().getResources().getDisplayMetrics()) + 0.5f);
    }
}
