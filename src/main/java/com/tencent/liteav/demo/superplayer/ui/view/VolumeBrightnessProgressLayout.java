/*
 * Builds an icon above a horizontal progress bar with max 100, invisible at first. Each show makes
 * it visible and restarts a one-second hide timer. The caller sets the icon and the progress
 * separately from showing.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 滑动调节音量、亮度时的图标与进度浮层（0~100），最后一次 show 后 1 秒自动隐藏；
 * 隐藏时仍占位，其高度是手势换算的参照
 */
public class VolumeBrightnessProgressLayout extends LinearLayout {
    private static final int HIDE_DELAY = 1000;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // INVISIBLE keeps the view laid out with its height while hidden; GONE would drop it
            // from layout. A height of zero would make VideoGestureDetector.check fall back to 1
            // px.
            setVisibility(INVISIBLE);
        }
    };

    public VolumeBrightnessProgressLayout(Context context) {
        super(context);
        init(context);
    }

    public VolumeBrightnessProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(INVISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Removing the pending hide first stops an earlier timer from hiding the overlay too soon.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY);
    }

    /**
     * Values outside 0-100 are clamped by ProgressBar.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }
}
