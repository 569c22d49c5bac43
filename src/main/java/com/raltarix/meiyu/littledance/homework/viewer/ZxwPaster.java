/*
 * Keeps the sticker's centre and scale and derives its drawn rectangle from them on every draw and
 * every touch down. The centre starts at the middle of the view the first time bounds are
 * computed. A gesture is claimed only when it starts inside that rectangle. Movement past the
 * touch slop separates a tap from a drag. While editable, one-finger moves shift the centre and
 * pinches change the scale. Until setImageResource is called, the view draws nothing and takes no
 * touches.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A sticker drawn over the image. It fills its parent but only touches on the sticker count: a tap
 * is a click, and while editable it shows a frame and can be dragged and pinched.
 */
public class ZxwPaster extends View {
    /**
     * Stays null until setImageResource; onDraw and onTouchEvent both return early while it is
     * null.
     */
    private Drawable mDrawable;
    private boolean mEditable;
    private final Paint mFramePaint = new Paint();
    private final Rect mBounds = new Rect();
    /**
     * A NaN centre means the sticker has not been placed yet. mScale multiplies the drawable's
     * intrinsic size.
     */
    private float mCenterX = Float.NaN, mCenterY = Float.NaN, mScale = 1f;
    private float mLastX, mLastY, mDownX, mDownY;
    private boolean mMoved;
    private final ScaleGestureDetector mScaleDetector;

    public ZxwPaster(Context context) {
        super(context);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale is clamped to the range 0.3 to 5. For example, a scale of 4 times a
                // factor of 1.5 gives 6, which is capped at 5.
                mScale = Math.max(0.3f, Math.min(5f, mScale * detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        invalidate();
    }

    public void setImageResource(int resId) {
        mDrawable = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setFrameColor(int color) {
        mFramePaint.setColor(color);
        invalidate();
    }

    private void computeBounds() {
        if (Float.isNaN(mCenterX)) {
            mCenterX = getWidth() / 2f;
            mCenterY = getHeight() / 2f;
        }
        // These are half sizes; an intrinsic size of -1 is raised to 1. For example, 200x100 at
        // scale 1.5 gives hw 150 and hh 75, and with the centre at (540, 960) the bounds are (390,
        // 885, 690, 1035).
        int hw = Math.round(Math.max(mDrawable.getIntrinsicWidth(), 1) * mScale / 2);
        int hh = Math.round(Math.max(mDrawable.getIntrinsicHeight(), 1) * mScale / 2);
        mBounds.set(Math.round(mCenterX) - hw, Math.round(mCenterY) - hh, Math.round(mCenterX) + hw, Math.round(mCenterY) + hh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable == null) return;
        computeBounds();
        mDrawable.setBounds(mBounds);
        mDrawable.draw(canvas);
        if (mEditable) canvas.drawRect(mBounds, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawable == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Bounds are recomputed so the hit test uses the current centre and scale even before
            // the first draw.
            computeBounds();
            // Touches beside the sticker go on to the views below.
            if (!mBounds.contains((int) event.getX(), (int) event.getY())) return false;
            mDownX = mLastX = event.getX();
            mDownY = mLastY = event.getY();
            mMoved = false;
            return true;
        }
        // Pinch events reach the detector only while editable and only after the down has been
        // claimed.
        if (mEditable) mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once either axis passes the slop, mMoved stays true for the rest of the gesture,
                // so the release does not click.
                if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) mMoved = true;
                // Only a single pointer drags, so a pinch does not also move the sticker. The
                // centre moves by the change since the last event.
                if (mEditable && event.getPointerCount() == 1) {
                    mCenterX += event.getX() - mLastX;
                    mCenterY += event.getY() - mLastY;
                    invalidate();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers makes the gesture a non-click. The last position is
                // reset to the remaining finger so the next move does not jump; if pointer index 0
                // lifts, keep is 1.
                mMoved = true;
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_UP:
                // A release with no movement past the slop and no second finger counts as a click.
                if (!mMoved) performClick();
                break;
        }
        return true;
    }
}
