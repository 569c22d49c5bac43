/*
 * Wraps one TXVodPlayer set up from SuperPlayerGlobalConfig and keeps its own record of url, type,
 * mode and state. Player events arrive in onPlayEvent and become state changes through
 * updatePlayerState, which stores the state and then tells the observer; pause and resume check
 * the stored state before acting. mBegun records whether the current source has started, so
 * loading-end and resume can tell a first start from a later one. The type is always VOD, so the
 * live methods fall back to on-demand behaviour.
 */
package com.tencent.liteav.demo.superplayer.model;

import android.content.Context;
import android.os.Bundle;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerMode;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerType;
import com.tencent.liteav.demo.superplayer.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.model.entity.VideoQuality;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 播放器实现：用点播播放器在给定的 TXCloudVideoView 上播放，把播放事件转成状态通知观察者
 */
public class SuperPlayerImpl implements SuperPlayer, ITXVodPlayListener {

    private final TXVodPlayer mVodPlayer;
    private SuperPlayerObserver mObserver;
    private String mTitle;
    private String mCurrentPlayURL;
    /**
     * Set by the begin event, cleared by startPlay and stop; loading-end and resume report PLAYING
     * only once it is true.
     */
    private boolean mBegun;
    private PlayerType mCurrentPlayType = PlayerType.VOD;
    private PlayerMode mCurrentPlayMode = PlayerMode.WINDOW;
    /**
     * Changed through updatePlayerState, except in resume, which sets LOADING without notifying.
     */
    private PlayerState mCurrentPlayState = PlayerState.INIT;

    public SuperPlayerImpl(Context context, TXCloudVideoView videoView) {
        // Settings are read once here; later changes to the shared config do not reach this
        // player, though enableHardwareDecode can still change decoding.
        SuperPlayerGlobalConfig config = SuperPlayerGlobalConfig.getInstance();
        TXVodPlayConfig playConfig = new TXVodPlayConfig();
        playConfig.setMaxCacheItems(config.maxCacheItem);
        mVodPlayer = new TXVodPlayer(context);
        mVodPlayer.setConfig(playConfig);
        mVodPlayer.setRenderMode(config.renderMode);
        mVodPlayer.enableHardwareDecode(config.enableHWAcceleration);
        mVodPlayer.setVodListener(this);
        mVodPlayer.setPlayerView(videoView);
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        switch (event) {
            case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
                // Buffering is reported as LOADING whether it happens before or after playback
                // began.
                updatePlayerState(PlayerState.LOADING);
                break;
            case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                if (mObserver != null) {
                    mObserver.onFirstIFrameArrived();
                }
                break;
            // Begin marks the source as started and reports PLAYING, which calls onPlayBegin with
            // the current title.
            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                mBegun = true;
                updatePlayerState(PlayerState.PLAYING);
                break;
            case TXLiveConstants.PLAY_EVT_VOD_LOADING_END:
                // Returns to PLAYING only after a begin and only from LOADING, so a pause made
                // while buffering stays paused, and a loading-end before begin does nothing.
                if (mBegun && mCurrentPlayState == PlayerState.LOADING) {
                    updatePlayerState(PlayerState.PLAYING);
                }
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_PROGRESS:
                if (mObserver != null) {
                    // Progress and duration are read as ints from the event bundle and passed
                    // straight through.
                    mObserver.onPlayProgress(param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS),
                            param.getInt(TXLiveConstants.EVT_PLAY_DURATION));
                }
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_END:
                updatePlayerState(PlayerState.END);
                break;
            default:
                // Any other negative code counts as an error: playback stops, the state becomes
                // END with onPlayStop, then onError gets the code and description. Unlisted
                // positive codes are ignored.
                if (event < 0) {
                    mVodPlayer.stopPlay(true);
                    updatePlayerState(PlayerState.END);
                    if (mObserver != null) {
                        mObserver.onError(event, param.getString(TXLiveConstants.EVT_DESCRIPTION));
                    }
                }
                break;
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
    }

    private void updatePlayerState(PlayerState state) {
        // Stored even with no observer, so getPlayerState and the checks in pause and resume stay
        // correct.
        mCurrentPlayState = state;
        if (mObserver == null) {
            return;
        }
        // INIT has no callback; the same state set twice is reported twice, as nothing compares it
        // with the old value.
        switch (state) {
            case PLAYING:
                mObserver.onPlayBegin(mTitle);
                break;
            case PAUSE:
                mObserver.onPlayPause();
                break;
            case LOADING:
                mObserver.onPlayLoading();
                break;
            case END:
                mObserver.onPlayStop();
                break;
            default:
                break;
        }
    }

    @Override
    public void play(SuperPlayerModel model) {
        // The model's title is kept for onPlayBegin; play(String) clears it, so those plays report
        // a null title.
        mTitle = model.title;
        startPlay(model.url);
    }

