/*
 * Records one MP3 clip through LameMp3Manager and hands its file path back to the caller. A button
 * toggles recording. Starting names the file by the current timestamp under the public Music
 * directory and starts two timers; stopping ends the recorder, stops the timers and finishes.
 * Timer tasks run off the main thread, so they only post messages to mHandler, which updates the
 * time label every second and the volume wave every 100 ms. Recording also ends by itself after
 * 180 seconds, and onDestroy stops any recording still running.
 */
package com.raltarix.meiyu.littledance.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.littledance.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音界面
 */
public class AudioRecordActivity extends AppCompatActivity {
    public static final int MSG_TIME = 101;//录音时间
    public static final int MSG_SHOW_AUDIO_WAVE = 102;//处理动画

    /**
     * Resolved once at class load, with a trailing separator so a file name can be appended
     * directly.
     */
    public static final String AUDIO_SAVE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + File.separator;//音频文件保存路径

    private VoiceLineView voiceLineView;
    private Button btRecorder;
    private TextView tvTime;
    private Timer mTimer, mWaveTimer;
    private boolean bRecording = false;             //表示当前是否在录音
    /**
     * Elapsed seconds, advanced by one on each MSG_TIME message and shown as mm:ss.
     */
    private int mSecs = 0;
    private DecimalFormat mDecimalFormat;
    private String mRecordFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        tvTime = (TextView) findViewById(R.id.tv_time);
        voiceLineView = (VoiceLineView) findViewById(R.id.voicLine);

        btRecorder = (Button) findViewById(R.id.btn_record);
        btRecorder.setBackgroundResource(R.drawable.button_recordnormal);
        btRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (bRecording) {
                    LameMp3Manager.instance.stopRecorder();
                    btRecorder.setBackgroundResource(R.drawable.button_recordnormal);
                    bRecording = !bRecording;
                    btRecorder.setText("开始录音");
                    voiceLineView.setVisibility(View.GONE);
                    findViewById(R.id.iv_record).setVisibility(View.VISIBLE);
                    // The timers stop before the activity finishes, so no further ticks reach the
                    // handler of a closing screen.
                    stopTimer();
                    exitRecord();
                } else {
                    // A per-second timestamp gives each recording its own file name unless two
                    // recordings start within the same second.
                    String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                    String mp3FileName = timeStamp + ".mp3";
                    mRecordFilePath = AUDIO_SAVE_PATH + mp3FileName;
                    LameMp3Manager.instance.startRecorder(mRecordFilePath);
                    btRecorder.setBackgroundResource(R.drawable.button_recording);
                    bRecording = !bRecording;
                    btRecorder.setText("停止录音");
                    voiceLineView.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_record).setVisibility(View.GONE);
                    startTimer();
                }
            }
        });

    }

    /**
     * Created on the main thread with the activity, so view updates triggered by timer ticks
     * happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIME:
                    refreshTime();
                    break;
                case MSG_SHOW_AUDIO_WAVE:
                    updateAudioWave();
                    break;
            }
        }
    };

    /**
     * 更新录音时间
     */
    private void refreshTime() {
        mSecs++;
        tvTime.setText(formatTime(mSecs));
        // The check runs after the increment, so recording stops on the 181st tick, shown as
        // 03:01.
        if (mSecs > 180) { // 设置最长录音时间
            LameMp3Manager.instance.stopRecorder();
            bRecording = false;
            stopTimer();
            exitRecord();
        }
    }

    private void updateAudioWave() {
        int volume = LameMp3Manager.instance.getVolume();
        voiceLineView.setVolume(volume);
    }

    /**
     * 开始计时器
     */
    private void startTimer() {
        // Cancels any previous timers first, so repeated starts never leave two sets of tasks
        // sending messages.
        stopTimer();
        mTimer = new Timer();
        mWaveTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks that arrive after bRecording turns false are dropped rather than counted.
                if (bRecording) {
                    Message msg = new Message();
                    msg.what = MSG_TIME;
                    mHandler.sendMessage(msg);
                }
            }
        };

        if (mTimer != null) {
            mTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
        }

        TimerTask audioWaveTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (bRecording) {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_AUDIO_WAVE;
                    mHandler.sendMessage(msg);
                }
            }
        };

        if (mWaveTimer != null) {
            // Volume is sampled at once and then every 100 ms, giving ten wave updates per second.
            mWaveTimer.scheduleAtFixedRate(audioWaveTimerTask, 0, 100);
        }
    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mWaveTimer != null) {
            mWaveTimer.cancel();
            mWaveTimer = null;
        }
    }

    private String formatTime(int secs) {
        if (mDecimalFormat == null) {
            mDecimalFormat = new DecimalFormat("00");
        }

        // Minutes wrap every hour, so 125 seconds gives 02:05; hours are never shown.
        return mDecimalFormat.format((secs % 3600) / 60) + ":" + mDecimalFormat.format(secs % 60);
    }

    private void exitRecord() {
        Intent data = new Intent();
        // The caller reads the file path under the mp3FilePath key along with RESULT_OK.
        data.putExtra("mp3FilePath", mRecordFilePath);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and page start are reported in pairs, using the class's simple name as the page
        // name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        if (bRecording) {
            LameMp3Manager.instance.stopRecorder();
            bRecording = false;
        }
        stopTimer();
        // Drops queued time and wave messages so none of them touch views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
