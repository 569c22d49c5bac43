/*
 * Player contract used by the views: play a model or a bare url, control playback, and read back
 * url, mode, state and type. Changes are reported through the SuperPlayerObserver passed to
 * setObserver, and snapshot hands its image to the listener.
 */
package com.tencent.liteav.demo.superplayer.model;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.model.entity.VideoQuality;
import com.tencent.rtmp.TXLivePlayer;

/**
 * 播放器：播放、暂停、跳转等，状态变化通过 SuperPlayerObserver 通知
 */
public interface SuperPlayer {

    void play(SuperPlayerModel model);

    void play(String url);

    /**
     * 从头重新播放当前视频
     */
    void reStart();

    void pause();

    /**
     * 只暂停点播
     */
    void pauseVod();

    void resume();

    /**
     * 从时移回到直播
     */
    void resumeLive();

    void stop();

    /**
     * @param position 秒
     */
    void seek(int position);

    void snapshot(TXLivePlayer.ITXSnapshotListener listener);

    void setRate(float speedLevel);

    void setMirror(boolean isMirror);

    void enableHardwareDecode(boolean enable);

    void switchStream(VideoQuality quality);

    void switchPlayMode(SuperPlayerDef.PlayerMode playerMode);

    void setObserver(SuperPlayerObserver observer);

    String getPlayURL();

    SuperPlayerDef.PlayerMode getPlayerMode();

    SuperPlayerDef.PlayerState getPlayerState();

    SuperPlayerDef.PlayerType getPlayerType();
}
