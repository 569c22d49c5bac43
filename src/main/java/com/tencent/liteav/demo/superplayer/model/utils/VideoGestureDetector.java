/*
 * Turns a scroll over the video into a seek, brightness or volume change. Call reset at touch down
 * to record the view width, the starting progress, the window brightness and the music volume.
 * Then call check for each scroll step; it computes the new value from the total movement since
 * the down event, not from the step, so repeated steps do not add up errors. The mode picked on
 * the first check stays until the next reset, and each result goes to the VideoGestureListener.
 */
package com.tencent.liteav.demo.superplayer.model.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * 播放器滑动手势：左右滑动调进度，左半屏上下滑动调亮度，右半屏上下滑动调音量。
 * 一次滑动的类型由第一次滑动的方向决定，直到下一次 reset。
 */
public class VideoGestureDetector {
    /**
     * Scroll modes; NONE means the first movement has not yet picked one.
     */
    private static final int NONE = 0;
    private static final int VOLUME = 1;
    private static final int BRIGHTNESS = 2;
    private static final int VIDEO_PROGRESS = 3;
    /**
     * Moving the finger the full view width changes progress by this many units.
     */
    private static final int PROGRESS_MAX = 100;

    private int mScrollMode = NONE;
    private VideoGestureListener mVideoGestureListener;
    private int mVideoWidth;
    private int mDownProgress;
    private int mVideoProgress;
    /**
     * Used only when no Activity window is found; a window value below zero means no brightness
     * override is set.
     */
    private float mBrightness = 0.5f;
    private int mMaxVolume;
    private int mOldVolume;
    private Window mWindow;
    private WindowManager.LayoutParams mLayoutParams;
    private AudioManager mAudioManager;
    private Context mContext;

    public VideoGestureDetector(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Activity activity = NiceUtil.scanForActivity(context);
        if (activity != null) {
            mWindow = activity.getWindow();
            mLayoutParams = mWindow.getAttributes();
            mBrightness = mLayoutParams.screenBrightness;
        }
    }

    public void setVideoGestureListener(VideoGestureListener listener) {
        mVideoGestureListener = listener;
    }

    /**
     * 手指按下时重置：记下视图宽度与当前进度、亮度、音量
     */
    public void reset(int videoWidth, int progress) {
        mVideoProgress = 0;
        mVideoWidth = videoWidth;
        mScrollMode = NONE;
        mOldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mLayoutParams != null) {
            mBrightness = mLayoutParams.screenBrightness;
        }
        // With no override, the system brightness setting (0-255) is scaled to 0-1, so 128 becomes
        // about 0.50. If the setting cannot be read, 0.5 is used.
        if (mBrightness < 0) {
            try {
                mBrightness = Settings.System.getInt(mContext.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } catch (Settings.SettingNotFoundException e) {
                mBrightness = 0.5f;
            }
        }
        mDownProgress = progress;
    }

    public boolean isVideoProgressModel() {
        return mScrollMode == VIDEO_PROGRESS;
    }

    public int getVideoProgress() {
        return mVideoProgress;
    }

    /**
     * @param height 亮度、音量变化的参照高度
     */
    public void check(int height, MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        if (mScrollMode == NONE) {
            // The first step decides the mode. More horizontal than vertical movement means
            // seeking; otherwise a down point on the left half adjusts brightness and one on the
            // right half adjusts volume.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                mScrollMode = VIDEO_PROGRESS;
            } else if (downEvent.getX() < mVideoWidth / 2f) {
                mScrollMode = BRIGHTNESS;
            } else {
                mScrollMode = VOLUME;
            }
        }
        // Keeps the divisions below away from a zero or negative reference height.
        if (height <= 0) {
            height = 1;
        }
        // Positive when the finger has moved up, so dragging up raises brightness and volume.
        float deltaY = downEvent.getY() - moveEvent.getY();
        switch (mScrollMode) {
            case VOLUME:
                if (mMaxVolume > 0) {
                    // One full reference height of travel spans the whole volume range. For
                    // example, max 15, start 5, height 400 and 200 px up give 5 + (int) 7.5 = 12,
                    // which is then clamped to 0..max.
                    int volume = mOldVolume + (int) (deltaY / height * mMaxVolume);
                    volume = Math.max(0, Math.min(mMaxVolume, volume));
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    if (mVideoGestureListener != null) {
                        mVideoGestureListener.onVolumeGesture(volume * 100f / mMaxVolume);
                    }
                }
                break;
            case BRIGHTNESS:
                float brightness = mBrightness + deltaY / height;
                // Kept between 0.01 and 1, so the window value never reaches zero or the negative
                // no-override range.
                brightness = Math.max(0.01f, Math.min(1f, brightness));
                if (mWindow != null) {
                    mLayoutParams.screenBrightness = brightness;
                    mWindow.setAttributes(mLayoutParams);
                }
                if (mVideoGestureListener != null) {
                    mVideoGestureListener.onBrightnessGesture(brightness);
                }
                break;
            case VIDEO_PROGRESS:
                if (mVideoWidth > 0) {
                    float dx = moveEvent.getX() - downEvent.getX();
                    // The start progress plus the fraction of the width moved, times 100. For
                    // example, start 40, width 1000 and 250 px to the right give 65. No clamping
                    // happens here.
                    mVideoProgress = mDownProgress + (int) (dx / mVideoWidth * PROGRESS_MAX);
                }
                if (mVideoGestureListener != null) {
                    mVideoGestureListener.onSeekGesture(mVideoProgress);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives each computed value; volume is given as a percentage of the stream maximum.
     */
    public interface VideoGestureListener {
        /**
         * @param newBrightness 0~1
         */
        void onBrightnessGesture(float newBrightness);

        /**
         * @param volumeProgress 0~100
         */
        void onVolumeGesture(float volumeProgress);

        /**
         * @param seekProgress 进度条刻度
         */
        void onSeekGesture(int seekProgress);
    }
}
