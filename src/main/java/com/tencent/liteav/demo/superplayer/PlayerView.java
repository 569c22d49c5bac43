/*
 * Builds a composite player screen that plays a stream, shows the front-camera recorder beside it,
 * and also drives on-screen controls, gestures, snapshots and a casting-to-TV panel. Player events
 * reach the observer built in initPlayer, which updates the play state, play type and progress
 * fields that the click, seek-bar and touch handlers then read to decide whether to seek, pause,
 * resume or restart. The player view and the recorder view move between a big and a small window,
 * tracked by bigShowPlay and isSetLocal. Work that needs the host, such as permissions, leaving
 * the screen and commands to the casting device, goes out through OnSuperPlayerViewCallback. The
 * camera preview waits for both the first video frame and a camera surface.
 */
package com.tencent.liteav.demo.superplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantanex.recordlib.RecorderImpl;
import com.tencent.liteav.demo.superplayer.model.SuperPlayer;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerImpl;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerObserver;
import com.tencent.liteav.demo.superplayer.model.entity.PlayImageSpriteInfo;
import com.tencent.liteav.demo.superplayer.model.entity.PlayKeyFrameDescInfo;
import com.tencent.liteav.demo.superplayer.model.entity.VideoQuality;
import com.tencent.liteav.demo.superplayer.model.utils.NetWatcher;
import com.tencent.liteav.demo.superplayer.model.utils.NiceUtil;
import com.tencent.liteav.demo.superplayer.model.utils.VideoGestureDetector;
import com.tencent.liteav.demo.superplayer.ui.player.TvPlayer;
import com.tencent.liteav.demo.superplayer.ui.view.DeviceListView;
import com.tencent.liteav.demo.superplayer.ui.view.PointSeekBar;
import com.tencent.liteav.demo.superplayer.ui.view.VideoProgressLayout;
import com.tencent.liteav.demo.superplayer.ui.view.VolumeBrightnessProgressLayout;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;

import java.lang.ref.WeakReference;
import java.util.List;

import org.fourthline.cling.model.meta.DeviceDetails;

/**
 * Acts as its own click, seek-bar and seek-point listener, and as the recorder's surface callback,
 * so every control event and the camera surface arrive at methods of this class.
 */
