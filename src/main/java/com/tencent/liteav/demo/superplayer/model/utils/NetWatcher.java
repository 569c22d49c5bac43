/*
 * Counts live-stream stalls and shows a short toast once three stalls finish within a 30-second
 * window. The caller arms it with start, reports each stall with enterLoading and its end with
 * exitLoading, and disarms it with stop. A stall counts only when it ends while watching is on.
 */
package com.tencent.liteav.demo.superplayer.model.utils;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.tencent.rtmp.TXLivePlayer;

/**
 * 直播卡顿监测：开始监测后，30 秒内卡顿 3 次提示网络较差
 */
public class NetWatcher {
    private static final long WATCH_WINDOW_MS = 30 * 1000;
    private static final int MAX_LOADING_COUNT = 3;

    private final Context mContext;
    private boolean mWatching;
    private boolean mLoading;
    private int mLoadingCount;
    private long mWindowStart;

    public NetWatcher(Context context) {
        mContext = context.getApplicationContext();
    }

    public void start(String url, TXLivePlayer player) {
        // A null url leaves watching off, so later loading reports do nothing.
        mWatching = url != null;
        mLoading = false;
        mLoadingCount = 0;
        mWindowStart = SystemClock.elapsedRealtime();
    }

    public void stop() {
        mWatching = false;
        mLoading = false;
        mLoadingCount = 0;
    }

    public void enterLoading() {
        if (mWatching) {
            mLoading = true;
        }
    }

    /**
     * 一次卡顿结束时计数
     */
    public void exitLoading() {
        if (!mWatching || !mLoading) {
            return;
        }
        mLoading = false;
        long now = SystemClock.elapsedRealtime();
        // The window is fixed, not sliding: stall ends at 5 s, 20 s and 40 s count 1, 2 and then
        // 1, because the third starts a new window.
        if (now - mWindowStart > WATCH_WINDOW_MS) {
            mWindowStart = now;
            mLoadingCount = 0;
        }
        if (++mLoadingCount >= MAX_LOADING_COUNT) {
            // The count clears after the toast, so the next warning needs three new stalls.
            mLoadingCount = 0;
            Toast.makeText(mContext, "当前网络较差，播放可能卡顿", Toast.LENGTH_SHORT).show();
        }
    }
}
