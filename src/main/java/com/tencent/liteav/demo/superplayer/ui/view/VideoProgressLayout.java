/*
 * Builds its own overlay in code: a white time label above a horizontal progress bar with max 100,
 * on a translucent black background, hidden at first. Each show makes it visible and restarts a
 * one-second timer. Repeated calls during a drag keep it up, and it disappears one second after
 * the last call.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 拖动进度时显示的时间与进度浮层，最后一次 show 后 1 秒自动隐藏
 */
public class VideoProgressLayout extends LinearLayout {
    private static final int HIDE_DELAY = 1000;
    private TextView mTvTime;
    private ProgressBar mProgressBar;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // GONE removes it from layout, unlike the volume/brightness overlay, which keeps its
            // space.
            setVisibility(GONE);
        }
    };

    public VideoProgressLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
        mTvTime = new TextView(context);
        mTvTime.setTextColor(Color.WHITE);
        addView(mTvTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Removing the pending hide first stops an earlier timer from hiding the overlay too soon.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY);
    }

    public void setTimeText(String text) {
        mTvTime.setText(text);
    }

    /**
     * Expects the 0-100 scale set in init.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }
}
