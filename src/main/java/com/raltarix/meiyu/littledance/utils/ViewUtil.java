/*
 * Puts one compound drawable from a resource on a TextView, clearing the other three sides on each
 * call. Every setter goes through getDrawable, which gives the drawable its bounds, because
 * setCompoundDrawables uses the bounds already set on a drawable.
 */
package com.raltarix.meiyu.littledance.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ViewUtil {

    private static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // Bounds use the drawable's minimum width and height, so it shows at its natural size
            // next to the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    public static void setDrawableLeft(Context context, TextView view, int resId) {
        view.setCompoundDrawables(getDrawable(context, resId), null, null, null);
    }

    public static void setDrawableTop(Context context, TextView view, int resId) {
        view.setCompoundDrawables(null, getDrawable(context, resId), null, null);
    }

    public static void setDrawableRight(Context context, TextView view, int resId) {
        view.setCompoundDrawables(null, null, getDrawable(context, resId), null);
    }

    public static void setNullDrawable(TextView view) {
        view.setCompoundDrawables(null, null, null, null);
    }
}
