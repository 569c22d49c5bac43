/*
 * Plays one media file in a NormalPlayerView using extras from the launching intent: the file,
 * whether a snapshot may be returned, whether to start full screen, and a start position. Player
 * callbacks keep the latest position in mCurPosition, apply the start seek on the first frame, and
 * close the screen when full screen is left if the caller asked for that. Exits through goBack or
 * onPlayModeChanged set MSG_QUIT_FROM_FULL_SCREEN with position and player state ordinal, while a
 * snapshot goes through MyHandler and, when editable, ends the activity with the image path
 * instead.
 */
package com.raltarix.meiyu.littledance.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;

import java.lang.ref.WeakReference;

public class ZxwVPlayerActivity extends BaseActivity implements NormalPlayerView.OnSuperPlayerViewCallback, View.OnClickListener {

    /**
     * Used both as the Handler message code for a snapshot and as the result code when its path is
     * returned.
     */
    public static final int MSG_IMAGE_CAPTURED_OK = 0x1020;
    public static final int MSG_QUIT_FROM_FULL_SCREEN = 0x1021;
    private NormalPlayerView playerView;

    private MyHandler mHandler = null;

    private MediaFileInfo media;
    private boolean editable = false;
    private boolean bFull = false;
    private boolean bQuitWhenNotFull = false;
    private boolean bScreenCaptureEnable = true;
    /**
     * Position to seek to once playback shows its first frame; 0 means start from the beginning.
     */
    private int mPlayFromPos = 0;
    /**
     * Last position reported by the player, passed back to the caller on exit.
     */
    private int mCurPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_zxw_vplayer);
        preload();
        initView();
    }

    private void preload() {
        media = getIntent().getParcelableExtra("media_file");
        editable = getIntent().getBooleanExtra("editable", false);
        bFull = getIntent().getBooleanExtra("isFull", false);
        mPlayFromPos = getIntent().getIntExtra("curPos", 0);
        bQuitWhenNotFull = getIntent().getBooleanExtra("quitWhenNotFull", false);
        bScreenCaptureEnable = getIntent().getBooleanExtra("isScreenCaptureEnable", true);
    }

    private void initView() {
        // Created on the UI thread in onCreate, so its messages are handled there.
        mHandler = new MyHandler(this);

        View iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        playerView = (NormalPlayerView) findViewById(R.id.super_player_view);
        playerView.setPlayerViewCallback(this);

        // Audio has no picture, so the snapshot and full-screen buttons are hidden.
        if (media.getIsAudio()) {
            playerView.findViewById(R.id.superplayer_iv_snapshot).setVisibility(View.INVISIBLE);
            playerView.findViewById(R.id.superplayer_iv_full_screen).setVisibility(View.INVISIBLE);
        }
        if (!bScreenCaptureEnable) {
            playerView.findViewById(R.id.superplayer_iv_snapshot).setVisibility(View.INVISIBLE);
        }
        // Full-screen mode hides the activity title bar; windowed mode instead hides the player's
        // own back button, leaving the title bar's one.
        if (bFull) {
            if (findViewById(R.id.rl_title) != null) {
                findViewById(R.id.rl_title).setVisibility(View.GONE);
            }
            if (findViewById(R.id.title_line) != null) {
                findViewById(R.id.title_line).setVisibility(View.GONE);
            }
        } else {
            playerView.findViewById(R.id.superplayer_iv_back).setVisibility(View.INVISIBLE);
        }
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = "";
        model.url = media.getValidMediaPath();
        playerView.playWithModel(model);
        playerView.setScreenProjectionEnable(false);
        // Clicking the player's full-screen button after playback starts puts it into full-screen
        // mode the same way a user tap would.
        if (bFull) {
            playerView.findViewById(R.id.superplayer_iv_full_screen).callOnClick();
        }
        TextView mTitle = findViewById(R.id.tv_medial_name);
        mTitle.setText(media.getOrigin_name());

        // Stops any audio material the application is playing so it does not sound over this
        // media.
        ApplicationImpl.stopAudioMaterialPlay(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            goBack();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is paused whenever the screen is no longer visible.
        playerView.pause();
    }

    private void goBack() {
        Intent intent = new Intent();
        SuperPlayerDef.PlayerState curState = playerView.getPlayerState();
        // The position is returned only once the player has left INIT and has not reached END;
        // curState is always returned, as its ordinal.
        if(curState != SuperPlayerDef.PlayerState.INIT &&
           curState != SuperPlayerDef.PlayerState.END) {
            intent.putExtra("curPos", mCurPosition);
        }
        intent.putExtra("curState", curState.ordinal());
        setResult(MSG_QUIT_FROM_FULL_SCREEN, intent);
        // The player is reset before finishing so playback stops with the activity.
        playerView.resetPlayer();
        finish();
    }

    private void onImageCaptured(String path) {
        // A snapshot is returned only when the caller allowed editing; otherwise it is dropped and
        // playback continues.
        if (editable) {
            Intent intent = new Intent();
            intent.putExtra("image_path", path);
            setResult(MSG_IMAGE_CAPTURED_OK, intent);
            finish();
        }
    }

    @Override
    public void onClickSmallReturnBtn() {

    }

    @Override
    public void onStartPlaying() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void onRequestPerm(String message) {

    }

    @Override
    public void onCapPicture(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The path is posted to the handler instead of being handled here, so onImageCaptured runs
        // from the UI thread's message queue.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_IMAGE_CAPTURED_OK;
        msg.obj = path.toString();
        mHandler.sendMessage(msg);
    }

    @Override
    public void onCurPosition(int pos) {
        mCurPosition = pos;
    }

    @Override
    public void onFirstIFrameArrived() {
        // Seeks only once: resetting to 0 keeps later first frames, e.g. after a replay, from
        // jumping back.
        if (mPlayFromPos > 0) {
            playerView.seek(mPlayFromPos);
            mPlayFromPos = 0;
        }
    }

    @Override
    public void onPlayModeChanged() {
        // With quitWhenNotFull, leaving full screen for window mode closes the activity with the
        // same result goBack sets, except that curPos is sent in any player state.
        if (bQuitWhenNotFull && playerView.getPlayerMode() == SuperPlayerDef.PlayerMode.WINDOW) {
            Intent intent = new Intent();
            SuperPlayerDef.PlayerState curState = playerView.getPlayerState();
            intent.putExtra("curPos", mCurPosition);
            intent.putExtra("curState", curState.ordinal());
            setResult(MSG_QUIT_FROM_FULL_SCREEN, intent);
            playerView.resetPlayer();
            finish();
        }
    }

    /**
     * Screen projection is switched off in initView, so these device callbacks are left empty.
     */
    @Override
    public void setPlayDevice(ClingDevice device) {

    }

    @Override
    public void setStopDevice() {

    }

    @Override
    public void setPauseDevice() {

    }

    @Override
    public void setResumeDevice() {

    }

    @Override
    public void setSearchDevice() {

    }

    @Override
    public void setCancelSearchDevice() {

    }

    @Override
    public void setChangeVolume(boolean isUp) {

    }

    static class MyHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while a message is still queued; once
         * it is cleared, messages are dropped.
         */
        WeakReference<Activity> reference;

        MyHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference != null) {
                Activity activity = reference.get();
                if (activity == null) {
                    return;
                }
                switch (msg.what) {

                    // The cast relies on the handler having been created by ZxwVPlayerActivity in
                    // initView.
                    case MSG_IMAGE_CAPTURED_OK:
                        ((ZxwVPlayerActivity)activity).onImageCaptured((String) msg.obj);
                        break;
                }
            }
        }
    }
}
