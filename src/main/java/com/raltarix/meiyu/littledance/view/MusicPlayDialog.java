/*
 * Shows a bottom sheet that controls playback of one material's audio. It drives MusicPlayService
 * only by starting the service with Intents whose "type" extra selects the action. It reads a
 * level label and a MaterialInfo from its arguments, builds the view, and half a second later asks
 * the service to play. While resumed, it listens for the service's start, pause, end and stop
 * broadcasts. A Timer posts a progress message every 500 ms, and the Handler turns each one into
 * time-label and SeekBar updates. Pausing the fragment unregisters the receiver and stops the
 * timer; resuming reverses both and refreshes the play button.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.media.MusicPlayService;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayDialog extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Message codes for mHandler; 101 and 102 are also sent to the service as the "type" extra,
     * and seekMusic sends 104 there.
     */
    public static final int MSG_UPDATE_PLAY_TIME = 101;
    public static final int MSG_START_PLAY = 102;
    public static final int MSG_PLAY_END = 103;

    String mStrLevel = "";
    MaterialInfo mMaterialInfo;

    TextView tvTitle;
    ImageView ivClose, ivBackward, ivForward;
    TextView tvCurTime, tvDuration;
    SeekBar seekBar;
    ImageView ivPlay;
    Timer mTimer;
    /**
     * Set in onPause so that onResume knows to resync the controls with the service, which may
     * have changed state while the dialog was hidden.
     */
    boolean bOnPause = false;

    private IntentFilter mIntentFilter;
    private materialPlayBroadcastReceiver mMaterialPlayBroadcastReceiver = new materialPlayBroadcastReceiver();

    /**
     * Handler() binds to the looper of the thread that constructs the dialog; timer ticks arrive
     * on the Timer thread and are routed through here so view updates run on that looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_PLAY:
                    playMusic();
                    break;
                case MSG_UPDATE_PLAY_TIME:
                    updateProgress();
                    break;
                case MSG_PLAY_END:
                    // Drops any progress tick still queued so it cannot overwrite the reset to
                    // zero below.
                    if (mHandler.hasMessages(MSG_UPDATE_PLAY_TIME)) {
                        mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
                    }
                    if (tvCurTime != null) {
                        tvCurTime.setText("00:00");
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // An empty level or a null MaterialInfo only changes the title, and a null MaterialInfo
        // also leaves play taps with nothing to send.
        mStrLevel = bundle.getString("level");
        mMaterialInfo = (MaterialInfo) bundle.getSerializable("materialInfo");

        View view = inflater.inflate(R.layout.dialog_music_play_ctl, null, false);
        initWindow();
        initView(view);
        // Playback is requested 500 ms after the view is created; onDestroy cancels this if the
        // dialog goes away first.
        mHandler.sendEmptyMessageDelayed(MSG_START_PLAY, 500);
        return view;
    }

    @Override
    public void onPause() {
        bOnPause = true;
        super.onPause();
        unregisterBroadcastReceiver();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceiver();
        if (bOnPause) {
            updateUI();
            bOnPause = false;
        }
        // The timer restarts here only when audio is already playing; otherwise the start
        // broadcast starts it.
        if (MusicPlayService.isPlaying()) {
            startTimer();
        }
    }

    @Override
    public void onDestroy() {
        // Keeps the delayed start request from reaching the service after the dialog is gone.
        if (mHandler.hasMessages(MSG_START_PLAY)) {
            mHandler.removeMessages(MSG_START_PLAY);
        }
        super.onDestroy();
    }

    private void initView(@NonNull View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        // Example: level "A" with name "Song" gives "A: Song"; an empty level with a null
        // MaterialInfo leaves the layout's title untouched.
        if (TextUtils.isEmpty(mStrLevel)) {
            if (mMaterialInfo != null) {
                tvTitle.setText(mMaterialInfo.getOrigin_name());
            }
        } else {
            if (mMaterialInfo != null) {
                tvTitle.setText(mStrLevel + ": " + mMaterialInfo.getOrigin_name());
            } else {
                tvTitle.setText(mStrLevel);
            }
        }

        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        tvCurTime = view.findViewById(R.id.tv_curTime);
        tvDuration = view.findViewById(R.id.tv_duration);
        if (mMaterialInfo != null) {
            tvDuration.setText(Utils.secondsToString(mMaterialInfo.getDuration()));
        }

        seekBar = view.findViewById(R.id.pb_rogress);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        if (mMaterialInfo != null) {
            // The SeekBar range equals the material's duration, so progress and getCurPosition
            // share one unit, the one secondsToString formats.
            seekBar.setMax(mMaterialInfo.getDuration());
        }

        ivPlay = view.findViewById(R.id.iv_paly);
        ivBackward = view.findViewById(R.id.iv_backWards);
        ivForward = view.findViewById(R.id.iv_forWards);

        ivPlay.setOnClickListener(this);
        ivBackward.setOnClickListener(this);
        ivForward.setOnClickListener(this);

        // Only the playing state changes the icon here; otherwise the layout's default icon stays.
        if (MusicPlayService.isPlaying()) {
            ivPlay.setImageResource(R.drawable.pause);
        }
    }

    private void initWindow() {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.picker_view_slide_anim;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setDimAmount(0.3f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.iv_paly) {
            if (mMaterialInfo == null) {
                return;
            }
            if (MusicPlayService.isPlaying()) {
                // When this same resource is already playing, type 102 is sent; for another
                // resource, or when nothing plays, type 101 is sent. The service decides what each
                // type does.
                if (MusicPlayService.getCurResId() == mMaterialInfo.getRes_id()) {
                    playingMusic(MSG_START_PLAY, mMaterialInfo);
                } else {
                    playingMusic(MSG_UPDATE_PLAY_TIME, mMaterialInfo);
                }
            } else {
                playingMusic(MSG_UPDATE_PLAY_TIME, mMaterialInfo);
            }
        } else if (id == R.id.iv_backWards) {
            if (MusicPlayService.isPlaying()) {
                // Steps 15 units back or forward only while playing; seekMusic clamps the target,
                // so at position 10 a backward tap seeks to 0.
                seekMusic(MusicPlayService.getCurPosition() - 15);
            }
        } else if (id == R.id.iv_forWards) {
            if (MusicPlayService.isPlaying()) {
                seekMusic(MusicPlayService.getCurPosition() + 15);
            }
        }
    }

    private void playMusic() {
        if (mMaterialInfo == null) {
            return;
        }
        // Runs from the delayed MSG_START_PLAY message and sends the same type 101 request as a
        // play tap while idle.
        playingMusic(MSG_UPDATE_PLAY_TIME, mMaterialInfo);
    }

    /**
     * Playing shows the pause icon; otherwise the play icon is shown, with the time and progress
     * reset to zero.
     */
    private void updateUI() {
        if (MusicPlayService.isPlaying()) {
            //播放或暂停
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.pause);
            }
        } else {
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.play_yellow);
            }
            if (tvCurTime != null) {
                tvCurTime.setText("00:00");
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the user releases the thumb, so a drag sends a single request.
        seekMusic(seekBar.getProgress());
    }

    /**
     * Activity is null once the fragment is detached, and then nothing is sent.
     */
    private void playingMusic(int type, MaterialInfo mInfo) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent service = new Intent(activity, MusicPlayService.class);
        service.putExtra("type", type);
        service.putExtra("level", mInfo.getType_name());
        service.putExtra("name", mInfo.getOrigin_name());
        service.putExtra("url", mInfo.getFull_path());
        service.putExtra("resId", mInfo.getRes_id());
        getActivity().startService(service);
    }

    /**
     * Clamps the target into 0 to duration - 1 before sending type 104 with a "position" extra.
     * Example: duration 120 and index 130 give 119; index -5 gives 0.
     */
    private void seekMusic(int index) {
        if (index >= MusicPlayService.getFileDuration()) {
            index = MusicPlayService.getFileDuration() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        Intent service = new Intent(getActivity(), MusicPlayService.class);
        service.putExtra("type", 104);
        service.putExtra("position", index);
        getActivity().startService(service);
    }

    private void updateProgress() {
        int pos = MusicPlayService.getCurPosition();
        // A position of 0 or less leaves the labels as they are.
        if (pos > 0) {
            String duration = Utils.secondsToString(pos);
            tvCurTime.setText(duration);
            seekBar.setProgress(pos);
        }
    }

    private void startTimer() {
        // Cancels any earlier timer first so that repeated start broadcasts never leave two timers
        // posting ticks.
        stopTimer();
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //发送播放进度更新消息
                Message msg = new Message();
                msg.what = MSG_UPDATE_PLAY_TIME;
                mHandler.sendMessage(msg);
            }
        };
        if (mTimer != null) {
            mTimer.scheduleAtFixedRate(task, 0, 500);
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared and startTimer
            // creates a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 音频播放广播接收器
     */
    class materialPlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Start switches to the pause icon and begins ticks; pause shows play and stops them;
            // end and stop also schedule MSG_PLAY_END, which clears time and progress 500 ms
            // later.
            if (intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_start")) {//开始
                ivPlay.setImageResource(R.drawable.pause);
                startTimer();
            } else if (intent.getAction().equals("com_raltarix_meiyu_littledance_media_pause")) {//暂停
                ivPlay.setImageResource(R.drawable.play_yellow);
                stopTimer();
            } else if (intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_end") ||
                    intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_stop")) {//结束
                ivPlay.setImageResource(R.drawable.play_yellow);
                stopTimer();
                mHandler.sendEmptyMessageDelayed(MSG_PLAY_END, 500);
            }
        }
    }

    private void registerBroadcastReceiver() {
        // A fresh filter and registration on each onResume, matched by unregisterBroadcastReceiver
        // in onPause.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_end");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_start");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_stop");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_pause");
        getActivity().registerReceiver(mMaterialPlayBroadcastReceiver, mIntentFilter);
    }

    /**
     * 解注册广播
     */
    public void unregisterBroadcastReceiver() {
        FragmentActivity activity = getActivity();
        activity.unregisterReceiver(mMaterialPlayBroadcastReceiver);
    }
}
