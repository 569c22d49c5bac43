/*
 * Records a video with the camera and lets the user play it back, then accept or discard it. The
 * recorder view reports its surface through onCameraSurfaceCreated, which starts the preview. The
 * record button starts recording and a one-second timer, and the screen moves through three UI
 * modes: preview, recording and file playback. Recording stops on confirming the dialog, in
 * onPause, or when the timer passes its limit through mHandler. Accepting returns the file path to
 * the caller as the activity result.
 */
package com.raltarix.meiyu.littledance.media;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.CamcorderProfile;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantanex.recordlib.RecorderImpl;
import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.Utils;
import com.raltarix.meiyu.littledance.view.HintDialog;

import java.util.Timer;
import java.util.TimerTask;

public class VideoRecordActivity extends AppCompatActivity implements RecorderImpl.SurfaceCreatedCallBack
        ,View.OnClickListener , NormalPlayerView.OnSuperPlayerViewCallback{
    private ImageView ivRecord;
    private ImageView ivSwitch;
    private ImageView ivCancel;
    private ImageView ivBack;
    private ImageView ivSelect;
    private ImageView ivPlay;
    private ImageView ivRotation;
    private TextView tvTime;
    private RecorderImpl mRecorderImpl;
    // 用于播放录制好的视频文件
    private NormalPlayerView mSuperPlayerView;
    /**
     * Saved from onCameraSurfaceCreated so enterRecordPreviewUi can restart the preview after the
     * user discards a recording.
     */
    private SurfaceHolder mCameraSurfaceHolder = null;
    /**
     * Sent from the timer thread to mHandler so that stopRecord runs on the UI thread.
     */
    public final static int MSG_STOP_RECORD = 101;
    /**
     * Whole seconds since recording began; written by the timer task and reset by startTimer and
     * stopTimer.
     */
    private int mRecordTime = 0;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private HintDialog mHintDialog = null;
    /**
     * Starts true to match setScreenOrientation(0) in initView, and is flipped by each tap on the
     * rotation button.
     */
    private boolean bLandscape = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag is cleared again in onDestroy.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_record);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        // Leaving the screen while recording ends the recording and switches to the playback UI;
        // otherwise a playing preview is paused so onResume can resume it.
        if (mRecorderImpl.isRecording()) {
            stopRecord();
        }
        else if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
            mSuperPlayerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Only a player left in PAUSE is resumed, so a reset or never-started player stays idle.
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            mSuperPlayerView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled here as well because stopRecord runs only in onPause when
        // recording, and the timer must not outlive the screen.
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Dismisses and drops the dialog before the activity goes away, and releases the player.
        hideDialog();
        mSuperPlayerView.resetPlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // While recording, back asks for confirmation instead of finishing; confirming stops the
        // recording and shows the playback UI.
        if (mRecorderImpl.isRecording()) {
            showDialog();
        }
        else {
            finish();
        }
    }

    private void initView() {
        mRecorderImpl = findViewById(R.id.record_view);
        mSuperPlayerView = findViewById(R.id.super_player_view);
        mSuperPlayerView.setScreenProjectionEnable(false);
        mSuperPlayerView.setPlayerViewCallback(this);
        ivRecord = findViewById(R.id.iv_record);
        ivSwitch = findViewById(R.id.iv_switch);
        ivCancel = findViewById(R.id.iv_cancel);
        ivBack = findViewById(R.id.iv_back);
        ivSelect = findViewById(R.id.iv_select);
        ivPlay = findViewById(R.id.iv_play);
        ivRotation = findViewById(R.id.iv_rotation);
        // The select button stays hidden until a recording exists, and enterFilePlayUi makes it
        // visible.
        ivSelect.setVisibility(View.INVISIBLE);
        tvTime = findViewById(R.id.tv_time);
        ivRecord.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivRotation.setOnClickListener(this);
        // The recorder is set up here, before its surface exists; preview starts only once
        // onCameraSurfaceCreated fires.
        mRecorderImpl.setCameraDefaultFacing(0);
        // 0 为横屏，1 为竖屏
        mRecorderImpl.setScreenOrientation(0);
        mRecorderImpl.setDefaultRecordQuality(CamcorderProfile.QUALITY_720P);
        mRecorderImpl.setBitRate(1200000);
        mRecorderImpl.setSurfaceCreatedCallBack(this);
        // Hides the player's own back, snapshot and full-screen buttons so that only this screen's
        // controls act on the player.
        mSuperPlayerView.findViewById(R.id.superplayer_iv_back).setVisibility(View.INVISIBLE);
        mSuperPlayerView.findViewById(R.id.superplayer_iv_snapshot).setVisibility(View.INVISIBLE);
        mSuperPlayerView.findViewById(R.id.superplayer_iv_full_screen).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCameraSurfaceCreated(SurfaceHolder holder){
        //摄像头初始化完毕，开启预览
        mCameraSurfaceHolder = holder;
        mRecorderImpl.startPreView(holder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                if (mRecorderImpl.isRecording()){
                    showDialog();
                }
                else {
                    finish();
                }
                break;
            case R.id.iv_switch: //切换前后置摄像头
                mRecorderImpl.switchCamera();
                break;
            case R.id.iv_cancel: //放弃已录文件，回到录制预览
                enterRecordPreviewUi();
                break;
            case R.id.iv_record: //开始和结束录制
                // A tap while recording only opens the confirmation dialog, so stopping always
                // needs a second confirmation.
                if (mRecorderImpl.isRecording()){
                    showDialog();
                }
                else {
                    startRecord();
                }
                break;
            case R.id.iv_play: //预览已录文件
                playRecordFile();
                break;
            case R.id.iv_select: //选用已录文件并返回
                exitRecord();
                break;
            case R.id.iv_rotation:
                // Both the activity orientation and the recorder orientation are changed together,
                // 1 for portrait and 0 for landscape, so the recorded frames match the screen.
                if(bLandscape){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mRecorderImpl.setScreenOrientation(1);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mRecorderImpl.setScreenOrientation(0);
                }
                bLandscape = !bLandscape;
                break;
            default:
        }
    }

    private void startRecord(){
        // Starts the recorder before the timer so the displayed seconds begin with the recording.
        mRecorderImpl.start();
        startTimer();
        enterRecordingUi();
    }

    private void stopRecord(){
        stopTimer();
        // The timer is stopped first so no further tick can send MSG_STOP_RECORD while the UI is
        // switching to playback.
        mRecorderImpl.stop(true);
        enterFilePlayUi();
    }

    private void startTimer(){
        // A Timer cannot be reused after cancel, and a TimerTask cannot be scheduled twice.
        // stopTimer therefore nulls both, and this method creates them again.
        mRecordTime = 0;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick shows the current count and then increments it. The first tick, at
                    // 0 ms, shows 0 and leaves 1. The tick that shows 180 leaves 181, which is
                    // greater than 180, so recording stops about 180 seconds in.
                    String time = Utils.secondsToString(mRecordTime);
                    runOnUiThread(() -> tvTime.setText(time));
                    mRecordTime++;
                    // After the increment the icon alternates each second, odd counts showing
                    // record_start and even ones record, which makes the button blink.
                    if (mRecordTime % 2 == 0) {
                        runOnUiThread(() -> ivRecord.setImageResource(R.drawable.record));
                    }
                    else {
                        runOnUiThread(() -> ivRecord.setImageResource(R.drawable.record_start));
                    }
                    if (mRecordTime > 180) {
                        mHandler.sendEmptyMessage(MSG_STOP_RECORD);
                    }
                }
            };
        }
        // Delay 0 and period 1000 fire the first tick at once and then about once per second on
        // the Timer's own thread, which is why view updates go through runOnUiThread.
        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask,0,1000);
        }
    }

    private void stopTimer(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mRecordTime = 0;
    }

    private void showDialog() {
        // The dialog is built once and reused until hideDialog clears it.
        if (mHintDialog == null) {
            mHintDialog = new HintDialog(this);
            mHintDialog.setText("退出录像提醒", "确认要退出录像吗?", "确认退出", "取消");
            mHintDialog.setCallback(new HintDialog.DialogCallback() {
                @Override
                public void onCancel() {
                    mHintDialog.dismiss();
                }

                @Override
                public void onDo() {
                    // Confirming stops the recording and moves to the playback UI; it does not
                    // finish the activity.
                    stopRecord();
                    mHintDialog.dismiss();
                }
            });
        }
        mHintDialog.show();
    }

    private void hideDialog() {
        if (mHintDialog != null) {
            mHintDialog.dismiss();
            mHintDialog = null;
        }
    }

    private void exitRecord(){
        // The player is reset before returning so it no longer holds the recorded file. The caller
        // reads the path from the mp4FilePath extra.
        mSuperPlayerView.resetPlayer();
        Intent intent = new Intent();
        intent.putExtra("mp4FilePath", mRecorderImpl.getRecordFilePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void playRecordFile() {
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = "";
        // The local recorded file path is used as the player URL, with an empty title.
        model.url = mRecorderImpl.getRecordFilePath();
        mSuperPlayerView.setPlayerBackgroundColor(Color.BLACK);
        mSuperPlayerView.playWithModel(model);
        ivPlay.setVisibility(View.INVISIBLE);
        mSuperPlayerView.setVisibility(View.VISIBLE);
        // Stops any audio material the application is playing so it does not sound over the
        // recording.
        ApplicationImpl.stopAudioMaterialPlay(this);
    }

    private void enterRecordPreviewUi() {
        // Discards playback and restarts the camera preview on the saved surface. The recorded
        // file is not deleted here.
        mSuperPlayerView.resetPlayer();
        mRecorderImpl.startPreView(mCameraSurfaceHolder);
        ivRecord.setImageResource(R.drawable.record_start);
        ivRecord.setVisibility(View.VISIBLE);
        ivSwitch.setVisibility(View.VISIBLE);
        ivRotation.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        ivSelect.setVisibility(View.INVISIBLE);
        ivCancel.setVisibility(View.INVISIBLE);
        tvTime.setVisibility(View.INVISIBLE);
        ivPlay.setVisibility(View.INVISIBLE);
        mSuperPlayerView.setVisibility(View.INVISIBLE);
    }

    private void enterRecordingUi() {
        ivRecord.setImageResource(R.drawable.record_stop);
        ivRecord.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        ivCancel.setVisibility(View.INVISIBLE);
        ivSwitch.setVisibility(View.INVISIBLE);
        ivSelect.setVisibility(View.INVISIBLE);
        ivRotation.setVisibility(View.INVISIBLE);
        ivPlay.setVisibility(View.INVISIBLE);
        mSuperPlayerView.setVisibility(View.INVISIBLE);
    }

    private void enterFilePlayUi(){
        // The preview is stopped and the player reset before the controls for the finished file
        // are shown.
        mRecorderImpl.stopPreView();
        mSuperPlayerView.resetPlayer();
        // Hides the player's replay button and bottom bar, so playback starts only from ivPlay.
        mSuperPlayerView.findViewById(R.id.superplayer_iv_replay).setVisibility(View.GONE);
        mSuperPlayerView.findViewById(R.id.superplayer_ll_bottom).setVisibility(View.GONE);
        ivRecord.setImageResource(R.drawable.record_start);
        ivCancel.setVisibility(View.VISIBLE);
        ivSelect.setVisibility(View.VISIBLE);
        ivRecord.setVisibility(View.INVISIBLE);
        ivSwitch.setVisibility(View.INVISIBLE);
        ivRotation.setVisibility(View.INVISIBLE);
        tvTime.setVisibility(View.INVISIBLE);
        ivBack.setVisibility(View.INVISIBLE);
        mSuperPlayerView.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.VISIBLE);
        // A frame of the recorded file becomes the player background; if no thumbnail can be made,
        // the background set earlier stays.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mRecorderImpl.getRecordFilePath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            mSuperPlayerView.setPlayerBackground(new BitmapDrawable(bitmap));
        }
    }

    /**
     * These player and casting callbacks take no action here; screen projection is switched off in
     * initView.
     */
    @Override
    public void onStartPlaying() {
    }

    @Override
    public void onPlayEnd(){
    }

    @Override
    public void onPlayError() {
    }

    @Override
    public void onRequestPerm(String perm){
    }

    @Override
    public void onFirstIFrameArrived() {
    }

    @Override
    public void onClickSmallReturnBtn() {
    }

    @Override
    public void onCurPosition(int position) {
    }

    @Override
    public void onCapPicture(String picPath) {

    }

    @Override
    public void onPlayModeChanged() {

    }

    @Override
    public void setCancelSearchDevice() {

    }

    @Override
    public void setPlayDevice(ClingDevice device) {

    }

    @Override
    public void setSearchDevice() {

    }

    @Override
    public void setChangeVolume(boolean increase) {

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

    /**
     * The Handler is created when the activity is constructed on the main thread, so handleMessage
     * runs there even though the message comes from the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_STOP_RECORD) {
                stopRecord();
            }
        }
    };
}
