/*
 * Custom-drawn seek bar holding an integer progress in 0..mMax. Both setProgress and touch
 * tracking go through setProgressInternal, which clamps the value, skips unchanged values, redraws
 * and notifies the listener with a fromUser flag. A touch maps its x position onto the track
 * between two thumb-radius insets. The start and stop tracking callbacks bracket each drag, and
 * during the drag the parent is told not to intercept touches.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 播放进度条：拖动时回调 fromUser=true，代码设置进度时回调 fromUser=false
 */
public class PointSeekBar extends View {
    /**
     * There is no setter, so the range stays 0..100.
     */
    private int mMax = 100;
    private int mProgress;
    private boolean mIsDragging;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener mListener;
    private OnSeekBarPointClickListener mPointClickListener;

    public PointSeekBar(Context context) {
        super(context);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getProgress() {
        return mProgress;
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    private void setProgressInternal(int progress, boolean fromUser) {
        // Clamping happens before the equality check, so 150 while already at 100 triggers no
        // redraw and no callback.
        progress = Math.max(0, Math.min(mMax, progress));
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setOnPointClickListener(OnSeekBarPointClickListener listener) {
        mPointClickListener = listener;
    }

    /**
     * A quarter of the view height; the track is inset by this on each side so the thumb circle
     * stays inside the view.
     */
    private float thumbRadius() {
        return getHeight() / 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        float cy = getHeight() / 2f;
        // Linear position: left 10, right 210 and progress 25 put the thumb at 60.
        float x = left + (right - left) * mProgress / mMax;
        // The track line is half the radius thick.
        mPaint.setStrokeWidth(r / 2);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(left, cy, right, cy, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawLine(left, cy, x, cy, mPaint);
        canvas.drawCircle(x, cy, r, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = true;
                // Keeps a parent from taking over the drag; the request is withdrawn on up or
                // cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a down that started a drag here is ignored.
                if (mIsDragging) {
                    trackTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    // The lift position is applied before onStopTrackingTouch, so the listener
                    // reads the final progress.
                    trackTouch(event);
                    mIsDragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for every action while enabled keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float width = getWidth() - getPaddingRight() - r - left;
        // If the view is too narrow for the insets, there is no track to map onto, so the touch is
        // ignored.
        if (width <= 0) {
            return;
        }
        // Positions outside the track give ratios below 0 or above 1, which setProgressInternal
        // clamps. For example, left 10, width 200 and x 110 give 0.5, which is progress 50.
        float ratio = (event.getX() - left) / width;
        setProgressInternal(Math.round(ratio * mMax), true);
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(PointSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(PointSeekBar seekBar);

        void onStopTrackingTouch(PointSeekBar seekBar);
    }

    public interface OnSeekBarPointClickListener {
        void onSeekBarPointClick(View view, int pos);
    }
}
