/*
 * TextView on a rounded GradientDrawable background with 4 dp corners, 6 dp side and 2 dp top and
 * bottom padding, on one centred line. setCtvBackgroundColor recolours that same drawable, so the
 * corner radius is kept.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small tag label: short text on a rounded background of a given colour.
 */
public class ZxwTagView extends AppCompatTextView {
    private final GradientDrawable mBackground = new GradientDrawable();

    public ZxwTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBackground.setCornerRadius(4 * density);
        setBackground(mBackground);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int h = (int) (6 * density);
        int v = (int) (2 * density);
        setPadding(h, v, h, v);
    }

    public void setZtvText(String text) {
        setText(text);
    }

    public void setCtvBackgroundColor(int color) {
        mBackground.setColor(color);
        // Redraws so the new colour shows at once.
        invalidate();
    }
}
