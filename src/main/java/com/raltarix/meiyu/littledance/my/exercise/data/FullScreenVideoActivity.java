/*
 * Plays one video full screen in a PlayerView, using a URL and a title from the intent extras, and
 * keeps the screen on. Player-view callbacks for casting are forwarded to the device methods of
 * BaseTvControlActivity, while the setTv*UI overrides push the cast state back into the player
 * view. A VOD player is paused in onPause and reset in onDestroy; any other player type is reset
 * in onPause and started again by play() in onRestart. Recording starts only after the requested
 * runtime permission is granted.
 */
package com.raltarix.meiyu.littledance.my.exercise.data;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.tencent.liteav.demo.superplayer.PlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseTvControlActivity;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.HintDialog;

import java.util.ArrayList;
import java.util.List;

public class FullScreenVideoActivity extends BaseTvControlActivity implements PlayerView.OnSuperPlayerViewCallback {

    private PlayerView mSuperPlayerView;
    private String videoTitle, playUrl;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's permission
     * request.
     */
    public static final int PERM_CODE = 102;
    private HintDialog mHintDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView so the layout is laid out full screen
        // from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_full_screen);
        initData();
        initView();
    }

    @Override
    public void setTvConnectUI() {
        mSuperPlayerView.setConnectUI();
    }

    @Override
    public void setTvPlayUI() {
        mSuperPlayerView.setPlayingUI();
    }

    @Override
    public void setTvPauseUI() {
        mSuperPlayerView.setPauseUI();
    }

    @Override
    public void setTvErrorUI(int code) {
        // Only code -1 switches the player to its error UI; the view ignores every other code.
        if(code == -1) {
            mSuperPlayerView.setErrorUI();
        }
    }

    @Override
    public void setDeviceList(List<ClingDevice> clingDeviceList) {
        mSuperPlayerView.setDeviceList(clingDeviceList);
    }

    private void initView() {
        mSuperPlayerView = (PlayerView) findViewById(R.id.super_view);
        mSuperPlayerView.setPlayerViewCallback(this);
        play();
    }

    /**
     * The same URL is handed to the base class through setPlayUrl, and audio material playback
     * elsewhere in the app is stopped when this video starts.
     */
    private void play() {
        SuperPlayerModel playerModel = new SuperPlayerModel();
        playerModel.title = videoTitle;
        playerModel.url = playUrl;
        mSuperPlayerView.playWithModel(playerModel);
        setPlayUrl(playUrl);
        ApplicationImpl.stopAudioMaterialPlay(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a VOD player that has not started yet or is paused is resumed; a player in any
        // other state is left alone.
        if (mSuperPlayerView.getPlayType() == SuperPlayerDef.PlayerType.VOD) {
            if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.INIT
                    || mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                XLog.d("onResume state :" + mSuperPlayerView.getPlayerState());
                mSuperPlayerView.onResume();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A non-VOD player was reset in onPause, so it has to be started again from the stored URL
        // and title.
        if (mSuperPlayerView.getPlayType() != SuperPlayerDef.PlayerType.VOD) {
            play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XLog.d("onPause state :" + mSuperPlayerView.getPlayerState());
        if (mSuperPlayerView.getPlayType() == SuperPlayerDef.PlayerType.VOD) {
            mSuperPlayerView.onPause();
        } else {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing and dropping the dialog here keeps it from outliving the activity. A non-VOD
        // player was already reset in onPause, so only a VOD player is reset here.
        super.onDestroy();
        hideDialog();
        XLog.d("onDestroy state :" + mSuperPlayerView.getPlayerState());
        if (mSuperPlayerView.getPlayType() == SuperPlayerDef.PlayerType.VOD) {
            releasePlayer();
        }
    }

    private void releasePlayer() {
        mSuperPlayerView.resetPlayer();
    }

    /**
     * With no extras, both values stay null and play() passes them on as they are.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            playUrl = bundle.getString("videoUrl");
            videoTitle = bundle.getString("videoTitle");
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes to the player view rather than finishing the activity directly.
        mSuperPlayerView.onBack();
    }

    @Override
    public void onClickSmallReturnBtn() {
        showDialog();
    }


    @Override
    public void onPlayEnd() {
    }

    @Override
    public void onPlayError() {
    }

    @Override
    public void onRequestPerm(String perm) {
        checkPerm(perm);
    }

    @Override
    public void setSearchDevice() {
        searchDevice();
    }

    @Override
    public void setCancelSearchDevice() {
        cancelSearchDevice();
    }

    @Override
    public void setPlayDevice(ClingDevice clingDevice) {
        playDevice(clingDevice, videoTitle);
    }

    @Override
    public void setResumeDevice() {
        resumeDevice();
    }

    @Override
    public void setPauseDevice() {
        pauseDevice();
    }

    @Override
    public void setStopDevice() {
        stopDevice();
    }

    @Override
    public void setChangeVolume(boolean isUp) {
        setVolume(isUp);
    }

    private void startRecord() {
        mSuperPlayerView.startRecord();
    }

    /**
     * Runtime permissions exist only from Android M, so older versions start recording at once. On
     * newer versions, only the one permission passed in is checked, and it is requested only if it
     * is missing.
     */
    private void checkPerm(String perm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> neededPermissions = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(perm);
            }

            if (neededPermissions.size() != 0) {
                ActivityCompat.requestPermissions(this, neededPermissions.toArray(new String[0]), PERM_CODE);
            } else {
                startRecord();
            }
        } else {
            startRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERM_CODE) {
            // Only the first result is checked, because checkPerm asks for a single permission.
            // When it is denied, a tip says that recording needs the microphone permission.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else {
                Tips.show("录制视频需要开启麦克风权限");
            }
        }
    }

    /**
     * The dialog is built once and reused. Confirming dismisses it and finishes the activity, and
     * cancelling only dismisses it.
     */
    private void showDialog() {
        if(mHintDialog == null) {
            mHintDialog = new HintDialog(this);
            mHintDialog.setText("退出练习提醒", "确认要退出练习吗?", "确认退出", "取消");
            mHintDialog.setCallback(new HintDialog.DialogCallback(){
                @Override
                public void onCancel() {
                    mHintDialog.dismiss();
                }

                @Override
                public void onDo() {
                    mHintDialog.dismiss();
                    finish();
                }
            });
        }
        mHintDialog.show();
    }

    private void hideDialog() {
        if(mHintDialog != null) {
            mHintDialog.dismiss();
            // Clearing the field makes the next showDialog build a fresh dialog.
            mHintDialog = null;
        }
    }
}
