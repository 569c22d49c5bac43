/*
 * Maps values in [mMin, mMax] linearly onto a track that is inset by the thumb radius from each
 * padded edge, and maps a touch x back to a clamped value. A down picks the nearer thumb and later
 * moves drag it; moveThumb then pushes the other thumb to keep the span within bounds. Each change
 * from setRange or a drag redraws the view and reports the pair to the listener, with isTouch set
 * only for drags. Labels show values as mm:ss, so the values are treated as seconds.
 */
package com.raltarix.meiyu.littledance.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Seek bar with two thumbs choosing a part [start, end] of [min, max] whose length stays within
 * [minSpan, maxSpan].
 */
public class DoubleSlideSeekBar extends View {

    public interface onRangeListener {
        void onRange(float start, float end, boolean isTouch);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    /**
     * The defaults of 0 to 1 let the view draw a valid full bar before setRange is called.
     */
    private float mMin, mMax = 1, mMinSpan, mMaxSpan = 1;
    private float mStart, mEnd = 1;
    private int mDragging; // 0 none, 1 start thumb, 2 end thumb
    private onRangeListener mListener;

    public DoubleSlideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 10 dp; at density 3 it is 30 px.
        mThumbRadius = 10 * density;
        mPaint.setTextSize(11 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeListener(onRangeListener listener) {
        mListener = listener;
    }

    /**
     * Selects [min, min + maxSpan] (or the whole range when shorter).
     */
    public void setRange(float min, float max, float minSpan, float maxSpan) {
        mMin = min;
        // The bounds are normalised. setRange(0, 60, 5, 15) selects 0 to 15. setRange(0, 3, 5, 15)
        // cuts minSpan down to 3 and selects 0 to 3.
        mMax = Math.max(max, min);
        mMinSpan = Math.min(minSpan, mMax - mMin);
        mMaxSpan = Math.max(maxSpan, mMinSpan);
        mStart = mMin;
        mEnd = Math.min(mMax, mMin + mMaxSpan);
        invalidate();
        if (mListener != null) {
            mListener.onRange(mStart, mEnd, false);
        }
    }

    private float left() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackWidth() {
        // The track is at least 1 px wide, so toValue never divides by zero before layout. For
        // example, a width of 300 with no padding and a radius of 30 gives left 30 and width 240.
        return Math.max(1, getWidth() - getPaddingRight() - mThumbRadius - left());
    }

    private float toX(float value) {
        // An empty range maps every value to the left edge.
        return mMax > mMin ? left() + (value - mMin) / (mMax - mMin) * trackWidth() : left();
    }

    private float toValue(float x) {
        float v = mMin + (x - left()) / trackWidth() * (mMax - mMin);
        return Math.max(mMin, Math.min(mMax, v));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With an empty range the touch is not consumed, so the parent can handle it.
        if (!isEnabled() || mMax <= mMin) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the start thumb.
                mDragging = Math.abs(x - toX(mStart)) <= Math.abs(x - toX(mEnd)) ? 1 : 2;
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps to the touch point already on the down.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the dragged thumb; the other one follows where the span would leave its bounds.
     */
    private void moveThumb(float x) {
        float v = toValue(x);
        if (mDragging == 1) {
            // For example, with range 0 to 60, minSpan 5, maxSpan 15 and end 20, dragging start to
            // 2 gives a span of 18, so end becomes 17. Dragging start to 58 gives min(58, 55) =
            // 55, so end is pushed to 60.
            mStart = Math.min(v, mMax - mMinSpan);
            if (mEnd - mStart < mMinSpan) mEnd = mStart + mMinSpan;
            if (mEnd - mStart > mMaxSpan) mEnd = mStart + mMaxSpan;
        } else if (mDragging == 2) {
            // This mirrors the start branch: end stops at mMin + mMinSpan, and start is pushed to
            // keep the span between minSpan and maxSpan.
            mEnd = Math.max(v, mMin + mMinSpan);
            if (mEnd - mStart < mMinSpan) mStart = mEnd - mMinSpan;
            if (mEnd - mStart > mMaxSpan) mStart = mEnd - mMaxSpan;
        } else {
            return;
        }
        invalidate();
        if (mListener != null) {
            mListener.onRange(mStart, mEnd, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float startX = toX(mStart), endX = toX(mEnd);
        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(left(), cy, left() + trackWidth(), cy, mPaint);
        // The selected segment and both thumbs share one colour; the start label goes above the
        // bar and the end label below it, so the two do not overlap when the thumbs meet.
        mPaint.setColor(0xFFFFC26E);
        canvas.drawLine(startX, cy, endX, cy, mPaint);
        canvas.drawCircle(startX, cy, mThumbRadius, mPaint);
        canvas.drawCircle(endX, cy, mThumbRadius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The baseline is chosen so the text's descent clears the top of the thumb by 2 px.
        float textY = cy - mThumbRadius - mPaint.descent() - 2;
        canvas.drawText(format(mStart), startX, textY, mPaint);
        canvas.drawText(format(mEnd), endX, cy + mThumbRadius - mPaint.ascent() + 2, mPaint);
    }

    private static String format(float seconds) {
        // The fraction is dropped; for example, 125.7 becomes "02:05".
        int s = (int) seconds;
        return String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }
}
