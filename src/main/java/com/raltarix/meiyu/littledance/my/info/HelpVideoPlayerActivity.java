/*
 * Plays one help video in the player view. The URL and title come from the "video_url" and
 * "video_name" extras. Playback starts straight from onCreate once the view is found and its
 * callback is set. The activity lifecycle is forwarded to the player: onResume resumes it, onPause
 * pauses it and onDestroy resets it. Screen projection is switched off, and of the player
 * callbacks only the small return button has an effect, which closes the page.
 */
package com.raltarix.meiyu.littledance.my.info;

import android.os.Bundle;
import android.view.View;

import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.utils.XLog;

public class HelpVideoPlayerActivity extends BaseActivity implements NormalPlayerView.OnSuperPlayerViewCallback, View.OnClickListener {
    private NormalPlayerView mSuperPlayerView;
    private String m_VideoUrl;
    private String m_VideoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, false, android.R.color.black);
        setContentView(R.layout.activity_help_video_player);
        // Order matters here: playVideo needs the extras read by initData and the player view
        // bound in initView.
        initData();
        initView();
        playVideo(m_VideoUrl, m_VideoName);
    }

    private void initData() {
        m_VideoUrl = getIntent().getStringExtra("video_url");
        m_VideoName = getIntent().getStringExtra("video_name");
    }

    private void initView() {
        mSuperPlayerView = findViewById(R.id.super_player_view);
        mSuperPlayerView.setPlayerViewCallback(this);
        mSuperPlayerView.setScreenProjectionEnable(false);
    }

    private void playVideo(String videoUrl, String title) {
        // Resets the view first so that no earlier session is still attached when the new model is
        // played.
        releasePlayer();
        SuperPlayerModel playerModel = new SuperPlayerModel();
        playerModel.title = title;
        playerModel.url = videoUrl;
        mSuperPlayerView.playWithModel(playerModel);
        ApplicationImpl.stopAudioMaterialPlay(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is only requested from INIT or PAUSE, so a player in any other state is left as
        // it is.
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.INIT || mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            XLog.d("onResume state :" + mSuperPlayerView.getPlayerState());
            mSuperPlayerView.onResume();
        }
        // In fullscreen, the immersive sticky, fullscreen and hide-navigation flags are set again
        // each time the activity comes back to the front, so the system bars stay hidden.
        if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            View _decorView =getWindow().getDecorView();
            if(_decorView == null) {
                return;
            }

            _decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XLog.d("onPause state :" + mSuperPlayerView.getPlayerState());
        mSuperPlayerView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XLog.d("onDestroy state :" + mSuperPlayerView.getPlayerState());
        // The reset runs after super.onDestroy and uses the same release path as playVideo.
        releasePlayer();
    }

    private void releasePlayer() {
        mSuperPlayerView.resetPlayer();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the player view instead of finishing here. This activity finishes from
        // onClickSmallReturnBtn or from the iv_back click.
        mSuperPlayerView.onBack();
    }

    @Override
    public void onClickSmallReturnBtn() {
        finish();
    }

    /**
     * The device, volume and playback callbacks below take no action in this activity.
     */
    @Override
    public void setCancelSearchDevice() {

    }

    @Override
    public void setSearchDevice() {

    }

    @Override
    public void setChangeVolume(boolean UpDown) {

    }

    @Override
    public void setPlayDevice(ClingDevice device) {

    }

    @Override
    public void setPauseDevice() {

    }

    @Override
    public void setStopDevice() {

    }

    @Override
    public void setResumeDevice() {

    }

    @Override
    public void onCurPosition(int currentPositon) {

    }

    @Override
    public void onStartPlaying() {

    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onFirstIFrameArrived() {

    }

    @Override
    public void onRequestPerm(String permission) {

    }

    @Override
    public void onPlayModeChanged() {

    }

    @Override
    public void onCapPicture(String filePath) {

    }
}
