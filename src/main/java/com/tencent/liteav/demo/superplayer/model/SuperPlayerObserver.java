/*
 * Abstract listener for player events in which every callback is an empty method, so a subclass
 * overrides only the events it needs and the rest are ignored. The callbacks carry the video name,
 * progress, seek position, stream-switch results, errors, player-type changes, quality lists and
 * sprite or key-frame data.
 */
package com.tencent.liteav.demo.superplayer.model;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.model.entity.PlayImageSpriteInfo;
import com.tencent.liteav.demo.superplayer.model.entity.PlayKeyFrameDescInfo;
import com.tencent.liteav.demo.superplayer.model.entity.VideoQuality;
import com.tencent.rtmp.TXLivePlayer;

import java.util.List;

/**
 * 播放器事件观察者，按需覆盖
 */
public abstract class SuperPlayerObserver {

    /**
     * 开始播放
     *
     * @param name 当前视频名称
     */
    public void onPlayBegin(String name) {
    }

    public void onPlayPause() {
    }

    /**
     * 播放结束或被停止
     */
    public void onPlayStop() {
    }

    public void onPlayLoading() {
    }

    /**
     * 播放进度，单位秒
     */
    public void onPlayProgress(long current, long duration) {
    }

    public void onSeek(int position) {
    }

    /**
     * Stream switching is reported as a start event and an end event. Each carries a success flag,
     * the player type and the quality involved.
     */
    public void onSwitchStreamStart(boolean success, SuperPlayerDef.PlayerType playerType, VideoQuality quality) {
    }

    public void onSwitchStreamEnd(boolean success, SuperPlayerDef.PlayerType playerType, VideoQuality quality) {
    }

    public void onError(int code, String message) {
    }

    public void onPlayerTypeChange(SuperPlayerDef.PlayerType playType) {
    }

    public void onPlayTimeShiftLive(TXLivePlayer player, String url) {
    }

    public void onVideoQualityListChange(List<VideoQuality> videoQualities, VideoQuality defaultVideoQuality) {
    }

    public void onVideoImageSpriteAndKeyFrameChanged(PlayImageSpriteInfo info, List<PlayKeyFrameDescInfo> list) {
    }

    public void onFirstIFrameArrived() {
    }

    public void onPlayModeChanged() {
    }
}
