/*
 * Plays a video in one pane beside a live front-camera preview in another, with a control bar, a
 * lock button, a seek bar and swipe gestures for brightness, volume and seeking. Construction
 * inflates the layout, wires the gesture detectors, then builds a SuperPlayerImpl that renders
 * into the cloud video view and reports back through mSuperPlayerObserver, which drives the play
 * icons, progress and loading spinner. The camera preview starts only after the first video frame
 * arrives: the recorder pane is reshaped to 16:9 and mHandler polls every second until the
 * recorder has supplied a surface holder. Full screen moves mParentView between this view and the
 * activity content view, and several paths cast the context to Activity, so the view must live in
 * an activity.
 */
package com.tencent.liteav.demo.superplayer;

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
import com.tencent.liteav.demo.superplayer.ui.view.PointSeekBar;
import com.tencent.liteav.demo.superplayer.ui.view.VideoProgressLayout;
import com.tencent.liteav.demo.superplayer.ui.view.VolumeBrightnessProgressLayout;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handles clicks, seek bar changes, seek bar point clicks and the recorder's surface-created event
 * itself; initView registers this view as the listener for each of them.
 */
public class FollowExercisePlayerView extends RelativeLayout implements View.OnClickListener,
        PointSeekBar.OnSeekBarChangeListener, PointSeekBar.OnSeekBarPointClickListener, RecorderImpl.SurfaceCreatedCallBack {

    /**
     * Host callback; null until setPlayerViewCallback is called, so every use checks it first.
     */
    private OnSuperPlayerViewCallback mPlayerViewCallback;
    /**
     * Root of the inflated layout; this is the view that switchPlayMode moves into and out of the
     * activity content frame.
     */
    private RelativeLayout mParentView;

    private Context                 mContext;
    private RelativeLayout          mPlayerTopRl;
    private RelativeLayout          mPlayerBottomRl;
    private ProgressBar             mPbLiveLoading;
    private ImageView               mIvBack;
    private TextView                mTvTitle;
    private ImageView               mIvPause;
    private TextView                mTvCurrent;
    private TextView                mTvDuration;
    private PointSeekBar            mSeekBarProgress;
    private ImageView               mLayoutReplay;
    private TextView                mRecordingView;
    private ImageView               mIvTv;
    private ImageView               mIvSnapshot;
    private ImageView               mIvRecord;
    private ImageView               mIvLock;
    private ImageView               mIvScreenFull;
    /**
     * Whether the top and bottom bars are showing; only show and hide write it, and toggle reads
     * it.
     */
    private boolean                 isShowing = true;
    /**
     * When true, show leaves the bottom bar hidden.
     */
    private boolean                 enterTvMode = false;

    private TXCloudVideoView  mTXCloudVideoView;
    private RecorderImpl      mRecorderImpl;
    private NetWatcher        mWatcher;
    /**
     * Last duration passed to updateVideoProgress, clamped at zero; the seek paths scale the bar
     * ratio by it.
     */
    private long              mDuration;
    private long              mProgress;
    /**
     * Set while a seek swipe is in progress so that progress reports from the player do not move
     * the bar under the finger; cleared on ACTION_UP, or by updateVideoProgress once 500 ms pass
     * with no scroll.
     */
    private boolean           mIsChangingSeekBarProgress;
    /**
     * While true, swipes are ignored and a tap only reveals the lock button.
     */
    private boolean           mLockScreen;
    private VideoGestureDetector mVideoGestureDetector;
    private GestureDetector   mGestureDetector;
    private HideLockViewRunnable mHideLockViewRunnable;
    private VolumeBrightnessProgressLayout   mGestureVolumeBrightnessProgressLayout;
    private VideoProgressLayout              mGestureVideoProgressLayout;
    /**
     * Time of the last seek-swipe step in milliseconds; zero means no swipe has happened yet.
     */
    private long mLastScrollTime = 0;
    /**
     * Set by onPlayerTypeChange; null until the player reports a type, which onStopTrackingTouch
     * checks for.
     */
    private SuperPlayerDef.PlayerType mPlayType;
    private SuperPlayer          mSuperPlayer;
    /**
     * View-side copy of the play state, written last in updatePlayState; togglePlayState switches
     * on it.
     */
    private SuperPlayerDef.PlayerState mCurrentPlayState = SuperPlayerDef.PlayerState.INIT;

    private RelativeLayout mBigWindow;
    private RelativeLayout mSmallWindow;
    private boolean        exercisePlayMode = true;

    /**
     * Latest holder from onCameraSurfaceCreated; while it is null the polling message keeps
     * waiting.
     */
    private SurfaceHolder mCameraSurfaceHolder = null;

    /**
     * Set once the first video frame has arrived; after that, onCameraSurfaceCreated restarts the
     * preview itself.
     */
    private boolean bFirstIFrameArrived = false;

    /**
     * Message ids for mHandler: one polls for the camera surface, the other refreshes the
     * recording badge.
     */
    private final int MSG_CAMERA_SURFACE_CREATE = 1001;
    private final int MSG_UPDATE_RECORDING_VIEW = 1002;

    /**
     * Bound to the looper of the thread that builds the view. The camera message re-posts itself
     * every second until a holder exists and then starts the preview once; onDetachedFromWindow
     * removes any pending camera messages.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAMERA_SURFACE_CREATE:
                    if (mCameraSurfaceHolder == null) {
                        mHandler.sendEmptyMessageDelayed(MSG_CAMERA_SURFACE_CREATE, 1000);
                    } else {
                        mRecorderImpl.startPreView(mCameraSurfaceHolder);
                    }
                    break;
                case MSG_UPDATE_RECORDING_VIEW:
                    updateRecordingView();
                    break;
            }

        }
    };

    /**
     * Each constructor funnels into initialize, so the same setup runs for creation in code and
     * from XML.
     */
    public FollowExercisePlayerView(Context context) {
        super(context);
        initialize(context);
    }

    public FollowExercisePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FollowExercisePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // The order matters: initView finds the views that the gesture callbacks and the player
        // use, and initPlayer needs the cloud video view as its render target.
        mContext = context;
        initView();
        initGestureDetector();
        initPlayer();
    }

    /**
     * 根据匿名内部类，new 一个手势监听类
     */
    private void initGestureDetector() {
        // Holds this view weakly. Its presence also gates the panel-timer resets in
        // onSeekBarPointClick and hideControlPanel.
        mHideLockViewRunnable = new HideLockViewRunnable(this);
        mGestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return super.onDoubleTap(e);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A single tap flips the control bars, or only reveals the lock button
                        // while the screen is locked.
                        toggle();
                        return super.onSingleTapUp(e);
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                            float distanceY) {
                        // When locked, returning false drops the scroll, so brightness, volume and
                        // seek swipes do nothing.
                        if (mLockScreen) {
                            return false;
                        }
                        // Without both a start and a current event there is no swipe to measure.
                        if (e1 == null || e2 == null) {
                            return false;
                        }
                        if (mVideoGestureDetector != null && mGestureVolumeBrightnessProgressLayout != null) {
                            // The height of the brightness/volume overlay is the scale for a
                            // vertical swipe; the detector decides which gesture applies and calls
                            // the listener set below.
                            mVideoGestureDetector.check(mGestureVolumeBrightnessProgressLayout.getHeight(), e1, e2, distanceX, distanceY);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        if (mLockScreen) {
                            // Down must return true for the detector to deliver the later scroll
                            // and tap events.
                            return true;
                        }
                        if (mVideoGestureDetector != null) {
                            // Records the view width and the current bar progress as the starting
                            // point of a seek swipe.
                            mVideoGestureDetector.reset(getWidth(), mSeekBarProgress.getProgress());
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Consumes the confirmed tap with no further action; the toggle already
                        // ran on tap-up.
                        return true;
                    }
                });
        // With long press off, a press that is held and then moved still produces scroll events.
        mGestureDetector.setIsLongpressEnabled(false);

        mVideoGestureDetector = new VideoGestureDetector(getContext());
        mVideoGestureDetector.setVideoGestureListener(new VideoGestureDetector.VideoGestureListener() {
            @Override
            public void onBrightnessGesture(float percentage) {
                if (mGestureVolumeBrightnessProgressLayout != null) {

                    // Brightness arrives as a fraction and is scaled to a percentage, so 0.42
                    // shows 42; volume below is passed on without scaling.
                    int value = (int) (percentage * 100);
                    mGestureVolumeBrightnessProgressLayout.setProgress(value);
                    mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.superplayer_ic_light_max);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onVolumeGesture(float percentage) {
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.superplayer_ic_volume_max);
                    mGestureVolumeBrightnessProgressLayout.setProgress((int) percentage);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onSeekGesture(int progress) {
                // Flags the swipe so updateVideoProgress leaves the bar alone while it lasts.
                mIsChangingSeekBarProgress = true;
                mLastScrollTime = System.currentTimeMillis();

                int result = progress;
                if (mGestureVideoProgressLayout != null) {
                    // Clamps to the bar range: with a max of 100, a computed 130 shows 100 and -8
                    // shows 0. This clamping happens only when the progress overlay exists.
                    if (result > mSeekBarProgress.getMax()) {
                        result = mSeekBarProgress.getMax();
                    }
                    if (result < 0) {
                        result = 0;
                    }
                    mGestureVideoProgressLayout.setProgress(result);
                    mGestureVideoProgressLayout.show();
                    // With a max of 100, a result of 25 and mDuration 240, position is 60, shown
                    // as 60 over 240 in formatted time; live types get no time text.
                    float value = ((float) result / (float) mSeekBarProgress.getMax());
                    float position = mDuration * value;

                    if (mPlayType == SuperPlayerDef.PlayerType.LIVE || mPlayType == SuperPlayerDef.PlayerType.LIVE_SHIFT) {
                        // 直播不设置时长
                    } else {
                        mGestureVideoProgressLayout.setTimeText(Utils.formattedTime((long) (position)) + " / "
                                + Utils.formattedTime(mDuration));
                    }
                }
                // The bar follows the swipe, but the real seek happens only on ACTION_UP in
                // onTouchEvent.
                if (mSeekBarProgress != null) {
                    mSeekBarProgress.setProgress(result);
                }
            }
        });
    }

    private void initView() {
        // Inflates with this view as parent, so the layout's root becomes this view's child until
        // full screen moves mParentView.
        LayoutInflater.from(mContext).inflate(R.layout.follow_exercise_player_view, this);
        mParentView = (RelativeLayout) findViewById(R.id.parent);
        mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.superplayer_cloud_video_view);
        mRecorderImpl = (RecorderImpl) findViewById(R.id.record_view);
        // Front camera, and this view as the surface callback, which feeds onCameraSurfaceCreated.
        mRecorderImpl.setCameraDefaultFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mRecorderImpl.setScreenOrientation(0);
        mRecorderImpl.setDefaultRecordQuality(5);
        mRecorderImpl.setBitRate(1500000);
        mRecorderImpl.setSurfaceCreatedCallBack(this);

        // Touches on the camera pane are copied, shifted right by the video pane's width and
        // passed to this view's own gesture handling, so swipes over either pane act alike; the
        // shift matches this view's coordinates when the camera pane starts where the video pane
        // ends.
        mRecorderImpl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MotionEvent event = MotionEvent.obtain(motionEvent);
                event.offsetLocation(mTXCloudVideoView.getWidth(), 0);
                return onTouchEvent(event);
            }
        });

        mBigWindow = (RelativeLayout) findViewById(R.id.rl_big_window);
        mSmallWindow = (RelativeLayout) findViewById(R.id.rl_small_window);
        // Tapping the small window toggles the control bars, as a single tap does.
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
        // The cast button starts hidden; its click would still route to the host's
        // setSearchDevice.
        mIvTv.setVisibility(GONE);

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
        // Starts at zero; updateVideoProgress moves it once playback reports progress.
        mSeekBarProgress.setProgress(0);
        mSeekBarProgress.setOnPointClickListener(this);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mGestureVolumeBrightnessProgressLayout = (VolumeBrightnessProgressLayout) findViewById(R.id.superplayer_gesture_progress);
        mGestureVideoProgressLayout = (VideoProgressLayout) findViewById(R.id.superplayer_video_progress_layout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            // Each event reaches the detector first, which toggles the bars on tap and drives the
            // swipe callbacks.
            mGestureDetector.onTouchEvent(event);
        }
        // 处理手势结束
        if (!mLockScreen) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // A seek swipe ends here: the final position is clamped and, for VOD only,
                    // turned into a seek, so 50 of 100 on a clip 300 long seeks to 150.
                    if (mVideoGestureDetector != null && mVideoGestureDetector.isVideoProgressModel()) {
                        int result = mVideoGestureDetector.getVideoProgress();
                        if (result > mSeekBarProgress.getMax()) {
                            result = mSeekBarProgress.getMax();
                        }
                        if (result < 0) {
                            result = 0;
                        }
                        mSeekBarProgress.setProgress(result);
                        float value = ((float) result / (float) mSeekBarProgress.getMax());
                        if (mPlayType == SuperPlayerDef.PlayerType.VOD) {
                            int position = (int) (value * mDuration);
                            mSuperPlayer.seek(position);
                        }
                    }
                    break;
            }
        }
        // 手势里除了singleTapUp，没有其他地方会处理up
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Down cancels the pending auto-hide; release schedules it 7 seconds later and clears
            // the drag flag.
            removeCallbacks(mHideViewRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // onStopTrackingTouch中发送了一个delay的hide
            postDelayed(mHideViewRunnable, 7000);
            mIsChangingSeekBarProgress = false;
        }
        // Always consumes the event, so parents never receive touches made on this view.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Routes by view id; only the views given this listener in initView arrive here.
        int i = v.getId();
        if (i == R.id.rl_small_window) {
            toggle();

        } else if (i == R.id.superplayer_iv_back) {
            onBack();

        } else if (i == R.id.superplayer_iv_pause) {
            togglePlayState();

        } else if (i == R.id.superplayer_iv_lock) {
            toggleLockState();
        } else if (i == R.id.superplayer_iv_snapshot) {
            onSnapshot();
        } else if (i == R.id.superplayer_iv_record) {
            // The record button does not record by itself: it asks the host for the microphone
            // permission, and recording starts only when the host calls startRecord.
            if (null != mPlayerViewCallback) {
                mPlayerViewCallback.onRequestPerm(android.Manifest.permission.RECORD_AUDIO);
            }
        } else if (i == R.id.superplayer_iv_full_screen) {
            switchPlayMode();
        } else if (i == R.id.superplayer_iv_tv) {
            if (null != mPlayerViewCallback) {
                mPlayerViewCallback.setSearchDevice();
            }
        } else if (i == R.id.superplayer_iv_replay) {
            // Replay asks the player to start the current source again.
            mSuperPlayer.reStart();
        }
    }

    private void updateRecordingView() {
        // Places the badge just inside the camera pane, 10 px right of the video pane and 5 px
        // below the recorder's top, and raises it above the preview; it is hidden whenever no
        // recording is running.
        if (mRecorderImpl.isRecording()) {
            int x = mTXCloudVideoView.getWidth() + 10;
            int y = mRecorderImpl.getTop() + 5;
            mRecordingView.setX(x);
            mRecordingView.setY(y);
            mRecordingView.setVisibility(View.VISIBLE);
            mRecordingView.bringToFront();
        } else {
            mRecordingView.setVisibility(View.GONE);
        }
    }

    private void switchPlayMode() {
        // Reads the mode before it is switched below, so the argument reflects the mode being
        // entered.
        fullScreen(mSuperPlayer.getPlayerMode() != SuperPlayerDef.PlayerMode.FULLSCREEN);
        // The mode read here picks the direction. mParentView is detached from its current parent
        // before being added to the other, because a view can have only one parent and addView
        // would throw.
        if (mSuperPlayer.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            // 全屏->窗口播放
            NiceUtil.showActionBar(mContext);
            StatusBarUtil.setLightStatusBar(NiceUtil.scanForActivity(mContext), true, false);
            ViewGroup contentView = (ViewGroup) NiceUtil.scanForActivity(mContext).findViewById(android.R.id.content);
            // Leaving full screen: the root returns into this view at full size, the activity goes
            // back to portrait, and the player is told it is windowed.
            contentView.removeView(mParentView);
            LayoutParams matchParentParams = new LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            this.removeAllViews();
            addView(mParentView, matchParentParams);
            rotateScreenOrientation(SuperPlayerDef.Orientation.PORTRAIT);
            mSuperPlayer.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
        } else {
            // 窗口播放->全屏
            hide();
            NiceUtil.hideActionBar(mContext);

            ViewGroup contentView = (ViewGroup) NiceUtil.scanForActivity(mContext).findViewById(android.R.id.content);
            FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.removeAllViews();
            contentView.addView(mParentView, matchParentParams);
            rotateScreenOrientation(SuperPlayerDef.Orientation.LANDSCAPE);
            mSuperPlayer.switchPlayMode(SuperPlayerDef.PlayerMode.FULLSCREEN);
        }
    }

    private void rotateScreenOrientation(SuperPlayerDef.Orientation orientation) {
        // Casts the context straight to Activity, so a non-activity context throws here.
        switch (orientation) {
            case LANDSCAPE:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case PORTRAIT:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    public void startRecord() {
        // Works as a toggle: a call while recording stops it. In both cases the badge is refreshed
        // 200 ms later through mHandler.
        if (mRecorderImpl.isRecording()) {
            stopRecord();
        } else {
            mRecorderImpl.start();
            mIvRecord.setImageResource(R.drawable.record_stop);
            Toast.makeText(getContext(), "开始录制，请勿将画面退到后台", Toast.LENGTH_LONG).show();
        }
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECORDING_VIEW, 200);
    }

    public void stopRecord() {
        // Has no effect when no recording is running, so repeated calls do nothing.
        if (mRecorderImpl.isRecording()) {
            mRecorderImpl.stop(true);
            mIvRecord.setImageResource(R.drawable.record_start);
            Toast.makeText(getContext(), "停止录制", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isRecording() {
        // Returns false when there is no recorder.
        if (mRecorderImpl != null) {
            return mRecorderImpl.isRecording();
        }

        return false;
    }

    public String getRecordFilePath() {
        // Null when there is no recorder; otherwise whatever path the recorder reports.
        String recordfilepath = null;
        if (mRecorderImpl != null) {
            recordfilepath = mRecorderImpl.getRecordFilePath();
        }
        return recordfilepath;
    }

    @Override
    public void onCameraSurfaceCreated(SurfaceHolder holder) {

        // When a holder is already stored and the first frame has arrived, the preview is
        // restarted on that stored holder; the new holder is then kept. The first holder is only
        // stored, and the polling message starts the preview with it.
        if (mCameraSurfaceHolder != null && bFirstIFrameArrived && mRecorderImpl != null) {
            mRecorderImpl.startPreView(mCameraSurfaceHolder);
        }

        mCameraSurfaceHolder = holder;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the camera polling so it does not keep re-posting after the view leaves the
        // window; pending badge updates are left in place.
        mHandler.removeMessages(MSG_CAMERA_SURFACE_CREATE);
        super.onDetachedFromWindow();
    }

    /**
     * True hides the system bars: from API 12 to 18 only the fullscreen flag, from 19 the
     * hide-navigation, fullscreen and immersive-sticky combination. False passes View.VISIBLE,
     * which is 0 and clears every flag. Nothing changes on API 11 and below or when the context is
     * not an Activity.
     */
    private void fullScreen(boolean showStatusBar) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (showStatusBar) {
                View decorView = activity.getWindow().getDecorView();
                if (decorView != null) {
                    if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }

            } else {
                View decorView = activity.getWindow().getDecorView();
                if (decorView != null) {
                    if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                        decorView.setSystemUiVisibility(View.VISIBLE);
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        decorView.setSystemUiVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback l) {
        mPlayerViewCallback = l;
    }

    @Override
    public void onProgressChanged(PointSeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the overlay; the setProgress calls in updateVideoProgress pass
        // fromUser as false. For VOD, 30 of 100 on a clip 200 long shows 60 over 200.
        if (mGestureVideoProgressLayout != null && fromUser) {
            mGestureVideoProgressLayout.show();
            float value = ((float) progress / (float) seekBar.getMax());
            float position = mDuration * value;
            if (mPlayType == SuperPlayerDef.PlayerType.VOD) {
                mGestureVideoProgressLayout.setTimeText(Utils.formattedTime((long) (position)) + " / "
                        + Utils.formattedTime(mDuration));
            }
            mGestureVideoProgressLayout.setProgress(progress);
        }
    }


    @Override
    public void onStartTrackingTouch(PointSeekBar seekBar) {
        // Keeps the bars visible while the thumb is held.
        removeCallbacks(mHideViewRunnable);
    }


    @Override
    public void onStopTrackingTouch(PointSeekBar seekBar) {
        int progress = seekBar.getProgress();
        int max = seekBar.getMax();
        // A null type means the player has not reported one yet, so nothing happens. Only VOD
        // seeks; live types ignore the release.
        if (mPlayType != null) switch (mPlayType) {
            case VOD:
                if (progress >= 0 && progress <= max) {
                    // Float division: 40 of 100 on a clip 300 long seeks to 120. After the seek,
                    // an ended clip restarts and a paused one resumes.
                    float value = (float) progress / max;
                    int position = (int) (value * mDuration);
                    mSuperPlayer.seek(position);
                    if (mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.END) {
                        mSuperPlayer.reStart();
                    } else if (mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                        mSuperPlayer.resume();
                    }
                }
                break;
            case LIVE:
                break;
            case LIVE_SHIFT:
                break;
            default:
                break;
        }

        // The bars hide 7 seconds after release.
        postDelayed(mHideViewRunnable, 7000);
    }

    @Override
    public void onSeekBarPointClick(View seekBar, int x) {
        // Restarts the 7-second panel hide timer; the check is on the lock runnable, which exists
        // once initGestureDetector has run.
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideViewRunnable);
            postDelayed(mHideViewRunnable, 7000);
        }
    }


    private void togglePlayState() {
        // Chooses by the view's cached state, then re-checks the player's own state, so only a
        // real pause resumes and only a real end restarts. Pausing a non-VOD stream also stops the
        // network watcher.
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
                if (mSuperPlayer.getPlayerType() != SuperPlayerDef.PlayerType.VOD && mWatcher != null) {
                    mWatcher.stop();
                }
                break;
            default:
                break;
        }
        // The bars show after any press so the changed icon is visible; show does not schedule an
        // auto-hide.
        show();
    }

    private void toggle() {
        if (mLockScreen) {
            // While locked only the lock icon appears, and the weakly held runnable hides it again
            // 7 seconds later.
            mIvLock.setVisibility(VISIBLE);
            if (mHideLockViewRunnable != null) {
                removeCallbacks(mHideLockViewRunnable);
                postDelayed(mHideLockViewRunnable, 7000);
            }
        } else {
            if (isShowing) {
                hide();
            } else {
                show();
                // Reopened bars hide again after 7 seconds unless a touch resets the timer.
                if (mHideViewRunnable != null) {
                    removeCallbacks(mHideViewRunnable);
                    postDelayed(mHideViewRunnable, 7000);
                }
            }
        }
    }
    /**
     * Shared auto-hide task; because the same instance is removed before each post, at most one is
     * pending.
     */
    protected Runnable mHideViewRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    public void show() {
        isShowing = true;
        mPlayerTopRl.setVisibility(View.VISIBLE);
        if (!enterTvMode) {
            mPlayerBottomRl.setVisibility(View.VISIBLE);
        }
        if (mHideLockViewRunnable != null) {
            // Cancels the lock icon's pending hide so the lock button stays visible with the bars.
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
     * Player events arrive here and drive the icons, spinner, progress and watcher; quality,
     * sprite and stream-switch events are ignored.
     */
    private SuperPlayerObserver mSuperPlayerObserver = new SuperPlayerObserver() {
        @Override
        public void onPlayBegin(String playUrl) {
            updatePlayState(SuperPlayerDef.PlayerState.PLAYING);
            // The title shows the play URL itself, or nothing for null.
            mTvTitle.setText(playUrl == null ? "" : playUrl);
            if (mWatcher != null) {
                mWatcher.exitLoading();
            }
        }

        @Override
        public void onFirstIFrameArrived() {
            // Reshapes the camera pane to 16:9 of its current width, centred vertically: width 640
            // gives height 360, and from a height of 480 the top margin becomes 60. The new params
            // carry no layout rules.
            int width =  mRecorderImpl.getWidth();
            int height = width * 9/16;

            if (mRecorderImpl.getHeight() != height) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.leftMargin = 0;
                params.topMargin = (mRecorderImpl.getHeight() - height) / 2;
                mRecorderImpl.setLayoutParams(params);
            }

            // Asks for the camera preview one second later through the polling message; the flag
            // set next lets later surface callbacks restart the preview.
            mHandler.sendEmptyMessageDelayed(MSG_CAMERA_SURFACE_CREATE, (long) 1000);
            bFirstIFrameArrived = true;
            if (mPbLiveLoading != null && mPbLiveLoading.getVisibility() == View.VISIBLE) {
                toggleView(mPbLiveLoading, false);
            }
        }

        @Override
        public void onPlayPause() {
            updatePlayState(SuperPlayerDef.PlayerState.PAUSE);
        }

        @Override
        public void onPlayStop() {
            // END shows the replay button for VOD or the spinner otherwise; the watcher stops and
            // any visible spinner is then cleared.
            updatePlayState(SuperPlayerDef.PlayerState.END);
            if (mWatcher != null) {
                mWatcher.stop();
            }
            if (mPbLiveLoading != null && mPbLiveLoading.getVisibility() == View.VISIBLE) {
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
            // 更新时间
            updateVideoProgress(current, duration);
        }

        @Override
        public void onSeek(int position) {
            // Seeking a non-VOD stream stops the watcher.
            if (mSuperPlayer.getPlayerType() != SuperPlayerDef.PlayerType.VOD && mWatcher != null) {
                mWatcher.stop();
            }
        }

        @Override
        public void onPlayerTypeChange(SuperPlayerDef.PlayerType type) {
            updatePlayType(type);
        }

        @Override
        public void onPlayTimeShiftLive(TXLivePlayer player, String playUrl) {
            // Created here if missing, then started on the time-shift stream.
            if (mWatcher == null) {
                mWatcher = new NetWatcher(mContext);
            }
            mWatcher.start(playUrl, player);
        }

        @Override
        public void onError(int code, String msg) {
            // Errors go to the host and clear the spinner; the play state is left unchanged.
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onPlayError();
            }
            if (mPbLiveLoading != null && mPbLiveLoading.getVisibility() == View.VISIBLE) {
                toggleView(mPbLiveLoading, false);
            }
        }

        @Override
        public void onVideoQualityListChange(List<VideoQuality> videoQualityList, VideoQuality defaultVideoQuality) {
        }

        @Override
        public void onVideoImageSpriteAndKeyFrameChanged(PlayImageSpriteInfo imageSpriteInfo, List<PlayKeyFrameDescInfo> keyFrameDescList) {
        }

        @Override
        public void onSwitchStreamStart(boolean isReplay, SuperPlayerDef.PlayerType playerType, VideoQuality videoQuality) {
        }

        @Override
        public void onSwitchStreamEnd(boolean isReplay, SuperPlayerDef.PlayerType playerType, VideoQuality videoQuality) {
        }
    };

    private void toggleLockState() {
        // Flips the lock, shows its icon and restarts the icon's 7-second hide. Locking hides the
        // bars and then re-shows the lock icon, since hide also hides it; unlocking shows the
        // bars.
        mLockScreen = !mLockScreen;
        mIvLock.setVisibility(VISIBLE);
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideLockViewRunnable);
            postDelayed(mHideLockViewRunnable, 7000);
        }
        if (mLockScreen) {
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_lock);
            hide();
            mIvLock.setVisibility(VISIBLE);
        } else {
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_unlock);
            show();
        }
    }

    public void updateVideoProgress(long current, long duration) {
        // Negative inputs clamp to 0. 30 of 120 gives 0.25, which is 25 on a bar of max 100. A
        // zero duration gives a full bar unless progress is also 0. A ratio above 1 returns early
        // and leaves the bar and duration label unchanged.
        mProgress = current < 0 ? 0 : current;
        mDuration = duration < 0 ? 0 : duration;
        mTvCurrent.setText(Utils.formattedTime(mProgress));
        float value;
        if (mDuration > 0) {
            value = (float) mProgress / (float) mDuration;
        } else {
            value = 1;
        }

        if (mProgress == 0) {
            value = 0;
        }
        if (value < 0 || value > 1) return;
        int position = Math.round(value * mSeekBarProgress.getMax());
        // A swipe older than 500 ms counts as finished, so the bar follows playback again even if
        // no release was seen.
        if (mLastScrollTime > 0 && (System.currentTimeMillis() - mLastScrollTime) > 500) {
            mIsChangingSeekBarProgress = false;
        }
        if (!mIsChangingSeekBarProgress) {
            mSeekBarProgress.setProgress(position);
        }
        mTvDuration.setText(Utils.formattedTime(mDuration));
    }

    protected void toggleView(View view, boolean shouldVisible) {
        if (shouldVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public SuperPlayerDef.PlayerState getPlayerState() {
        // Asks the player directly, so it can differ from mCurrentPlayState, which only follows
        // observer events.
        return mSuperPlayer.getPlayerState();
    }

    public SuperPlayerDef.PlayerType getPlayType() {
        // Asks the player directly, so it can differ from mPlayType until onPlayerTypeChange
        // arrives.
        return mSuperPlayer.getPlayerType();
    }

    public void onBack() {
        // In window mode back goes to the host; in full screen it only returns to the window.
        if (mSuperPlayer.getPlayerMode() == SuperPlayerDef.PlayerMode.WINDOW) {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onClickSmallReturnBtn();
            }
        } else {
            switchPlayMode();
        }
    }


    private void updatePlayState(SuperPlayerDef.PlayerState state) {
        // END sets the play icon, shows replay for VOD or the spinner otherwise, and tells the
        // host. PAUSE leaves the spinner as it was.
        switch (state) {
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
            case PAUSE:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_play_normal);
                toggleView(mLayoutReplay, false);
                break;
            default:
                break;
        }
        mCurrentPlayState = state;
    }

    private void updatePlayType(SuperPlayerDef.PlayerType newPlayType) {

        mPlayType = newPlayType;
        // LIVE hides both times and makes the bar invisible while keeping its space; VOD shows all
        // three; LIVE_SHIFT changes nothing.
        if (newPlayType == SuperPlayerDef.PlayerType.LIVE) {
            mTvDuration.setVisibility(GONE);
            mTvCurrent.setVisibility(GONE);
            mSeekBarProgress.setVisibility(INVISIBLE);
        } else if (newPlayType == SuperPlayerDef.PlayerType.VOD) {
            mTvDuration.setVisibility(VISIBLE);
            mTvCurrent.setVisibility(VISIBLE);
            mSeekBarProgress.setVisibility(VISIBLE);
        }
    }

    private void initPlayer() {
        // The player renders into the cloud video view, and the observer is set before any play
        // call so its first events are received.
        mSuperPlayer = new SuperPlayerImpl(mContext, mTXCloudVideoView);
        mSuperPlayer.setObserver(mSuperPlayerObserver);
        if (mWatcher == null) {
            mWatcher = new NetWatcher(mContext);
        }
    }

    public void playWithModel(SuperPlayerModel superPlayerModel) {
        // The spinner shows at once and is cleared by the first frame, stop or error callbacks.
        mSuperPlayer.play(superPlayerModel);
        if (mPbLiveLoading != null) {
            toggleView(mPbLiveLoading, true);
        }
    }

    public void hideControlPanel(long delay) {
        // Reschedules the panel hide after the caller's delay in milliseconds, gated like
        // onSeekBarPointClick.
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideViewRunnable);
            postDelayed(mHideViewRunnable, delay);
        }
    }

    public void onResume() {
        mSuperPlayer.resume();
    }

    public void onPause() {
        mSuperPlayer.pauseVod();
    }

    public void resetPlayer() {
        stopPlay();
    }

    private void stopPlay() {
        // Stops the player and watcher; a running recording is not stopped.
        mSuperPlayer.stop();
        if (mWatcher != null) {
            mWatcher.stop();
        }
    }

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return mSuperPlayer.getPlayerMode();
    }

    private void onSnapshot() {
        mSuperPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp) {
                // A null bitmap means the snapshot failed, shown as a toast.
                if (bmp != null) {
                    showSnapshotWindow(bmp);
                } else {
                    Toast.makeText(mContext, R.string.superplayer_screenshot_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showSnapshotWindow(final Bitmap bmp) {
        final PopupWindow popupWindow = new PopupWindow(mContext);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.superplayer_layout_new_vod_snap, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.superplayer_iv_snap);
        imageView.setImageBitmap(bmp);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        // The popup appears at the top of the parent's window, offset by fixed amounts, and can be
        // closed by touching outside it.
        popupWindow.showAtLocation(mParentView, Gravity.TOP, 1800, 300);

        // 保存图片
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Utils.save2MediaStore(mContext, bmp);
            }
        });

        // 三秒后消失
        postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 3000);
    }

    /**
     * Host contract: the small return button, play end, play errors, the microphone permission
     * request and the cast device search.
     */
    public interface OnSuperPlayerViewCallback {
        void onClickSmallReturnBtn();

        void onPlayEnd();

        void onPlayError();

        void onRequestPerm(String permission);

        void setSearchDevice();
    }

    /**
     * 以弱引用持有播放器视图，用于延时隐藏锁屏按钮
     */
    private static class HideLockViewRunnable implements Runnable {
        /**
         * Weak, so a pending callback does not keep the view reachable; once it is gone, run does
         * nothing.
         */
        private WeakReference<FollowExercisePlayerView> mWefControllerFullScreen;

        public HideLockViewRunnable(FollowExercisePlayerView wefControllerFullScreen) {
            mWefControllerFullScreen = new WeakReference<>(wefControllerFullScreen);
        }

        @Override
        public void run() {
            if (mWefControllerFullScreen != null && mWefControllerFullScreen.get() != null) {
                // Only hides the lock icon; mLockScreen keeps its value.
                mWefControllerFullScreen.get().mIvLock.setVisibility(GONE);
            }
        }
    }

}
