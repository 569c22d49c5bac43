// Stand-in for the voice level-meter view: a wave across the middle whose height follows the last level (0..100).
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mVolume;

    /**
     * The XML attributes go only to View, so the line is always black and 3 px wide. The library
     * view reads its colours and drawing mode from its own attributes.
     */
    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    public void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        float amplitude = mid * mVolume / 100f;
        mPath.reset();
        mPath.moveTo(0, mid);
        for (int x = 1; x <= w; x++) {
            mPath.lineTo(x, mid + amplitude * (float) Math.sin(x * 4 * Math.PI / Math.max(1, w)));
        }
        canvas.drawPath(mPath, mPaint);
    }
}
