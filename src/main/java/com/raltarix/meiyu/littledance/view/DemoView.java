package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the chart views: a View that hands its canvas to render on each draw.
 */
public abstract class DemoView extends View {

    public DemoView(Context context) {
        super(context);
    }

    public DemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DemoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Default padding around a bar or line plot, left, top, right, bottom in px, leaving room for
     * the axis labels.
     */
    protected int[] getBarLnDefaultSpadding() {
        float density = getResources().getDisplayMetrics().density;
        return new int[]{(int) (40 * density), (int) (30 * density), (int) (20 * density), (int) (30 * density)};
    }

    public abstract void render(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }
}
