// Stand-in for the player SDK's on-demand player: no decoding or rendering, only the player's state and events.
// Duration and video size come from MediaMetadataRetriever (under Robolectric: what a test registered with
// ShadowMediaMetadataRetriever); when it yields none the duration stays 0 and playing runs until stopped.
// The position advances with the clock times the rate while playing; events reach the listener on the main looper.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.util.HashMap;

/**
 * Render mode, rotation, mirror, player view and hardware decoding are only stored and change
 * nothing, since nothing is drawn. A config affects only the HTTP headers sent when reading remote
 * metadata and frames.
 */
public class TXVodPlayer {
    private static final long TICK_MS = 1000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TXVodPlayConfig mConfig;
    private ITXVodPlayListener mListener;
    private TXCloudVideoView mPlayerView;
    private int mRenderMode;
    private int mRenderRotation;
    private boolean mMirror;
    private boolean mHardwareDecode;
    private float mRate = 1f;

    private String mUrl;
    private int mSession;
    private boolean mPrepared;
    private boolean mBegun;
    private boolean mPaused;
    private boolean mEnded;
    private int mDurationMs;
    private int mVideoWidth;
    private int mVideoHeight;
    private float mBasePosition;
    private long mRunSince = -1;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            float position = getCurrentPlaybackTime();
            Bundle progress = new Bundle();
            progress.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, (int) position);
            progress.putInt(TXLiveConstants.EVT_PLAY_DURATION, mDurationMs / 1000);
            progress.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) (position * 1000));
            progress.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, mDurationMs);
            notifyEvent(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, progress);
            Bundle status = new Bundle();
            status.putInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH, mVideoWidth);
            status.putInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT, mVideoHeight);
            if (mListener != null) {
                mListener.onNetStatus(TXVodPlayer.this, status);
            }
            long leftMs = mDurationMs - (long) (position * 1000);
            if (mDurationMs > 0 && leftMs <= 0) {
                hold();
                mEnded = true;
                notifyEvent(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
            } else {
                long next = mDurationMs > 0 ? Math.min(TICK_MS, (long) Math.ceil(leftMs / mRate)) : TICK_MS;
                mHandler.postDelayed(this, next);
            }
        }
    };

    public TXVodPlayer(Context context) {
        mContext = context;
    }

    public void setConfig(TXVodPlayConfig config) {
        mConfig = config;
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        mRenderRotation = rotation;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void setPlayerView(TXCloudVideoView view) {
        mPlayerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        mListener = listener;
    }

    /**
     * Always returns true, whereas the SDK returns false when the device cannot decode in
     * hardware.
     */
    public boolean enableHardwareDecode(boolean enable) {
        mHardwareDecode = enable;
        return true;
    }

    public void setRate(float rate) {
        if (rate <= 0) {
            return;
        }
        mBasePosition = getCurrentPlaybackTime();
        if (mRunSince >= 0) {
            mRunSince = SystemClock.uptimeMillis();
        }
        mRate = rate;
    }

    public int startPlay(String url) {
        stopPlay(true);
        if (url == null || url.isEmpty()) {
            return -1;
        }
        mUrl = url;
        final int session = ++mSession;
        postEvent(session, TXLiveConstants.PLAY_EVT_PLAY_LOADING, new Bundle());
        new Thread(() -> prepare(session, url)).start();
        return 0;
    }

    private void prepare(int session, String url) {
        Uri uri = Uri.parse(url);
        boolean remote = uri.getScheme() != null && uri.getScheme().startsWith("http");
        boolean local = uri.getScheme() == null || "file".equals(uri.getScheme());
        String path = uri.getScheme() == null ? url : uri.getPath();
        if (local && (path == null || !new File(path).isFile())) {
            postError(session, TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, "文件不存在: " + url);
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration;
        String width;
        String height;
        String hasVideo;
        try {
            setSource(retriever, url);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
        } catch (RuntimeException e) {
            postError(session, remote ? TXLiveConstants.PLAY_ERR_NET_DISCONNECT
                    : TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, "无法打开: " + url);
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        mHandler.post(() -> {
            if (session != mSession) {
                return;
            }
            mDurationMs = toInt(duration);
            mVideoWidth = toInt(width);
            mVideoHeight = toInt(height);
            mPrepared = true;
            notifyEvent(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, new Bundle());
            notifyEvent(TXLiveConstants.PLAY_EVT_VOD_LOADING_END, new Bundle());
            if (!"no".equals(hasVideo)) {
                notifyEvent(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
            }
            if (!mPaused) {
                begin();
            }
        });
    }

    private void begin() {
        mBegun = true;
        notifyEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        mRunSince = SystemClock.uptimeMillis();
        mHandler.post(mTick);
    }

    private void hold() {
        mBasePosition = getCurrentPlaybackTime();
        mRunSince = -1;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * The clearLastFrame argument is ignored, since no frame is ever drawn.
     */
    public int stopPlay(boolean clearLastFrame) {
        hold();
        mSession++;
        mUrl = null;
        mPrepared = false;
        mBegun = false;
        mPaused = false;
        mEnded = false;
        mDurationMs = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mBasePosition = 0;
        return 0;
    }

    public void pause() {
        if (mUrl != null && !mEnded) {
            hold();
            mPaused = true;
        }
    }

    public void resume() {
        if (mUrl == null || !mPaused) {
            return;
        }
        mPaused = false;
        if (!mPrepared) {
            return;
        }
        if (mBegun) {
            mRunSince = SystemClock.uptimeMillis();
            mHandler.post(mTick);
        } else {
            begin();
        }
    }

    public void seek(int seconds) {
        if (mUrl == null) {
            return;
        }
        float position = Math.max(0, seconds);
        if (mDurationMs > 0) {
            position = Math.min(position, mDurationMs / 1000f);
        }
        mBasePosition = position;
        if (mRunSince >= 0) {
            mRunSince = SystemClock.uptimeMillis();
        }
    }

    public boolean isPlaying() {
        return mUrl != null && !mPaused && !mEnded;
    }

    public float getCurrentPlaybackTime() {
        float position = mBasePosition;
        if (mRunSince >= 0) {
            position += (SystemClock.uptimeMillis() - mRunSince) * mRate / 1000f;
        }
        return mDurationMs > 0 ? Math.min(position, mDurationMs / 1000f) : position;
    }

    public float getDuration() {
        return mDurationMs / 1000f;
    }

    /**
     * Decodes the sync frame nearest the current position from the source again, rather than
     * capturing the drawn picture as the SDK does. The listener gets null when nothing is playing
     * or the source cannot be read.
     */
    public void snapshot(TXLivePlayer.ITXSnapshotListener listener) {
        final String url = mUrl;
        final long timeUs = (long) (getCurrentPlaybackTime() * 1000000);
        new Thread(() -> {
            Bitmap frame = null;
            if (url != null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    setSource(retriever, url);
                    frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (RuntimeException ignored) {
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            Bitmap result = frame;
            mHandler.post(() -> listener.onSnapshot(result));
        }).start();
    }

    private void setSource(MediaMetadataRetriever retriever, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            retriever.setDataSource(url);
        } else if ("file".equals(scheme)) {
            retriever.setDataSource(uri.getPath());
        } else if (scheme.startsWith("http")) {
            retriever.setDataSource(url, mConfig != null && mConfig.mHeaders != null
                    ? mConfig.mHeaders : new HashMap<>());
        } else {
            retriever.setDataSource(mContext, uri);
        }
    }

    private void postError(int session, int code, String msg) {
        Bundle param = new Bundle();
        param.putString(TXLiveConstants.EVT_DESCRIPTION, msg);
        mHandler.post(() -> {
            if (session == mSession) {
                stopPlay(true);
                notifyEvent(code, param);
            }
        });
    }

    private void postEvent(int session, int event, Bundle param) {
        mHandler.post(() -> {
            if (session == mSession) {
                notifyEvent(event, param);
            }
        });
    }

    private void notifyEvent(int event, Bundle param) {
        if (mListener != null) {
            mListener.onPlayEvent(this, event, param);
        }
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
