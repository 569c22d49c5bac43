/*
 * The contract between the player and a control layer. The player pushes state into the view
 * through the update and set methods, and the view reports user actions back through Callback.
 * TvCallback separately carries casting actions: searching for devices, choosing a ClingDevice,
 * and resuming, pausing, stopping or cancelling the search.
 */
package com.tencent.liteav.demo.superplayer.ui.player;

import android.graphics.Bitmap;

import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.model.entity.PlayImageSpriteInfo;
import com.tencent.liteav.demo.superplayer.model.entity.PlayKeyFrameDescInfo;
import com.tencent.liteav.demo.superplayer.model.entity.VideoQuality;

import java.util.List;

/**
 * 播放控制界面：接收播放器的状态刷新，把用户操作交给 Callback
 */
public interface Player {

    /**
     * The target for user actions; AbsPlayer keeps it in mControllerCallback.
     */
    void setCallback(Callback callback);

    void show();

    void hide();

    void release();

    void updatePlayState(SuperPlayerDef.PlayerState playState);

    void updateTitle(String title);

    /**
     * SuperPlayerObserver.onPlayProgress takes the same pair and documents it in seconds.
     */
    void updateVideoProgress(long current, long duration);

    void updatePlayType(SuperPlayerDef.PlayerType type);

    void setVideoQualityList(List<VideoQuality> list);

    void updateVideoQuality(VideoQuality videoQuality);

    void updateImageSpriteInfo(PlayImageSpriteInfo info);

    void updateKeyFrameDescInfo(List<PlayKeyFrameDescInfo> list);

    void setWatermark(Bitmap bmp, float x, float y);

    interface Callback {
        void onBackPressed(SuperPlayerDef.PlayerMode playMode);

        void onPause();

        void onResume();

        void onSeekTo(int position);

        void onResumeLive();

        void onSnapshot();

        void onDanmuToggle(boolean isOpen);

        void onSwitchPlayMode(SuperPlayerDef.PlayerMode playerMode);

        void onQualityChange(VideoQuality quality);

        void onSpeedChange(float speedLevel);

        void onMirrorToggle(boolean isMirror);

        void onHWAccelerationToggle(boolean isAccelerate);

        void onFloatPositionChange(int x, int y);

        /**
         * @param isLocal true：只显示本地摄像画面（投屏中）
         */
        void changeFrame(boolean isLocal);
    }

    /**
     * 投屏操作
     */
    interface TvCallback {
        /**
         * cancelSearch is the counterpart that ends a search started here.
         */
        void setSearchDevice();

        void setPlayDevice(ClingDevice device);

        void setResume();

        void setPause();

        void setStop();

        void cancelSearch();
    }
}
