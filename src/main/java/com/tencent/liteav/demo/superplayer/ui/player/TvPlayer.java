/*
 * Drives the on-screen controls for casting playback to a TV and tracks the casting state in the
 * public int status. Outside code calls the set*UI methods to move between states: each updates
 * the status label, the play icon or panel visibility. play, pause and exit also forward the
 * action to the registered TvUIControlCallback. Every tap goes through onClick, which toggles play
 * and pause based on status, exits, returns to the local frame or changes volume. Each callback
 * call is skipped while no callback is set.
 */
package com.tencent.liteav.demo.superplayer.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.superplayer.R;

public class TvPlayer extends AbsPlayer implements View.OnClickListener {


    private RelativeLayout mPlayingRl;
    private RelativeLayout mOperationRl;
    private ImageView mPlayIv;
    private TextView mDeviceNameTv;
    private TextView mStatusTv;
    private TextView mExitTv;
    public static final int ERROR = -1;
    public static final int INIT = 0;
    public static final int PLAY = 2;
    public static final int PAUSE = 3;
    public static final int CONNECT = 4;
    public static final int END = 5;
    /**
     * Starts at INIT. toggleStatus acts only in PLAY or PAUSE, so taps on the play icon do nothing
     * until setPlayingUI or setPauseUI has run.
     */
    public int status = INIT;


    private TvUIControlCallback mCallback;


    public TvPlayer(Context context) {
        super(context);
        initView(context);
    }

    public TvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TvPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's children directly to it, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_tv, this);
        mPlayingRl = findViewById(R.id.rl_playing);
        mOperationRl = findViewById(R.id.rl_operation);
        mPlayIv = findViewById(R.id.iv_player);
        mDeviceNameTv = findViewById(R.id.tv_device_name);
        mStatusTv = findViewById(R.id.tv_status);
        mExitTv = findViewById(R.id.tv_exit);

        mPlayIv.setOnClickListener(this);
        mExitTv.setOnClickListener(this);
        // Registering the parent container makes it clickable, so touches on empty areas stop
        // here; onClick has no branch for its id, so such taps do nothing else.
        findViewById(R.id.rl_parent).setOnClickListener(this);
        findViewById(R.id.iv_tv_back).setOnClickListener(this);
        findViewById(R.id.tv_back_exercise).setOnClickListener(this);
        findViewById(R.id.iv_volume_add).setOnClickListener(this);
        findViewById(R.id.iv_volume_subtraction).setOnClickListener(this);
    }

    public void setRetryUI() {

    }

    /**
     * 投屏启动中
     */
    public void setLauncherUI(String deviceName) {
        // The launch and connect stages both use CONNECT, so toggleStatus ignores the play icon in
        // either one. A null deviceName falls back to a placeholder label.
        status = CONNECT;
        mStatusTv.setText("启动中");
        mDeviceNameTv.setText(deviceName == null ? "投屏设备" : deviceName);
        mPlayingRl.setVisibility(View.VISIBLE);
    }

    /**
     * 开始连接
     */
    public void setConnectUI() {
        status = CONNECT;
        mStatusTv.setText("连接中");
        mPlayingRl.setVisibility(View.VISIBLE);


    }

    /**
     * 投屏播放中
     */
    public void setPlayingUI() {
        status = PLAY;
        mStatusTv.setText("正在投屏");
        // The playing state shows the operation panel and the pause icon, because the next tap on
        // the icon pauses.
        mOperationRl.setVisibility(View.VISIBLE);
        mPlayIv.setImageResource(R.drawable.superplayer_ic_vod_pause_normal);
    }

    /**
     * 投屏暂停
     */
    public void setPauseUI() {
        status = PAUSE;
        mStatusTv.setText("投屏已暂停");
        // Only the label and the icon change; the operation panel stays as setPlayingUI left it.
        mPlayIv.setImageResource(R.drawable.superplayer_ic_vod_play_normal);
    }

    /**
     * 投屏错误
     */
    public void setErrorUI() {
        status = ERROR;
        mStatusTv.setText("投屏错误");
        // Hiding the operation panel and setting ERROR both mean further taps on the play icon
        // have no effect.
        mOperationRl.setVisibility(View.GONE);
    }

    /**
     * 恢复
     */
    public void play() {
        // The UI is updated before the callback, so the view shows the new state even when no
        // callback is set.
        setPlayingUI();
        if (mCallback != null) {
            mCallback.startPlayTv();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        setPauseUI();
        if (mCallback != null) {
            mCallback.pausePlayTv();
        }

    }

    /**
     * 退出
     */
    public void exit() {
        // exit only sets END and notifies the callback; it changes no view itself.
        status = END;
        if (mCallback != null) {
            mCallback.exitPlayTv();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_player) {
            // Example: with status PLAY, a tap calls pause(), which sets PAUSE and calls
            // pausePlayTv; the next tap finds PAUSE and calls play().
            toggleStatus();
        } else if (id == R.id.tv_exit) {
            exit();
        } else if (id == R.id.iv_tv_back || id == R.id.tv_back_exercise) {
            if (mCallback != null) {
                mCallback.backLocalFrame();
            }
        } else if (id == R.id.iv_volume_add) {
            if (mCallback != null) {
                mCallback.changeVolume(true);
            }
        } else if (id == R.id.iv_volume_subtraction) {
            if (mCallback != null) {
                mCallback.changeVolume(false);
            }
        }
    }

    private void toggleStatus() {
        // Any other status (INIT, CONNECT, ERROR, END) matches no case and the tap is ignored.
        switch (status) {
            case PLAY:
                pause();
                break;
            case PAUSE:
                play();
                break;
        }
    }

    public void setCallback(TvUIControlCallback callback) {
        mCallback = callback;
    }

    public interface TvUIControlCallback {
        void selectDevices();

        void backLocalFrame();

        void startPlayTv();

        void pausePlayTv();

        void exitPlayTv();

        /**
         * isIncrease is true for the add button and false for the subtraction button.
         */
        void changeVolume(boolean isIncrease);
    }
}
