/*
 * Draws a faint full ring, then an arc clockwise from the top sized by the progress, then the
 * percentage centred in the view. setProgress clamps the value and redraws; the ring width and
 * text size scale with screen density.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring (0..100) with the percentage written in its middle.
 */
public class RoundProgressBar extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRingWidth;
    private int mProgress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The ring is 4 dp wide; the oval is inset by half of that so the stroke stays inside the
        // view.
        mRingWidth = 4 * density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 shows as 100% and -5 as 0%.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRingWidth / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        // Background ring drawn round the whole circle with partial alpha.
        mRingPaint.setColor(0x66FFFFFF);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(0xFFFFC26E);
        // Starts at -90 degrees, the top, and sweeps 3.6 degrees per percent: 25 gives 90 degrees,
        // a quarter ring.
        canvas.drawArc(mOval, -90, mProgress * 3.6f, false, mRingPaint);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // by half the glyph height, which centres the text vertically.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", getWidth() / 2f, y, mTextPaint);
    }
}
