/*
 * Base view for player control layers. It stores the two callbacks, shows and hides by toggling
 * visibility, and leaves every Player state-update method empty. mHideViewRunnable calls hide, so
 * a subclass can post it to auto-hide the controls; release removes any pending post. toggleView
 * and formattedTime are small helpers for subclasses.
 */
package com.tencent.liteav.demo.superplayer.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.Utils;
import com.tencent.liteav.demo.superplayer.model.entity.PlayImageSpriteInfo;
import com.tencent.liteav.demo.superplayer.model.entity.PlayKeyFrameDescInfo;
import com.tencent.liteav.demo.superplayer.model.entity.VideoQuality;

import java.util.List;

/**
 * 播放控制界面的基类：保存回调，提供显示/隐藏的通用实现。
 * 子类只覆盖自己显示的部分，其余刷新在这里不改动界面。
 */
public abstract class AbsPlayer extends RelativeLayout implements Player {

    protected Player.Callback mControllerCallback;
    protected Player.TvCallback mTvCallback;

    /**
     * Runs on this view's message queue; release removes it, so a pending auto-hide does not fire
     * after release.
     */
    protected Runnable mHideViewRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public AbsPlayer(Context context) {
        super(context);
    }

    public AbsPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCallback(Player.Callback callback) {
        mControllerCallback = callback;
    }

    /**
     * Not part of Player, so callers need the concrete type to set the casting callback.
     */
    public void setTvCallback(Player.TvCallback callback) {
        mTvCallback = callback;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so hidden controls take no layout space.
        setVisibility(GONE);
    }

    @Override
    public void release() {
        removeCallbacks(mHideViewRunnable);
    }

    /**
     * Updates default to no-ops, so a subclass overrides only what it displays.
     */
    @Override
    public void updatePlayState(SuperPlayerDef.PlayerState playState) {
    }

    @Override
    public void updateTitle(String title) {
    }

    @Override
    public void updateVideoProgress(long current, long duration) {
    }

    @Override
    public void updatePlayType(SuperPlayerDef.PlayerType type) {
    }

    @Override
    public void setVideoQualityList(List<VideoQuality> list) {
    }

    @Override
    public void updateVideoQuality(VideoQuality videoQuality) {
    }

    @Override
    public void updateImageSpriteInfo(PlayImageSpriteInfo info) {
    }

    @Override
    public void updateKeyFrameDescInfo(List<PlayKeyFrameDescInfo> list) {
    }

    @Override
    public void setWatermark(Bitmap bmp, float x, float y) {
    }

    protected void toggleView(View view, boolean isShow) {
        view.setVisibility(isShow ? VISIBLE : GONE);
    }

    protected String formattedTime(long second) {
        return Utils.formattedTime(second);
    }
}