    @Override
    public void play(String url) {
        mTitle = null;
        startPlay(url);
    }

    private void startPlay(String url) {
        mCurrentPlayURL = url;
        // The next source must send its own begin event before PLAYING is reported; the stored
        // state is left as it was until the player's next event.
        mBegun = false;
        mCurrentPlayType = PlayerType.VOD;
        if (mObserver != null) {
            // The observer hears the type, always VOD here, before playback starts.
            mObserver.onPlayerTypeChange(mCurrentPlayType);
        }
        mVodPlayer.startPlay(url);
    }

    @Override
    public void reStart() {
        // With no earlier source, this does nothing.
        if (mCurrentPlayURL != null) {
            startPlay(mCurrentPlayURL);
        }
    }

    @Override
    public void pause() {
        // Only a playing or buffering player is paused; in INIT, PAUSE or END the call is ignored.
        if (mCurrentPlayState == PlayerState.PLAYING || mCurrentPlayState == PlayerState.LOADING) {
            mVodPlayer.pause();
            updatePlayerState(PlayerState.PAUSE);
        }
    }

    @Override
    public void pauseVod() {
        if (mCurrentPlayType == PlayerType.VOD) {
            pause();
        }
    }

    @Override
    public void resume() {
        // Only a paused player resumes; other states return at once.
        if (mCurrentPlayState != PlayerState.PAUSE) {
            return;
        }
        mVodPlayer.resume();
        // 开播前暂停的，由开播事件通知播放中
        if (mBegun) {
            updatePlayerState(PlayerState.PLAYING);
        } else {
            // State becomes LOADING without an onPlayLoading call, so a pause still works before
            // the begin event arrives.
            mCurrentPlayState = PlayerState.LOADING;
        }
    }

    /**
     * 只有点播播放器，回到播放即可
     */
    @Override
    public void resumeLive() {
        resume();
    }

    @Override
    public void stop() {
        mVodPlayer.stopPlay(true);
        mBegun = false;
        // END and onPlayStop are reported even if nothing was playing, as no state is checked
        // first.
        updatePlayerState(PlayerState.END);
    }

    @Override
    public void seek(int position) {
        // The interface gives the position in seconds; onSeek fires as soon as the seek is
        // requested, without waiting for the player.
        mVodPlayer.seek(position);
        if (mObserver != null) {
            mObserver.onSeek(position);
        }
    }

    @Override
    public void snapshot(TXLivePlayer.ITXSnapshotListener listener) {
        mVodPlayer.snapshot(listener);
    }

    @Override
    public void setRate(float speedLevel) {
        mVodPlayer.setRate(speedLevel);
    }

    @Override
    public void setMirror(boolean isMirror) {
        mVodPlayer.setMirror(isMirror);
    }

    @Override
    public void enableHardwareDecode(boolean enable) {
        mVodPlayer.enableHardwareDecode(enable);
    }

    /**
     * 点播只有当前一路流，切换即沿用当前流
     */
    @Override
    public void switchStream(VideoQuality quality) {
        // Start and end are reported back to back on the current stream, counting as success only
        // when a source has been played.
        boolean success = mCurrentPlayURL != null;
        if (mObserver != null) {
            mObserver.onSwitchStreamStart(success, mCurrentPlayType, quality);
            mObserver.onSwitchStreamEnd(success, mCurrentPlayType, quality);
        }
    }

    @Override
    public void switchPlayMode(PlayerMode playerMode) {
        // The same mode twice is ignored, so onPlayModeChanged fires only on a real change; the
        // mode is only recorded and reported here.
        if (mCurrentPlayMode == playerMode) {
            return;
        }
        mCurrentPlayMode = playerMode;
        if (mObserver != null) {
            mObserver.onPlayModeChanged();
        }
    }

    @Override
    public void setObserver(SuperPlayerObserver observer) {
        // Can be set at any time; earlier events are not replayed, and null stops notifications.
        mObserver = observer;
    }

    /**
     * @param rotation 画面顺时针旋转角度 0/90/180/270
     */
    public void setRenderRotation(int rotation) {
        mVodPlayer.setRenderRotation(rotation);
    }

    /**
     * 换到另一个画面上播放（列表复用同一个播放器）
     */
    public void setPlayerView(TXCloudVideoView videoView) {
        mVodPlayer.setPlayerView(videoView);
    }

    /**
     * @return 当前播放位置，秒
     */
    public float getCurPosition() {
        return mVodPlayer.getCurrentPlaybackTime();
    }

    @Override
    public String getPlayURL() {
        return mCurrentPlayURL;
    }

    @Override
    public PlayerMode getPlayerMode() {
        return mCurrentPlayMode;
    }

    @Override
    public PlayerState getPlayerState() {
        return mCurrentPlayState;
    }

    @Override
    public PlayerType getPlayerType() {
        return mCurrentPlayType;
    }
}
