/*
 * Fills itself with a TXCloudVideoView and plays into it through a SuperPlayerImpl bound to that
 * view. Both constructors run init, so the view works whether built in code or from a layout.
 * playWithModel only starts playback; no observer is set here, so state changes go unreported.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.liteav.demo.superplayer.model.SuperPlayer;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 只有画面的播放器视图
 */
public class SuperPlayerView extends RelativeLayout {
    private SuperPlayer mSuperPlayer;

    public SuperPlayerView(Context context) {
        super(context);
        init(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        TXCloudVideoView videoView = new TXCloudVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSuperPlayer = new SuperPlayerImpl(context, videoView);
    }

    public void playWithModel(SuperPlayerModel model) {
        mSuperPlayer.play(model);
    }
}