public class PlayerView extends RelativeLayout implements View.OnClickListener, PointSeekBar.OnSeekBarChangeListener,
        PointSeekBar.OnSeekBarPointClickListener, RecorderImpl.SurfaceCreatedCallBack {

    /**
     * Width in dp of the recorder when it sits in the corner; narrowRecordView converts it to
     * pixels.
     */
    public static final int                RECORD_VIEW_WIDTH       = 200;          // 录制画面宽度
    /**
     * Height in dp of the corner recorder, paired with RECORD_VIEW_WIDTH for a 200 by 120 dp box.
     */
    public static final int                RECORD_VIEW_HEIGHT      = 120;          // 录制画面高度
    private             Context            mContext;                               // 上下文
    private             SuperPlayer        mSuperPlayer;
    private             SuperPlayerObserver mSuperPlayerObserver;
    private             TXCloudVideoView   mTXCloudVideoView;
    private             RecorderImpl       mRecorderImpl;                          // 视频录制画面
    private             RelativeLayout     mBigWindow;                             // 大画面布局
    private             RelativeLayout     mSmallWindow;                           // 小画面布局
    private             ImageView          mIvRecord;                              // 开始录制按钮
    private             TextView           mRecordingView;                         // 录制中...
    private             ImageView          mIvSnapshot;                            // 快照
    private             ImageView          mIvScreenFull;                          // 全屏
    private             ImageView          mIvTv;                                  // 电视播放标识
    /**
     * Set only by showLocalFrame, after it empties both windows. The next toggleFrame flips
     * bigShowPlay once more before its usual swap, so the player returns to the window it held
     * before the local frame was shown.
     */
    private             boolean            isSetLocal           = false;           // 正在显示本地画面
    /**
     * True while the player view is in the big window. toggleFrame reads it to choose the layout
     * and then inverts it; updateRecordingView reads it to place the recording label.
     */
    private             boolean            bigShowPlay          = true;            // 当前大窗口显示播放的视频
    /**
     * The handler switch below uses the literal values 1001 and 1002, so these constants and those
     * case labels must stay equal.
     */
    private final       int                MSG_CAMERA_SURFACE_CREATE  = 1001;
    private final       int                MSG_UPDATE_RECORDING_VIEW  = 1002;
    private             RelativeLayout     mParentView;
    private             RelativeLayout     mPlayerTopRl;
    private             RelativeLayout     mPlayerBottomRl;
    private             ImageView          mIvBack;
    private             ImageView          mIvPause;
    private             TextView           mTvTitle;
    private             TextView           mTvCurrent;
    private             TextView           mTvDuration;
    private             PointSeekBar       mSeekBarProgress;
    private             ImageView          mIvLock;
    private             ProgressBar        mPbLiveLoading;
    private             ImageView          mLayoutReplay;
    private             OnSuperPlayerViewCallback mPlayerViewCallback;
    private             boolean            isShowing        = true;
    private             boolean            mLockScreen;
    private             long               mDuration;
    private             boolean            mIsChangingSeekBarProgress;
    private             VolumeBrightnessProgressLayout mGestureVolumeBrightnessProgressLayout;
    private             VideoProgressLayout            mGestureVideoProgressLayout;
    private             NetWatcher         mWatcher;
    private             TvPlayer           mTvPlayer;                              // 电视播放页
    private             DeviceListView     mDeviceListView;                        // 电视设备列表
    private             LinearLayout       mDeviceLl;                              // 电视搜索栏
    private             boolean            enterTvMode      = false;               // 是否处于电视观看模式
    /**
     * When true, the record button, recorder view, small window and TV button are shown, and
     * toggleFrame and showLocalFrame are allowed to run; setPlayModeUI changes it.
     */
    private             boolean            exercisePlayMode   = true;                // 外放模式（默认手机播放）
    /**
     * Time of the last seek gesture. updateVideoProgress lets player progress move the seek bar
     * again once more than 500 ms have passed since this time.
     */
    private             long               mLastScrollTime   = 0;                   // 最后seek的时间
    private             GestureDetector    mGestureDetector;
    /**
     * Current position from the last progress event, with negative values raised to 0.
     */
    private             long               mProgress;
    private             HideLockViewRunnable mHideLockViewRunnable;
    /**
     * Set only through onPlayerTypeChange. It stays null until the first such event, so the seek
     * and progress code compares it without dereferencing it.
     */
    private SuperPlayerDef.PlayerType mPlayType;                              // 播放方式
    /**
     * The state as this view last recorded it. TV mode overwrites it on purpose before calling
     * togglePlayState, to force a pause or a resume.
     */
    private SuperPlayerDef.PlayerState mCurrentPlayState = SuperPlayerDef.PlayerState.INIT;          /// 当前播放的状态
    private VideoGestureDetector      mVideoGestureDetector;                                         // 视频播放手势功能
    /**
     * Stays null until the recorder reports its camera surface. Message 1001 keeps polling until
     * this is set.
     */
    private SurfaceHolder             mCameraSurfaceHolder = null;                                   // 录制的画面buffers
    /**
     * Set once the first video frame has been shown; onCameraSurfaceCreated checks it.
     */
    private boolean                   bFirstIFrameArrived  = false;                                  // 判断立即切换或者等待推流后生效
    /**
     * Runs on the thread that creates the view. Message 1001 polls once a second until a camera
     * surface holder exists and then starts the preview on it. Message 1002 repositions or hides
     * the recording label.
     */
    Handler mHandler = new Handler() {                                                               // 主线程使用
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {
                    if (mCameraSurfaceHolder == null) {
                        // Surface not ready yet, so try again in one second. Polling goes on until
                        // the holder arrives or onDetachedFromWindow removes the message.
                        mHandler.sendEmptyMessageDelayed(MSG_CAMERA_SURFACE_CREATE, 1000);
                    } else {
                        mRecorderImpl.startPreView(mCameraSurfaceHolder);
                    }
                }
                break;
                case 1002: {
                    updateRecordingView();
                }
                break;
            }
        }
    };

    /**
     * Hands to the host what this view cannot do itself: leaving the small screen, reporting an
     * error or the end of play, asking for a runtime permission, and every command to the casting
     * device.
     */
    public static interface OnSuperPlayerViewCallback {
        void onClickSmallReturnBtn();

        void onPlayError();

        void onPlayEnd();

        void onRequestPerm(String perm);

        void setSearchDevice(); // 开始搜索设备

        void setCancelSearchDevice(); // 停止搜索设备

        void setPlayDevice(ClingDevice device); // 选择要投屏的设备

        void setResumeDevice();

        void setPauseDevice();

        void setStopDevice();

        void setChangeVolume(boolean isAdd); // 调节设备音量
    }

    public PlayerView(Context context) {
        super(context);
        initialize(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Order matters. initView must run first, because the gesture setup and the player both use
     * views it looks up, such as the seek bar and the cloud video view.
     */
    private void initialize(Context context) {
        mContext = context;
        initView();
        initGestureDetector();
        initPlayer();
    }


    /**
     * Single taps show or hide the controls. Down and scroll events go to VideoGestureDetector,
     * which turns drags into brightness, volume or seek callbacks that update the overlays and the
     * seek bar.
     */
    private void initGestureDetector() {
        mHideLockViewRunnable = new HideLockViewRunnable(this);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggle();  // 播放器手势识别
                return super.onSingleTapUp(e);
            }


            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // While locked the down event is still consumed, so the gesture stream is kept,
                // but the video gesture baseline is not reset, so no drag takes effect.
                if (mLockScreen) {
                    return true;
                }
                if (mVideoGestureDetector != null) {
                    // Each new touch starts from the current view width and seek bar progress,
                    // which is how a horizontal drag is turned into a position relative to where
                    // playback stands.
                    mVideoGestureDetector.reset(getWidth(), mSeekBarProgress.getProgress());
                }
                return true;
            }


            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mLockScreen) {
                    // Returning false when locked stops the scroll from being handled as a
                    // brightness, volume or seek drag.
                    return false;
                }
                if (e1 == null || e2 == null) {
                    return false;
                }
                if (mVideoGestureDetector != null && mGestureVolumeBrightnessProgressLayout != null) {
                    mVideoGestureDetector.check(mGestureVolumeBrightnessProgressLayout.getHeight(), e1, e2, distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }
        });
        // Long-press is turned off so that holding a finger still and then dragging is still
        // reported as a scroll.
        mGestureDetector.setIsLongpressEnabled(false);

        mVideoGestureDetector = new VideoGestureDetector(getContext());
        mVideoGestureDetector.setVideoGestureListener(new VideoGestureDetector.VideoGestureListener() {
            @Override
            public void onBrightnessGesture(float newBrightness) {
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    // The brightness arrives as a fraction and is scaled to a percentage for the
                    // overlay, so 0.45 shows as 45.
                    mGestureVolumeBrightnessProgressLayout.setProgress((int) (newBrightness * 100));
                    mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.superplayer_ic_light_max);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onVolumeGesture(float volumePercent) {
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.superplayer_ic_volume_max);
                    // The volume already arrives as a percentage and is only cast to int.
                    mGestureVolumeBrightnessProgressLayout.setProgress((int) volumePercent);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onSeekGesture(int progress) {
                // Setting this flag stops updateVideoProgress from moving the seek bar under the
                // finger. It clears 500 ms after mLastScrollTime or on ACTION_UP.
                mIsChangingSeekBarProgress = true;
                mLastScrollTime = System.currentTimeMillis();
                if (mGestureVideoProgressLayout != null) {
                    // Clamp to 0..max. For example, with max 100 a drag that computes 130 becomes
                    // 100.
                    if (progress > mSeekBarProgress.getMax()) {
                        progress = mSeekBarProgress.getMax();
                    }
                    if (progress < 0) {
                        progress = 0;
                    }

                    mGestureVideoProgressLayout.setProgress(progress);
                    mGestureVideoProgressLayout.show();
                    // Turn progress into a playback position. With max 100, progress 50 and
                    // mDuration 120000, percentage is 0.5 and position is 60000, which is
                    // formatted next to the total time.
                    float percentage = ((float) progress) / mSeekBarProgress.getMax();
                    float position = percentage * mDuration;

                    // 显示时间进度
                    if (mPlayType == SuperPlayerDef.PlayerType.LIVE_SHIFT || mPlayType == SuperPlayerDef.PlayerType.LIVE) {
                        // 直播不做进度更新
                    } else {
                        // 点播进度
                        mGestureVideoProgressLayout.setTimeText(Utils.formattedTime((long) position) + " / " + Utils.formattedTime(mDuration));
                    }
                }
                // The seek bar follows the drag even when the overlay is missing. The real seek
                // happens later, in onTouchEvent on ACTION_UP.
                if (mSeekBarProgress != null) {
                    mSeekBarProgress.setProgress(progress);
                }
            }
        });
    }

    /**
     * 初始化Player布局
     */
    private void initView() {
        // Inflates with this view as the parent, so every later findViewById searches the inflated
        // layout.
        LayoutInflater.from(mContext).inflate(R.layout.player_view, this);
        mParentView = (RelativeLayout) findViewById(R.id.parent);
        mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.superplayer_cloud_video_view);
        mRecorderImpl = (RecorderImpl) findViewById(R.id.record_view);
        // Recorder setup: front camera, orientation value 0, quality preset 5 and a bit rate of
        // 3000 * 500 = 1,500,000. Registering this view as the surface callback is what delivers
        // the holder to onCameraSurfaceCreated.
        mRecorderImpl.setCameraDefaultFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mRecorderImpl.setScreenOrientation(0);
        mRecorderImpl.setDefaultRecordQuality(5);
        mRecorderImpl.setBitRate(3000 * 500);
        mRecorderImpl.setSurfaceCreatedCallBack(this);

        mBigWindow = (RelativeLayout) findViewById(R.id.rl_big_window);
        mSmallWindow = (RelativeLayout) findViewById(R.id.rl_small_window);
        // Tapping the small window swaps the two views through toggleFrame.
        mSmallWindow.setOnClickListener(this);

        mPlayerTopRl = (RelativeLayout) findViewById(R.id.superplayer_rl_top);
        mPlayerBottomRl = (RelativeLayout) findViewById(R.id.superplayer_ll_bottom);
        mIvBack = (ImageView) findViewById(R.id.superplayer_iv_back);
        mIvBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.superplayer_tv_title);
        mIvPause = (ImageView) findViewById(R.id.superplayer_iv_pause);
        mIvPause.setOnClickListener(this);
        mTvCurrent = (TextView) findViewById(R.id.superplayer_tv_current);
        mTvDuration = (TextView) findViewById(R.id.superplayer_tv_duration);
        mLayoutReplay = (ImageView) findViewById(R.id.superplayer_iv_replay);
        mLayoutReplay.setOnClickListener(this);
        mRecordingView = (TextView) findViewById(R.id.tv_recording);

        mIvTv = (ImageView) findViewById(R.id.superplayer_iv_tv);
        mIvTv.setOnClickListener(this);
        mIvSnapshot = (ImageView) findViewById(R.id.superplayer_iv_snapshot);
        mIvSnapshot.setOnClickListener(this);
        mIvRecord = (ImageView) findViewById(R.id.superplayer_iv_record);
        mIvRecord.setOnClickListener(this);

        mIvScreenFull = (ImageView) findViewById(R.id.superplayer_iv_full_screen);
        mIvScreenFull.setOnClickListener(this);
        mIvLock = (ImageView) findViewById(R.id.superplayer_iv_lock);
        mSeekBarProgress = (PointSeekBar) findViewById(R.id.superplayer_seekbar_progress);
        mPbLiveLoading = (ProgressBar) findViewById(R.id.superplayer_pb_live);
        mIvLock.setOnClickListener(this);
        mSeekBarProgress.setProgress(0);
        mSeekBarProgress.setOnPointClickListener(this);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mGestureVolumeBrightnessProgressLayout = (VolumeBrightnessProgressLayout) findViewById(R.id.superplayer_gesture_progress);
        mGestureVideoProgressLayout = (VideoProgressLayout) findViewById(R.id.superplayer_video_progress_layout);

        mTvPlayer = (TvPlayer) findViewById(R.id.tv_player);
        mDeviceLl = (LinearLayout) findViewById(R.id.ll_devices);
        // The empty area around the device list closes the list and cancels the search when
        // tapped.
        View emptyFrame = findViewById(R.id.empty_view);
        emptyFrame.setOnClickListener(this);
        mDeviceListView = (DeviceListView) findViewById(R.id.view_devices);
        mDeviceListView.setCallback(new DeviceListView.SelectDeviceCallback() {
            @Override
            public void selectDevice(ClingDevice device) {
                mDeviceLl.setVisibility(GONE);
                // A null device or a device without a backing device is ignored after the list
                // closes. The friendly name stays null when the device has no details, and
                // enterTvMode receives it as it is.
                if (device != null && device.getDevice() != null) {
                    DeviceDetails details = device.getDevice().getDetails();
                    String name = null;
                    if (details != null) {
                        name = details.getFriendlyName();
                    }
                    // The TV page and local frame are shown before the host is asked to cast, so
                    // the UI switches even if the host's setPlayDevice is slow.
                    enterTvMode(name);
                    if (mPlayerViewCallback != null) {
                        mPlayerViewCallback.setPlayDevice(device);
                    }
                }
            }

            @Override
            public void retrySearchDevice() {

            }
        });

        // Each TV page action is passed on to the host, except exit, which also restores the local
        // UI through exitTvMode.
        mTvPlayer.setCallback(new TvPlayer.TvUIControlCallback() {
            @Override
            public void startPlayTv() {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.setResumeDevice();
                }
            }

            @Override
            public void pausePlayTv() {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.setPauseDevice();
                }
            }

            @Override
            public void exitPlayTv() {
                exitTvMode();
            }

            @Override
            public void selectDevices() {
                mDeviceLl.setVisibility(VISIBLE);
                mDeviceListView.setSearchUI();
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.setSearchDevice();
                }
            }

            @Override
            public void backLocalFrame() {
                // Only hides the TV page. enterTvMode stays true, so the TV button opens the page
                // again instead of searching.
                mTvPlayer.setVisibility(GONE);
            }

            @Override
            public void changeVolume(boolean isAdd) {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.setChangeVolume(isAdd);
                }
            }
        });
    }

    /**
     * 设置播放模式UI
     */
    public void setPlayModeUI(boolean exercisePlayMode) {
        this.exercisePlayMode = exercisePlayMode;
        // Exercise mode shows the record, recorder, small window and TV controls and hides the
        // full-screen button. Otherwise the reverse applies. INVISIBLE keeps the button's space in
        // the layout, while GONE would collapse it.
        mIvRecord.setVisibility(this.exercisePlayMode ? VISIBLE : GONE);
        mRecorderImpl.setVisibility(this.exercisePlayMode ? VISIBLE : GONE);
        mSmallWindow.setVisibility(this.exercisePlayMode ? VISIBLE : GONE);
        mIvTv.setVisibility(this.exercisePlayMode ? VISIBLE : GONE);
        mIvScreenFull.setVisibility(this.exercisePlayMode ? INVISIBLE : VISIBLE);
    }

    // Touch事件捕获 交给GestureDetector去处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event first goes through the gesture detector, which may already have moved the
        // seek bar during a drag. The code after it commits that drag.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }

        if (!mLockScreen) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // On lift-off after a horizontal seek drag, the final progress is clamped and
                // applied. Only VOD streams really seek. For example, progress 40 of 100 with
                // mDuration 90000 seeks to 36000.
                if (mVideoGestureDetector != null && mVideoGestureDetector.isVideoProgressModel()) {
                    int progress = mVideoGestureDetector.getVideoProgress();
                    if (progress > mSeekBarProgress.getMax()) {
                        progress = mSeekBarProgress.getMax();
                    }
                    if (progress < 0) {
                        progress = 0;
                    }
                    mSeekBarProgress.setProgress(progress);
                    float ratio = 1.0f * progress / mSeekBarProgress.getMax();
                    if (mPlayType == SuperPlayerDef.PlayerType.VOD) {
                        int time = (int) (ratio * mDuration);
                        mSuperPlayer.seek(time);
                    }
                }
            }
        }

        // Touching cancels the pending auto-hide of the controls. Lifting schedules it again for 7
        // s and releases the seek bar so progress updates can move it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mHideViewRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            postDelayed(mHideViewRunnable, 7000);
            mIsChangingSeekBarProgress = false;
        }
        // Every event is consumed, so touches never pass to views behind this one.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.superplayer_iv_back || id == R.id.rl_small_window) {
            if(id == R.id.superplayer_iv_back) {
                onBack();
            } else {
                toggleFrame();// 切换窗口
            }
        } else if (id == R.id.superplayer_iv_pause) {
            togglePlayState();
        } else if (id == R.id.superplayer_iv_lock) {          // 锁屏
            toggleLockState();
        } else if (id == R.id.superplayer_iv_snapshot) {      // 快照截图
            onSnapshot();
        } else if (id == R.id.superplayer_iv_record) {        // 录制视频
            // The record button only asks the host for the audio permission. Recording itself
            // begins when startRecord is called.
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onRequestPerm(Manifest.permission.RECORD_AUDIO);
            }
        } else if (id == R.id.superplayer_iv_full_screen) {           // 全屏
            switchPlayMode();
        } else if (id == R.id.superplayer_iv_tv) {
            // Once a device is connected the button reopens the TV page. Otherwise it opens the
            // device list and asks the host to start a search.
            if (enterTvMode) { // 已经连接则展示电视播放页
                mTvPlayer.setVisibility(VISIBLE);
            } else {
                mDeviceLl.setVisibility(VISIBLE);
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.setSearchDevice();
                }
            }
        } else if (id == R.id.empty_view) {
            mDeviceLl.setVisibility(GONE);
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.setCancelSearchDevice();
            }
        } else if (id == R.id.superplayer_iv_replay) {
            // The replay image is shown only after a VOD stream ends, as set in updatePlayState.
            mSuperPlayer.reStart();
        }
    }

    /**
     * 切换大小窗口
     */
    private void toggleFrame() {
        // Swaps which window holds the player view. The recorder grows to fill its parent when the
        // player moves to the small window and shrinks to the corner size when the player returns
        // to the big one.
        if(!exercisePlayMode) {
            return;
        }
        if (isSetLocal) {
            bigShowPlay = !bigShowPlay;
            isSetLocal = false;
        }
        // Both windows are emptied first because a view can have only one parent, and addView
        // throws if the player view is still attached to the other window.
        mBigWindow.removeAllViews();
        mSmallWindow.removeAllViews();
        mRecordingView.setVisibility(GONE);

        // With bigShowPlay true, the player goes to the small window and the recorder expands. The
        // flag is then false, so the next call reverses this.
        if (bigShowPlay) {
            bigShowPlay = false;
            mSmallWindow.addView(mTXCloudVideoView);
            expandRecordView();
        } else {
            bigShowPlay = true;
            mBigWindow.addView(mTXCloudVideoView);
            narrowRecordView();
        }
        // 更新录制中提示
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECORDING_VIEW, 200);
    }

    /**
     * 展示本地画面
     */
    private void showLocalFrame() {
        // Takes the player view out of both windows and lets the recorder fill its parent, so only
        // the camera picture is shown, as used when casting starts.
        if(!exercisePlayMode) {
            return;
        }
        mBigWindow.removeAllViews();
        mSmallWindow.removeAllViews();
        expandRecordView();
        isSetLocal = true;
    }

    private void expandRecordView() {
        // Assumes the recorder's layout params are RelativeLayout.LayoutParams, which depends on
        // its parent in the layout.
        RelativeLayout.LayoutParams paramsP = (RelativeLayout.LayoutParams) mRecorderImpl.getLayoutParams();
        paramsP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsP.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mRecorderImpl.setLayoutParams(paramsP);
    }

    private void narrowRecordView() {
        RelativeLayout.LayoutParams paramsP = (RelativeLayout.LayoutParams) mRecorderImpl.getLayoutParams();
        // dp2px scales the 200 by 120 dp size to the screen density.
        paramsP.width = Utils.dp2px(getContext(), RECORD_VIEW_WIDTH);
        paramsP.height = Utils.dp2px(getContext(), RECORD_VIEW_HEIGHT);
        mRecorderImpl.setLayoutParams(paramsP);
    }

    private void updateRecordingView() {
        // While recording, and with the player in the big window, the label sits 10 px right and 5
        // px down from the recorder's top-left corner. With the player in the small window, the
        // label is centered across the recorder's width and vertically within the top bar. When
        // not recording, the label is hidden.
        if (mRecorderImpl.isRecording()) {
            int left = mRecorderImpl.getLeft() + 10;
            int top = mRecorderImpl.getTop() + 5;
            if (!bigShowPlay) {
                left = mRecorderImpl.getWidth() / 2 - mRecordingView.getWidth() / 2;
                top = mPlayerTopRl.getTop() + mPlayerTopRl.getHeight() / 2 - mRecordingView.getHeight() / 2;
            }
            mRecordingView.setX(left);
            mRecordingView.setY(top);
            mRecordingView.setVisibility(VISIBLE);
            // Raises the label above the recorder and the windows that may have been re-added
            // after it.
            mRecordingView.bringToFront();
        } else {
            mRecordingView.setVisibility(GONE);
        }
    }

    /**
     * 全屏<->半屏
     */
    private void switchPlayMode() {
        // For the mode being entered, this calls fullScreen, then moves the player view and
        // switches the orientation to match.
        fullScreen(mSuperPlayer.getPlayerMode() != SuperPlayerDef.PlayerMode.FULLSCREEN);
        // The mode is read before switchPlayMode runs at the end, so this branch means fullscreen
        // is being left. mParentView goes back from the activity content root into this view, and
        // the screen turns to portrait.
        if (mSuperPlayer.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            NiceUtil.showActionBar(mContext);
            StatusBarUtil.setLightStatusBar(NiceUtil.scanForActivity(mContext), true, false);
            ((ViewGroup) NiceUtil.scanForActivity(mContext).findViewById(android.R.id.content)).removeView(mParentView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            removeAllViews();
            addView(mParentView,params);
            rotateScreenOrientation(SuperPlayerDef.Orientation.PORTRAIT);
            mSuperPlayer.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
        } else {
            // Entering fullscreen hides the controls, moves mParentView from this view into the
            // activity content root so it covers the whole window, then forces landscape.
            hide();
            NiceUtil.hideActionBar(mContext);
            ViewGroup contentView = (ViewGroup) NiceUtil.scanForActivity(mContext).findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            removeAllViews();
            contentView.addView(mParentView,params);
            rotateScreenOrientation(SuperPlayerDef.Orientation.LANDSCAPE);
            mSuperPlayer.switchPlayMode(SuperPlayerDef.PlayerMode.FULLSCREEN);
        }

    }

    /**
     * mContext must be an Activity here, because the cast is unconditional. Other orientation
     * values do nothing.
     */
    private void rotateScreenOrientation(SuperPlayerDef.Orientation orientation) {
        switch (orientation) {
            case LANDSCAPE:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case PORTRAIT:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }

    /**
     * 开始录制
     */
    public void startRecord() {
        // Acts as a toggle: a second call while recording stops it. Either way, the recording
        // label is refreshed 200 ms later through message 1002.
        if (mRecorderImpl.isRecording()) {
            stopRecord();
        } else {
            mRecorderImpl.start();
            mIvRecord.setImageResource(R.drawable.record_stop);
            Toast.makeText(getContext(), "开始录制，请勿将画面退到后台", Toast.LENGTH_LONG).show();
        }
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECORDING_VIEW, 200);
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        // Does nothing unless a recording is in progress, so repeated calls are harmless to the
        // button state.
        if (mRecorderImpl.isRecording()) {
            mRecorderImpl.stop(true);// 停止录制
            mIvRecord.setImageResource(R.drawable.record_start);
            Toast.makeText(getContext(), "停止录制", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否在录制
     */
    public boolean isRecording() {
        // Reports false, and getRecordFilePath reports null, when there is no recorder view.
        return mRecorderImpl != null ? mRecorderImpl.isRecording() : false;
    }

    /**
     * 录制的视频文件路径
     */
    public String getRecordFilePath() {
        return mRecorderImpl != null ? mRecorderImpl.getRecordFilePath() : null;
    }

    @Override
    public void onCameraSurfaceCreated(SurfaceHolder holder) {
        if (mCameraSurfaceHolder != null && bFirstIFrameArrived) {
            if (mRecorderImpl != null) {
                mRecorderImpl.startPreView(mCameraSurfaceHolder);
            }
        }
        // Keeping the holder is what lets message 1001 stop polling and start the preview.
        mCameraSurfaceHolder = holder;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending preview poll so it does not start the camera after the view has left
        // the window. Pending 1002 messages are not removed.
        mHandler.removeMessages(MSG_CAMERA_SURFACE_CREATE);
        super.onDetachedFromWindow();
    }

    private void fullScreen(boolean fullScreen) {
        // Only works when the view's context is an Activity. On API 12 to 18 only the status bar
        // is hidden. From API 19, navigation is also hidden with sticky immersive mode. At API 11
        // and below nothing changes.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (fullScreen) {
                View decorView = activity.getWindow().getDecorView();
                if (decorView == null) return;
                if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            } else {
                View decorView = activity.getWindow().getDecorView();
                if (decorView == null) return;
                if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                    // View.VISIBLE and SYSTEM_UI_FLAG_VISIBLE are both 0, so both branches clear
                    // every system UI flag.
                    decorView.setSystemUiVisibility(View.VISIBLE);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        mPlayerViewCallback = callback;
    }

    /**
     * 更新seekbar
     */
    @Override
    public void onProgressChanged(PointSeekBar seekBar, int progress, boolean fromUser) {
        // Only drags made by the user update the overlay. Time text is added only for VOD, so live
        // streams show the bar without a time.
        if (mGestureVideoProgressLayout != null && fromUser) {
            mGestureVideoProgressLayout.show();
            float percentage = ((float) progress) / seekBar.getMax();
            float position = percentage * mDuration;
            if (mPlayType == SuperPlayerDef.PlayerType.VOD) {
                // 视频回看的进度
                mGestureVideoProgressLayout.setTimeText(
                        Utils.formattedTime((long) position) + " / " + Utils.formattedTime(mDuration));
            }
            mGestureVideoProgressLayout.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(PointSeekBar seekBar) {
        // Controls stay visible for the whole drag. onStopTrackingTouch schedules the hide again.
        removeCallbacks(mHideViewRunnable);
    }

    @Override
    public void onStopTrackingTouch(PointSeekBar mSeekbar) {
        int progress = mSeekbar.getProgress();
        int max = mSeekbar.getMax();
        // Only VOD seeks. For example, progress 25 of max 100 with mDuration 200000 seeks to
        // 50000. A stream that has ended is then restarted, and a paused one resumed. Other types
        // and a null type skip the seek.
        if (mPlayType != null) switch (mPlayType) {
            case VOD:
                if (progress >= 0 && progress <= max) {
                    float percentage = ((float) progress) / max;
                    int position = (int) (percentage * mDuration);
                    mSuperPlayer.seek(position);
                    if (mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.END) {
                        mSuperPlayer.reStart();
                    } else if (mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                        mSuperPlayer.resume();
                    }
                }
                break;
            default:
                break;
        }
        postDelayed(mHideViewRunnable, 7000);
    }

    @Override
    public void onSeekBarPointClick(View view, int position) {
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideViewRunnable);
            postDelayed(mHideViewRunnable, 7000);
        }
    }

    /**
     * 锁屏功能
     */
    private static class HideLockViewRunnable implements Runnable {
        /**
         * A weak reference keeps a pending runnable from holding the view after it has gone. The
         * lock icon is hidden only if the view still exists.
         */
        private WeakReference<PlayerView> mWefControllerFullScreen;

        public HideLockViewRunnable(PlayerView playerView) {
            this.mWefControllerFullScreen = new WeakReference<>(playerView);
        }

        @Override
        public void run() {
            if (mWefControllerFullScreen != null && mWefControllerFullScreen.get() != null) {
                mWefControllerFullScreen.get().mIvLock.setVisibility(View.GONE);
            }
        }
    }

    /*********
     * 播放UI
     **********/
    private void togglePlayState() {
        // mCurrentPlayState decides whether to pause or to play. The player's own state then
        // decides between restart and resume, so a PAUSE entry with a player in another state does
        // nothing. Pausing a non-VOD stream also stops the network watcher. The controls are shown
        // in every case.
        switch (mCurrentPlayState) {
            case PAUSE:
            case END:
                if (mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.END) {
                    mSuperPlayer.reStart();
                } else if (mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                    mSuperPlayer.resume();
                }
                break;
            case LOADING:
            case PLAYING:
                mSuperPlayer.pause();
                if (mSuperPlayer.getPlayerType() != SuperPlayerDef.PlayerType.VOD) {
                    if (mWatcher != null) {
                        mWatcher.stop();
                    }
                }
                break;
            default:
                break;
        }
        show();
    }

    // 屏幕手势识别
    private void toggle() {
        // Unlocked, a tap toggles the controls and schedules auto-hide after 7 s. Locked, a tap
        // only reveals the lock icon for 7 s.
        if (!mLockScreen) {
            if (isShowing) {
                hide();
            } else {
                show();
                if (mHideViewRunnable != null) {
                    removeCallbacks(mHideViewRunnable);
                    postDelayed(mHideViewRunnable, 7000);
                }
            }
        } else {
            mIvLock.setVisibility(View.VISIBLE);
            if (mHideLockViewRunnable != null) {
                removeCallbacks(mHideLockViewRunnable);
                postDelayed(mHideLockViewRunnable, 7000);
            }
        }
    }

    public void show() {
        isShowing = true;
        mPlayerTopRl.setVisibility(View.VISIBLE);
        // The bottom bar stays hidden during TV mode, because enterTvMode hides it and the TV page
        // has its own controls.
        if (!enterTvMode) {
            mPlayerBottomRl.setVisibility(View.VISIBLE);
        }
        if (mHideLockViewRunnable != null) {
            // The lock icon is shown without a timer, so it stays until hide runs.
            removeCallbacks(mHideLockViewRunnable);
        }
        mIvLock.setVisibility(View.VISIBLE);
    }

    public void hide() {
        isShowing = false;
        mPlayerTopRl.setVisibility(View.GONE);
        mPlayerBottomRl.setVisibility(View.GONE);
        mIvLock.setVisibility(View.GONE);
    }

    /**
     * The auto-hide task posted with 7000 ms delays from touch, seek-bar and tap handlers. Each
     * handler removes the pending copy first, so only the newest delay counts.
     */
    protected Runnable mHideViewRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private void toggleLockState() {
        // The icon is shown and its 7 s hide scheduled before the branch. Locking hides the other
        // controls but leaves the lock icon visible, and unlocking shows everything.
        mLockScreen = !mLockScreen;
        mIvLock.setVisibility(View.VISIBLE);
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideLockViewRunnable);
            postDelayed(mHideLockViewRunnable, 7000);
        }
        if (mLockScreen) {
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_lock);
            hide();
            mIvLock.setVisibility(View.VISIBLE);
        } else {
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_unlock);
            show();
        }
    }

    public void updateVideoProgress(long currentTime, long duration) {
        // Negative times are treated as 0. Progress is current / duration scaled to the seek bar
        // max. For example, 30000 of 120000 with max 100 gives 25. A zero duration gives a ratio
        // of 1, except when the position is also 0, which resets the bar.
        mProgress = currentTime < 0 ? 0 : currentTime;
        mDuration = duration < 0 ? 0 : duration;

        mTvCurrent.setText(Utils.formattedTime(mProgress));
        float pro = mDuration > 0 ? (float) mProgress / mDuration : 1;
        if (mProgress == 0) {  // 重置
            pro = 0;
        }
        // A position past the duration makes the ratio greater than 1, so the update stops here
        // and the duration text is not refreshed.
        if (pro < 0 || pro > 1) {
            return;
        }
        int progress = Math.round(pro * mSeekBarProgress.getMax());
        // A seek flag left over from a gesture stops blocking updates 500 ms after the last
        // scroll, so the bar cannot freeze if ACTION_UP is missed.
        if (mLastScrollTime > 0 && System.currentTimeMillis() - mLastScrollTime > 500) {
            mIsChangingSeekBarProgress = false;
        }
        if (!mIsChangingSeekBarProgress) {
            mSeekBarProgress.setProgress(progress);
        }
        mTvDuration.setText(Utils.formattedTime(mDuration));
    }

    protected void toggleView(View view, boolean b) {
        view.setVisibility(b ? VISIBLE : GONE);
    }

    /******************
     * 电视播放
     ******************/
    private void enterTvMode(String name) {
        // Setting the state to LOADING before togglePlayState makes it pause local playback
        // whatever the player is doing. The recorder then fills the screen through showLocalFrame,
        // which sets isSetLocal.
        mTvPlayer.setVisibility(VISIBLE);
        mTvPlayer.setLauncherUI(name);
        mCurrentPlayState = SuperPlayerDef.PlayerState.LOADING;
        togglePlayState();
        enterTvMode = true;
        mPlayerBottomRl.setVisibility(GONE);
        showLocalFrame();
    }

    private void exitTvMode() {
        mTvPlayer.setVisibility(GONE);
        enterTvMode = false;
        //恢复播放画面
        toggleFrame();
        mCurrentPlayState = SuperPlayerDef.PlayerState.PAUSE;
        togglePlayState();
        if (mPlayerViewCallback != null) {
            mPlayerViewCallback.setCancelSearchDevice(); // 关闭搜索弹框
        }
        if (mPlayerViewCallback != null) {
            mPlayerViewCallback.setStopDevice();// 关闭投屏
        }

    }

    public void setConnectUI() {
        mTvPlayer.setConnectUI();
    }

    public void setPlayingUI() {
        mTvPlayer.setPlayingUI();
        // The playing status on the TV page hides itself after 2 s. The runnable is not cancelled,
        // so it runs even if the page was reopened in the meantime.
        postDelayed(new Runnable() { // 两秒后消失
            @Override
            public void run() {
                mTvPlayer.setVisibility(GONE);
            }
        }, 2000);
    }

    public void setPauseUI() {
        mTvPlayer.setPauseUI();
    }

    public void setErrorUI() {
        mTvPlayer.setErrorUI();
    }

    public void setDeviceList(List<ClingDevice> devices) {
        mDeviceListView.setData(devices);
    }

    /**
     * 播放状态
     */
    public SuperPlayerDef.PlayerState getPlayerState() {
        return mSuperPlayer.getPlayerState();
    }

    public SuperPlayerDef.PlayerType getPlayType() {
        return mSuperPlayer.getPlayerType();
    }

    /**
     * 返回
     */
    public void onBack() {
        // In window mode Back is passed to the host. In fullscreen it only returns to window mode.
        if (mSuperPlayer.getPlayerMode() == SuperPlayerDef.PlayerMode.WINDOW) {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onClickSmallReturnBtn();
            }
        } else {
            switchPlayMode();
        }
    }

    /**
     * Sets the play button icon and the loading or replay indicators for each state. At the end of
     * a VOD stream the replay image shows, while other types show the loading spinner. The host is
     * told of every END. The state is stored last, so togglePlayState sees the newest one.
     */
    private void updatePlayState(SuperPlayerDef.PlayerState playState) {
        SuperPlayerDef.PlayerState currentState = playState;
        switch (currentState) {
            case PAUSE:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_play_normal);
                toggleView(mLayoutReplay, false);
                break;
            case LOADING:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_pause_normal);
                toggleView(mPbLiveLoading, true);
                toggleView(mLayoutReplay, false);
                break;
            case PLAYING:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_pause_normal);
                toggleView(mPbLiveLoading, false);
                toggleView(mLayoutReplay, false);
                break;
            case END:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_play_normal);
                if (mPlayType == SuperPlayerDef.PlayerType.VOD) {
                    toggleView(mLayoutReplay, true);
                } else {
                    toggleView(mPbLiveLoading, true);
                }
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.onPlayEnd();
                }
                break;
            default:
                break;
        }
        mCurrentPlayState = currentState;
    }

    private void updatePlayType(SuperPlayerDef.PlayerType playType) {
        // Live hides the times, and the seek bar becomes INVISIBLE so the bottom bar keeps its
        // height. VOD shows them. Other types, such as time-shift live, leave the views as they
        // were.
        mPlayType = playType;
        switch (playType) {
            case LIVE:
                mTvDuration.setVisibility(GONE);
                mTvCurrent.setVisibility(GONE);
                mSeekBarProgress.setVisibility(INVISIBLE);
                break;
            case VOD:
                mTvDuration.setVisibility(VISIBLE);
                mTvCurrent.setVisibility(VISIBLE);
                mSeekBarProgress.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /*********
     * 播放获取事件
     **********/
    private void initPlayer() {
        // The player renders into the cloud video view found in initView. Every player event then
        // comes through the observer below.
        mSuperPlayer = new SuperPlayerImpl(mContext, mTXCloudVideoView);
        mSuperPlayerObserver =  new SuperPlayerObserver() {
            @Override
            public void onPlayBegin(String playUrl) {
                updatePlayState(SuperPlayerDef.PlayerState.PLAYING);
                // The title shows the play URL, or an empty string when there is none.
                mTvTitle.setText(playUrl == null ? "" : playUrl);
                if (mWatcher != null) {
                    mWatcher.exitLoading();
                }
            }

            @Override
            public void onFirstIFrameArrived() {
                // The first frame schedules a preview poll one second later. Together with the
                // handler, this means the camera preview starts only after video is on screen and
                // a surface exists.
                mHandler.sendEmptyMessageDelayed(MSG_CAMERA_SURFACE_CREATE, 1000); // 延迟1秒启动相机预览
                bFirstIFrameArrived = true;
                if (mPbLiveLoading != null && mPbLiveLoading.getVisibility() == VISIBLE) {
                    toggleView(mPbLiveLoading, false);
                }
            }

            @Override
            public void onPlayPause() {
                updatePlayState(SuperPlayerDef.PlayerState.PAUSE);
            }

            @Override
            public void onPlayStop() {
                // A stop is shown as END, which also triggers the host's onPlayEnd through
                // updatePlayState.
                updatePlayState(SuperPlayerDef.PlayerState.END);
                if (mWatcher != null) {
                    mWatcher.stop();
                }
                if (mPbLiveLoading != null && mPbLiveLoading.getVisibility() == VISIBLE) {
                    toggleView(mPbLiveLoading, false);
                }
            }

            @Override
            public void onPlayLoading() {
                updatePlayState(SuperPlayerDef.PlayerState.LOADING);
                if (mWatcher != null) {
                    mWatcher.enterLoading();
                }
            }

            @Override
            public void onPlayProgress(long current, long duration) {
                updateVideoProgress(current, duration);
            }

            @Override
            public void onSeek(int index) {
                // Seeking in a non-VOD stream stops the network watcher, as pausing does.
                if (mSuperPlayer.getPlayerType() != SuperPlayerDef.PlayerType.VOD) {
                    if (mWatcher != null) {
                        mWatcher.stop();
                    }
                }
            }

            @Override
            public void onVideoQualityListChange(List<VideoQuality> qualityList, VideoQuality defaultQuality) {
            }

            @Override
            public void onSwitchStreamStart(boolean isSuccess, SuperPlayerDef.PlayerType playerType, VideoQuality streamName) {
            }

            @Override
            public void onSwitchStreamEnd(boolean isSuccess, SuperPlayerDef.PlayerType playerType, VideoQuality streamName) {
            }

            @Override
            public void onVideoImageSpriteAndKeyFrameChanged(PlayImageSpriteInfo spriteInfo, List<PlayKeyFrameDescInfo> keyFrameInfo) {
            }

            @Override
            public void onPlayerTypeChange(SuperPlayerDef.PlayerType playerType) {
                updatePlayType(playerType);
            }

            @Override
            public void onPlayTimeShiftLive(TXLivePlayer mLivePlayer, String playUrl) {
                // The watcher is created here if it is missing, then started on the time-shift
                // stream's URL and live player.
                if (mWatcher == null) {
                    mWatcher = new NetWatcher(mContext);
                }
                mWatcher.start(playUrl, mLivePlayer);
            }

            @Override
            public void onError(int code, String reason) {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.onPlayError();
                }
                if (mPbLiveLoading != null && mPbLiveLoading.getVisibility() == VISIBLE) {
                    toggleView(mPbLiveLoading, false);
                }
            }
        };
        mSuperPlayer.setObserver(mSuperPlayerObserver);
        // Created up front so that pause, seek and stop can call it before any time-shift stream
        // has started.
        if (mWatcher == null) {
            mWatcher = new NetWatcher(mContext);
        }
    }

    public void playWithModel(SuperPlayerModel model) {
        mSuperPlayer.play(model);
        // The spinner shown here is hidden by the first frame, a stop or an error.
        if (mPbLiveLoading != null) {
            toggleView(mPbLiveLoading, true);
        }
    }

    public void onResume() {
        mSuperPlayer.resume();
    }

    public void onPause() {
        // Uses pauseVod rather than pause, while onResume calls resume.
        mSuperPlayer.pauseVod();
    }

    public void resetPlayer() {
        stopPlay();
    }

    private void stopPlay() {
        mSuperPlayer.stop();
        if (mWatcher != null) {
            mWatcher.stop();
        }
    }

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return mSuperPlayer.getPlayerMode();
    }

    /**
     * 快照截图
     */
    private void onSnapshot() {
        // The bitmap comes back in a callback. A null bitmap shows a failure toast instead of the
        // preview.
        mSuperPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                if (bitmap != null) {
                    showSnapshotWindow(bitmap);
                } else {
                    Toast.makeText(mContext, R.string.superplayer_screenshot_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 展示快照
     */
    private void showSnapshotWindow(final Bitmap bmp) {
        // Shows the snapshot in a popup wrapped to its content, at the top of mParentView offset
        // by 1800 and 300 px. The bitmap is saved to the media store on a background task, and the
        // popup is dismissed after 3 s.
        final PopupWindow snapshotWindow = new PopupWindow(mContext);
        snapshotWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        snapshotWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.superplayer_layout_new_vod_snap, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.superplayer_iv_snap);
        imageView.setImageBitmap(bmp);
        snapshotWindow.setContentView(view);

        snapshotWindow.setOutsideTouchable(true);

        snapshotWindow.showAtLocation(mParentView, Gravity.TOP, 1800, 300);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Utils.save2MediaStore(mContext, bmp);
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                snapshotWindow.dismiss();
            }
        }, 3000);
    }
}
