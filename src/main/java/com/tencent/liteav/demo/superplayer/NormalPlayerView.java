/*
 * Hosts a video surface and its control overlay, drives a SuperPlayer through them, and reflects
 * the player's callbacks back into the UI. Touches go through a GestureDetector and a
 * VideoGestureDetector, giving tap-to-toggle controls and swipes for volume, brightness and
 * seeking. Seek-bar and swipe positions become play positions as progress / max × mDuration. The
 * SuperPlayerObserver keeps mCurrentPlayState, mPlayType and mDuration current, and
 * togglePlayState, the seek paths and the views read them. Casting runs through a device list and
 * a TvPlayer panel that call out via OnSuperPlayerViewCallback, and full screen moves mParentView
 * between this view and the activity's content view.
 */
package com.tencent.liteav.demo.superplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerMode;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerType;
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
 * 模块名
 * Module:   NormalPlayerView
 * <p>
 * 常规播放器主界面
 */
public class NormalPlayerView extends RelativeLayout implements View.OnClickListener,
        PointSeekBar.OnSeekBarChangeListener,
        PointSeekBar.OnSeekBarPointClickListener {

    /**
     * Host callback supplied by setPlayerViewCallback; it may be null, so each call site in this
     * class checks it first.
     */
    private OnSuperPlayerViewCallback mPlayerViewCallback;
    private Context                   mContext;
    /**
     * Root of the inflated layout, holding the video surface and all controls; full-screen
     * switching moves this one view between this layout and the activity's content view.
     */
    private RelativeLayout            mParentView;
    private TXCloudVideoView          mTXCloudVideoView;
    private PointSeekBar mSeekBarProgress;
    private VideoProgressLayout       mGestureVideoProgressLayout;
    private VolumeBrightnessProgressLayout mGestureVolumeBrightnessProgressLayout;
    private ProgressBar                    mPbLiveLoading;
    private TextView mTvTitle, mTvTips;
    private TextView mTvCurrent, mTvDuration;
    private ImageView mIvBack, mIvLock, mIvSnapshot, mIvTv;
    private ImageView mLayoutReplay;
    private RelativeLayout mControlRl;
    private LinearLayout   mDeviceLl;
    private DeviceListView mDeviceListView;
    private RelativeLayout mPlayerTopRl;
    private TvPlayer       mTvPlayer;
    /**
     * Whether the top and bottom bars are shown; toggle reads it to choose between hide and show,
     * and it starts true.
     */
    private boolean     isShowing       = true;
    /**
     * True while the cast panel is active; onBack checks it first so back leaves cast mode before
     * anything else.
     */
    private boolean     enterTvModel    = false;
    /**
     * Time of the last swipe-seek callback, in milliseconds; updateVideoProgress uses it to
     * release the seek-bar hold 500 ms after the swipe stops.
     */
    private long        mLastScrollTime = 0;
    private NetWatcher mWatcher;
    /**
     * Last reported position and duration, in the units onPlayProgress delivers;
     * updateVideoProgress clamps both to at least 0, and seek conversions multiply mDuration by a
     * 0..1 fraction.
     */
    private long       mProgress;
    private long mDuration;
    /**
     * When true, scrolls and taps only reveal the lock icon, and swipe seeking on ACTION_UP is
     * skipped.
     */
    private boolean     mLockScreen;
    private GestureDetector      mGestureDetector;
    private HideLockViewRunnable mHideLockViewRunnable;
    /**
     * While true, updateVideoProgress leaves the seek bar alone so player progress does not
     * overwrite a drag in progress; ACTION_UP clears it, as does a progress update arriving more
     * than 500 ms after the last swipe.
     */
    private boolean              mIsChangingSeekBarProgress;
    private SuperPlayer mSuperPlayer;
    /**
     * Height captured just before entering full screen and restored on leaving; while it is 0 the
     * layout height is left unchanged on exit.
     */
    private int         mHeightInWindowMode;
    // 视频图像手势
    private VideoGestureDetector mVideoGestureDetector;

    // controll component
    private ImageView mIvPause;
    private RelativeLayout mPlayerBottomRl;
    private ImageView mIvScreenFull;

    //截屏时使用的视频旋转角度
    private int     mRotation;

    //播放器状态

    private SuperPlayerDef.PlayerType  mPlayType;
    /**
     * UI-side copy of the play state, written by updatePlayState and forced by enterTvMode and
     * exitTvMode; from the starting INIT value togglePlayState only calls show().
     */
    private SuperPlayerDef.PlayerState mCurrentPlayState         = SuperPlayerDef.PlayerState.INIT;

    public NormalPlayerView(Context context) {
        super(context);
        initialize(context);
    }

    public NormalPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NormalPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The order matters: initView must create mTXCloudVideoView before initPlayer hands it to
     * SuperPlayerImpl. Field initializers such as mSuperPlayerObserver have already run after
     * super(), so the observer exists when it is registered.
     */
    private void initialize(Context context) {
        mContext = context;
        initView();
        initGestureDetector();
        initPlayer();
    }

    /**
     * Read only when entering full screen, to decide whether the cast button appears; a change
     * made while already in full screen shows on the next switch.
     */
    private boolean bScreetProjectionEnable = true;
    public void setScreenProjectionEnable(boolean enable) {
        bScreetProjectionEnable = enable;
    }

    /**
     * Builds the two detectors. GestureDetector handles taps and passes scrolls on to
     * VideoGestureDetector, whose listener updates the overlay layouts and the seek bar.
     */
    private void initGestureDetector() {
        mHideLockViewRunnable = new HideLockViewRunnable(this);

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap shows or hides the control bars; while locked it only reveals the
                // lock icon briefly.
                NormalPlayerView.this.toggle();
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                //如果现在监听状态是锁定，那么就不进行屏幕相关的动作（轻锁屏）
                if (mLockScreen) {
                    // Returning false while locked keeps every swipe away from
                    // VideoGestureDetector, so volume, brightness and seek stay untouched.
                    return false;
                }
                // Without both the start and the current event there is no swipe to measure, so
                // the scroll is dropped.
                if (e1 == null || e2 == null) {
                    return false;
                }

                if (mVideoGestureDetector != null && mGestureVolumeBrightnessProgressLayout != null) {
                    // The detector receives the volume/brightness layout's height together with
                    // both events and the scroll distances, and reports through the listener set
                    // below.
                    mVideoGestureDetector.check(mGestureVolumeBrightnessProgressLayout.getHeight(), e1, e2, distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                //如果现在监听状态是锁定，那么就不进行屏幕相关的动作（轻锁屏）
                if (mLockScreen) {
                    return true;
                }
                if (mVideoGestureDetector != null) {
                    // Each new touch rebases the detector on the view width and the seek bar's
                    // current progress, so a seek swipe starts from where playback stands.
                    mVideoGestureDetector.reset(NormalPlayerView.this.getWidth(), mSeekBarProgress.getProgress());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }
        });
        // With long press disabled, a finger held still before dragging still produces scroll
        // callbacks instead of ending in a long press.
        mGestureDetector.setIsLongpressEnabled(false);


        mVideoGestureDetector = new VideoGestureDetector(getContext());
        mVideoGestureDetector.setVideoGestureListener(new VideoGestureDetector.VideoGestureListener() {

            @Override
            public void onBrightnessGesture(float newBrightness) {
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    // The brightness value is scaled by 100 for the progress view, so 0.35 is
                    // shown as 35.
                    mGestureVolumeBrightnessProgressLayout.setProgress((int) (newBrightness * 100));
                    mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.superplayer_ic_light_max);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onVolumeGesture(float volumeProgress) {
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.superplayer_ic_volume_max);
                    mGestureVolumeBrightnessProgressLayout.setProgress((int) volumeProgress);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onSeekGesture(int progress) {
                // Marks a drag in progress and stamps the time, so player progress updates leave
                // the bar alone until 500 ms pass without a swipe.
                mIsChangingSeekBarProgress = true;
                mLastScrollTime = System.currentTimeMillis();

                if (mGestureVideoProgressLayout != null) {
                    // Clamps to 0..max before converting. With max 100 and mDuration 600, a
                    // progress of 120 becomes 100 (position 600), and 25 gives percent 0.25 and
                    // position 150.
                    if (progress > mSeekBarProgress.getMax()) {
                        progress = mSeekBarProgress.getMax();
                    }
                    if (progress < 0) {
                        progress = 0;
                    }
                    mGestureVideoProgressLayout.setProgress(progress);
                    mGestureVideoProgressLayout.show();

                    float percent = (float) progress / mSeekBarProgress.getMax();
                    float newPosition = mDuration * percent;
                    // Live and time-shift streams get no time text, since mDuration has no fixed
                    // end for them.
                    if (mPlayType != PlayerType.LIVE && mPlayType != PlayerType.LIVE_SHIFT) {
                        mGestureVideoProgressLayout.setTimeText(Utils.formattedTime((long) newPosition) + " / " +
                                Utils.formattedTime(mDuration));
                    }
                }
                // Only the bar moves during the swipe; the actual seek happens once, on ACTION_UP
                // in onTouchEvent.
                if (mSeekBarProgress != null) {
                    mSeekBarProgress.setProgress(progress);
                }
            }
        });
    }

    // 初始化控件
    private void initView() {
        // Inflates into this view; every id looked up below must exist in normal_player_view.
        LayoutInflater.from(mContext).inflate(R.layout.normal_player_view, this);
        mParentView = (RelativeLayout) findViewById(R.id.parent);
        mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.superplayer_cloud_video_view);

        mPlayerTopRl = (RelativeLayout) findViewById(R.id.superplayer_rl_top);
        mPlayerBottomRl = (RelativeLayout) findViewById(R.id.superplayer_ll_bottom);
        mControlRl = (RelativeLayout) findViewById(R.id.rl_control);
        // The control bar stays invisible until playWithModel shows it, and showPlayErrorUi hides
        // it again.
        mControlRl.setVisibility(View.INVISIBLE);
        mIvBack = (ImageView) findViewById(R.id.superplayer_iv_back);
        mIvBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.superplayer_tv_title);
        mIvPause = (ImageView) findViewById(R.id.superplayer_iv_pause);
        mIvPause.setOnClickListener(this);
        mTvCurrent = (TextView) findViewById(R.id.superplayer_tv_current);
        mTvDuration = (TextView) findViewById(R.id.superplayer_tv_duration);
        mLayoutReplay = (ImageView) findViewById(R.id.superplayer_iv_replay);
        mLayoutReplay.setOnClickListener(this);
        mTvTips = (TextView) findViewById(R.id.tv_tips);

        mIvTv = (ImageView) findViewById(R.id.superplayer_iv_tv);
        mIvTv.setOnClickListener(this);
        // 截屏按钮
        mIvSnapshot = (ImageView) findViewById(R.id.superplayer_iv_snapshot);
        mIvSnapshot.setOnClickListener(this);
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
        // Tapping the empty area around the device list closes it and cancels the host's search.
        findViewById(R.id.empty_view).setOnClickListener(this);
        mDeviceListView = (DeviceListView) findViewById(R.id.view_devices);
        // Choosing a device closes the list. Only a device carrying a non-null getDevice() enters
        // TV mode; its friendly name may still be null when passed to setLauncherUI.
        mDeviceListView.setCallback(new DeviceListView.SelectDeviceCallback() {
            @Override
            public void selectDevice(ClingDevice clingDevice) {
                mDeviceLl.setVisibility(GONE);
                if (clingDevice != null) {
                    if (clingDevice.getDevice() != null) {
                        String model = null;
                        DeviceDetails details = clingDevice.getDevice().getDetails();
                        if (details != null) {
                            model = details.getFriendlyName();
                        }
                        enterTvMode(model);

                        if (mPlayerViewCallback != null) {
                            mPlayerViewCallback.setPlayDevice(clingDevice);
                        }
                    }

                }
            }

            @Override
            public void retrySearchDevice() {

            }
        });

        // Forwards cast-panel buttons to the host callback; both exit and back-to-local return to
        // local playback through exitTvMode.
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
                // Reopens the device list in its searching state and asks the host to search
                // again.
                mDeviceLl.setVisibility(View.VISIBLE);
                mDeviceListView.setSearchUI();
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.setSearchDevice();
                }
            }

            @Override
            public void backLocalFrame() {
                exitTvMode();
            }

            @Override
            public void changeVolume(boolean add) {
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.setChangeVolume(add);
                }
            }
        });
    }

    /**
     * Every touch passes through the GestureDetector first. On ACTION_UP after a seek swipe, the
     * swipe's progress is clamped and applied. Returning true keeps this view receiving the rest
     * of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        //如果现在监听状态是锁定，那么就不进行屏幕相关的动作
        if (!mLockScreen) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mVideoGestureDetector != null && mVideoGestureDetector.isVideoProgressModel()) {
                    int newProgress = mVideoGestureDetector.getVideoProgress();
                    // Clamps to 0..max. With max 100, mDuration 300 and newProgress 40, percent is
                    // 0.4 and VOD seeks to 120; other play types only move the bar.
                    if (newProgress > mSeekBarProgress.getMax()) {
                        newProgress = mSeekBarProgress.getMax();
                    }
                    if (newProgress < 0) {
                        newProgress = 0;
                    }

                    mSeekBarProgress.setProgress(newProgress);
                    float percent = 1.0f * newProgress / mSeekBarProgress.getMax();
                    if (mPlayType == PlayerType.VOD) {
                        int newPosition = (int) (percent * mDuration);
                        mSuperPlayer.seek(newPosition);
                    }
                }

            }
        }
        // ACTION_DOWN cancels a pending auto-hide; ACTION_UP schedules hiding after 7 seconds and
        // releases the seek-bar hold.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mHideViewRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            postDelayed(mHideViewRunnable, 7 * 1000);
            mIsChangingSeekBarProgress = false;
        }
        return true;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.superplayer_iv_back) {
            onBack();
        } else if (id == R.id.superplayer_iv_pause) {
            togglePlayState();
        } else if (id == R.id.superplayer_iv_lock) {
            toggleLockState();
        } else if (id == R.id.superplayer_iv_snapshot) {
            onSnapshot();
        } else if (id == R.id.superplayer_iv_full_screen) {
            switchPlayMode();
        } else if (id == R.id.superplayer_iv_tv) {
            // 展示搜索界面
            mDeviceLl.setVisibility(VISIBLE);
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.setSearchDevice();
            }
        } else if (id == R.id.empty_view) {
            // 隐藏搜索界面
            mDeviceLl.setVisibility(GONE);
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.setCancelSearchDevice();
            }
        } else if (id == R.id.superplayer_iv_replay) {
            // The replay button restarts from the beginning through the player.
            mSuperPlayer.reStart();
        }
    }

    // 横竖屏切换
    private void switchPlayMode() {
        // fullScreen is called with the opposite of the current mode, and the branch below still
        // sees the old mode, because the player's mode changes only at the end of each branch.
        fullScreen(mSuperPlayer.getPlayerMode() != SuperPlayerDef.PlayerMode.FULLSCREEN);
        if (mSuperPlayer.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            mIvTv.setVisibility(View.GONE);
            // Leaving full screen: the action bar returns and mParentView moves from the content
            // view back into this layout.
            NiceUtil.showActionBar(mContext);
            // 全屏 -> 小屏
            ViewGroup contentView = (ViewGroup) NiceUtil.scanForActivity(mContext).findViewById(android.R.id.content);
            // 从 ContentView 移除 mParentView
            contentView.removeView(mParentView);
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A view can have only one parent, so mParentView is removed from the content view
            // before being added back here.
            removeAllViews();
            // 添加回当前 View
            addView(mParentView, params);

            rotateScreenOrientation(SuperPlayerDef.Orientation.PORTRAIT);
            //全屏之前记录一下高度，退出全屏的时候设置回来
            if (mHeightInWindowMode > 0) {
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                layoutParams.height = mHeightInWindowMode;
                this.setLayoutParams(layoutParams);
            }
            mSuperPlayer.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
        } else {
            // 小屏 -> 全屏
            mHeightInWindowMode = this.getHeight();

            hide();
            // The cast button shows only in full screen, and only while screen projection is
            // enabled.
            if (bScreetProjectionEnable) {
                mIvTv.setVisibility(View.VISIBLE);
            } else {
                mIvTv.setVisibility(View.GONE);
            }
            NiceUtil.hideActionBar(mContext);

            ViewGroup contentView = (ViewGroup) NiceUtil.scanForActivity(mContext).findViewById(android.R.id.content);
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 1. 移除当前 View 的子控件
            removeAllViews();
            // 2. 添加到 contentView
            contentView.addView(mParentView, params);
            //在全屏模式下将高度设置为 MATCH_PARENT
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.height = LayoutParams.MATCH_PARENT;
            this.setLayoutParams(layoutParams);
            // Raised above siblings so the full-screen player is drawn over the rest of the
            // content.
            this.bringToFront();
            rotateScreenOrientation(SuperPlayerDef.Orientation.LANDSCAPE);
            mSuperPlayer.switchPlayMode(SuperPlayerDef.PlayerMode.FULLSCREEN);
        }
    }


    /**
     * mContext must be an Activity here, or the cast throws ClassCastException.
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
     * 切换系统 UI 的全屏显示
     *
     * @param fullScreen true:全屏 false:非全屏
     */
    private void fullScreen(boolean fullScreen) {
        // Does nothing for a non-Activity context. API 12–18 hides the navigation and status bars;
        // API 19 and later adds IMMERSIVE_STICKY, so the bars reappear only briefly after an edge
        // swipe; API 11 and below is left unchanged.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (fullScreen) {
                View decorView = activity.getWindow().getDecorView();
                if (null == decorView) return;
                if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            } else {
                View decorView = activity.getWindow().getDecorView();
                if (null == decorView) return;
                if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
                    // View.VISIBLE is 0, so this clears every system UI flag and the bars return.
                    decorView.setSystemUiVisibility(View.VISIBLE);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    decorView.setSystemUiVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 设置SuperPlayerView的回调
     *
     * @param mPlayerViewCallback 回调接口
     */
    public void setPlayerViewCallback(OnSuperPlayerViewCallback mPlayerViewCallback) {
        this.mPlayerViewCallback = mPlayerViewCallback;
    }

    @Override
    public void onProgressChanged(PointSeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the preview layout; programmatic setProgress calls arrive with
        // fromUser false and are ignored. Time text is set for VOD only.
        if (mGestureVideoProgressLayout != null && fromUser) {
            mGestureVideoProgressLayout.show();
            float percent = (float) progress / seekBar.getMax();
            float newPosition = mDuration * percent;
            if (mPlayType == PlayerType.VOD) {
                mGestureVideoProgressLayout.setTimeText(Utils.formattedTime((long) newPosition) + " / " +
                        Utils.formattedTime(mDuration));
            }
            mGestureVideoProgressLayout.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(PointSeekBar seekBar) {
        // Auto-hide is suspended for as long as the user is dragging the bar.
        removeCallbacks(mHideViewRunnable);
    }

    @Override
    public void onStopTrackingTouch(PointSeekBar seekBar) {
        // For VOD, the released position is converted and seeked: with max 100, progress 50 and
        // mDuration 200, it seeks to 100. An ended player is then restarted and a paused one
        // resumed. A null or live type does no seek. The 7-second auto-hide is scheduled again in
        // every case.
        int progress = seekBar.getProgress();

        int max = seekBar.getMax();

        if (mPlayType != null) switch (mPlayType) {
            case VOD:
                if (progress >= 0 && progress <= max) {
                    float percent = (float) progress / (float) max;
                    int newPosition = (int) (mDuration * percent);
                    mSuperPlayer.seek(newPosition);
                    if (mSuperPlayer.getPlayerState() == PlayerState.END) {
                        mSuperPlayer.reStart();
                    } else if (mSuperPlayer.getPlayerState() == PlayerState.PAUSE){
                        mSuperPlayer.resume();
                    }

                }
                break;
            case LIVE:
            case LIVE_SHIFT:
                break;
            default:
                break;
        }
        postDelayed(mHideViewRunnable, 7 * 1000);
    }

    @Override
    public void onSeekBarPointClick(View view, int pos) {
        // A tap on a seek-bar point restarts the 7-second auto-hide timer.
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideViewRunnable);
            postDelayed(mHideViewRunnable, 7 * 1000);
        }
    }

    private void togglePlayState() {
        // Chooses from the UI copy mCurrentPlayState, but inside the PAUSE/END branch acts on the
        // player's real state: restart if ended, resume if paused, otherwise nothing. PLAYING or
        // LOADING pauses, and for non-VOD streams also stops the network watcher. INIT does
        // nothing, and show() runs in every case.
        switch (mCurrentPlayState) {
            case PAUSE:
            case END:
                if (mSuperPlayer.getPlayerState() == PlayerState.END) {
                    mSuperPlayer.reStart();
                } else if (mSuperPlayer.getPlayerState() == PlayerState.PAUSE) {
                    mSuperPlayer.resume();
                }
                break;
            case PLAYING:
            case LOADING:
                mSuperPlayer.pause();
                if (mSuperPlayer.getPlayerType() != PlayerType.VOD && mWatcher != null) {
                    mWatcher.stop();
                }
                break;
            default:
                break;
        }
        show();
    }

    // 触摸屏幕切换
    private void toggle() {
        // While locked, a tap only shows the lock icon and schedules it to hide after 7 seconds.
        if (!mLockScreen) {
            if (isShowing) {
                hide();
            } else {
                // Showing from a tap starts the 7-second auto-hide; show() alone does not schedule
                // it.
                show();
                if (mHideViewRunnable != null) {
                    removeCallbacks(mHideViewRunnable);
                    postDelayed(mHideViewRunnable, 7 * 1000);
                }
            }
        } else {
            mIvLock.setVisibility(View.VISIBLE);
            if (mHideLockViewRunnable != null) {
                removeCallbacks(mHideLockViewRunnable);
                postDelayed(mHideLockViewRunnable, 7 * 1000);
            }
        }
    }

    public void show() {
        isShowing = true;
        mPlayerTopRl.setVisibility(VISIBLE);
        mPlayerBottomRl.setVisibility(VISIBLE);
        if (mHideLockViewRunnable != null) {
            // Cancels a pending lock-icon hide so the icon stays visible along with the bars.
            removeCallbacks(mHideLockViewRunnable);
        }
        mIvLock.setVisibility(View.VISIBLE);
    }

    public void hide() {
        isShowing = false;
        mPlayerTopRl.setVisibility(GONE);
        mPlayerBottomRl.setVisibility(GONE);
        mIvLock.setVisibility(View.GONE);
    }

    private void toggleLockState() {
        // After any toggle the lock icon stays visible for 7 seconds. Locking hides the bars
        // through hide(), which also hides the icon, so the icon is made visible again afterwards.
        mLockScreen = !mLockScreen;
        mIvLock.setVisibility(View.VISIBLE);
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideLockViewRunnable);
            postDelayed(mHideLockViewRunnable, 7 * 1000);
        }
        // 锁屏时，其他控件隐藏
        if (mLockScreen) {
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_lock);
            hide();
            mIvLock.setVisibility(View.VISIBLE);
        } else {
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_unlock);
            show();
        }
    }

    public void updateVideoProgress(long currentPosition, long duration) {
        // Negative inputs are clamped to 0. With position 30, duration 120 and max 100, percent is
        // 0.25 and the bar moves to 25. Duration 0 with a positive position gives percent 1 (a
        // full bar), and position 0 always gives 0.
        mProgress = currentPosition < 0 ? 0 : currentPosition;
        mDuration = duration < 0 ? 0 : duration;
        mTvCurrent.setText(Utils.formattedTime(mProgress));

        float percent = 1.0f;
        if (mDuration > 0) {
            percent = (float) mProgress / mDuration;
        }
        if (mProgress == 0) {
            percent = 0;
        }

        // A position past the duration gives percent above 1; the method then returns with only
        // the current-time text updated, leaving the bar, the duration text and the callback
        // untouched.
        if (percent < 0 || percent > 1) {
            return;
        }
        int position = Math.round(mSeekBarProgress.getMax() * percent);
        // Releases the hold 500 ms after the last swipe, even if no ACTION_UP cleared it.
        if (mLastScrollTime > 0 && (System.currentTimeMillis() - mLastScrollTime > 500)) {
            mIsChangingSeekBarProgress = false;
        }
        if (!mIsChangingSeekBarProgress) {
            mSeekBarProgress.setProgress(position);
        }
        mTvDuration.setText(Utils.formattedTime(mDuration));


        if (mPlayerViewCallback != null) {
            // The host receives the position rebuilt from the clamped values, mDuration × percent,
            // truncated to int: 120 × 0.25 reports 30.
            mPlayerViewCallback.onCurPosition((int) (mDuration * percent));
        }
    }

    protected void toggleView(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPlayerBackground(Drawable drawable) {
        mTXCloudVideoView.setBackground(drawable);
    }

    public void setPlayerBackgroundColor(int color) {
        mTXCloudVideoView.setBackgroundColor(color);
    }

    /**
     * Hides the bars after the 7-second delays posted by touch, seek-bar and toggle handlers; it
     * is removed again on ACTION_DOWN and when dragging starts.
     */
    protected Runnable mHideViewRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Hides only the lock icon. As a static class it has no implicit reference to the view and
     * holds it weakly, doing nothing once the view has been collected.
     */
    private static class HideLockViewRunnable implements Runnable {
        private WeakReference<NormalPlayerView> mWefControllerFullScreen;

        public HideLockViewRunnable(NormalPlayerView view) {
            this.mWefControllerFullScreen = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (mWefControllerFullScreen != null && mWefControllerFullScreen.get() != null) {
                mWefControllerFullScreen.get().mIvLock.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Implemented by the host to receive playback events, snapshot paths and position updates, and
     * to carry out cast-device requests.
     */
    public interface OnSuperPlayerViewCallback {

        void onStartPlaying();

        void onPlayEnd();

        void onPlayError();

        void onCapPicture(String path);

        void onRequestPerm(String permission);

        void onCurPosition(int currentPosition);

        void onPlayModeChanged();

        void onClickSmallReturnBtn();

        void setSearchDevice();

        void setCancelSearchDevice();

        void setPlayDevice(ClingDevice clingDevice);

        void setResumeDevice();

        void setPauseDevice();

        void setStopDevice();

        void setChangeVolume(boolean add);

        void onFirstIFrameArrived();
    }


    /**
     * Receives player events and keeps the UI and state fields in step; created at field
     * initialization and registered in initPlayer.
     */
    private SuperPlayerObserver mSuperPlayerObserver = new SuperPlayerObserver() {
        public void onPlayBegin(String videoName) {
            // Playback start sets the PLAYING state, shows the title (empty when the name is null)
            // and takes the network watcher out of its loading state.
            updatePlayState(PlayerState.PLAYING);
            mTvTitle.setText(videoName == null ? "" : videoName);
            if (mWatcher != null) {
                mWatcher.exitLoading();
            }
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onStartPlaying();
            }
        }

        @Override
        public void onFirstIFrameArrived() {
            super.onFirstIFrameArrived();
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onFirstIFrameArrived();
            }

            //当第一个I帧到来时，去掉loading
            if (mPbLiveLoading != null && mPbLiveLoading.getVisibility() == VISIBLE) {
                toggleView(mPbLiveLoading, false);
            }
        }

        @Override
        public void onPlayModeChanged() {
            super.onPlayModeChanged();
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onPlayModeChanged();
            }
        }

        public void onPlayPause() {
            updatePlayState(PlayerState.PAUSE);
        }

        public void onPlayStop() {
            // A stop marks END, which shows replay for VOD or the spinner for other types, then
            // stops the watcher and hides the spinner if it is showing.
            updatePlayState(PlayerState.END);
            if (mWatcher != null) {
                mWatcher.stop();
            }
            // 隐藏加载进度条
            if (mPbLiveLoading != null && mPbLiveLoading.getVisibility() == VISIBLE) {
                toggleView(mPbLiveLoading, false);
            }
        }

        public void onPlayLoading() {
            // LOADING shows the spinner and tells the watcher that buffering has started.
            updatePlayState(PlayerState.LOADING);
            if (mWatcher != null) {
                mWatcher.enterLoading();
            }
        }

        public void onPlayProgress(long current, long duration) {
            updateVideoProgress(current, duration);
        }

        @Override
        public void onSeek(int position) {
            // A seek on a non-VOD stream stops the network watcher.
            if (mSuperPlayer.getPlayerType() != PlayerType.VOD && mWatcher != null) {
                mWatcher.stop();
            }
        }

        @Override
        public void onVideoQualityListChange(List<VideoQuality> videoQualityList, VideoQuality currentQuality) {
        }

        @Override
        public void onVideoImageSpriteAndKeyFrameChanged(PlayImageSpriteInfo imageSpriteInfo, List<PlayKeyFrameDescInfo> keyFrameDescInfoList) {
        }

        @Override
        public void onSwitchStreamStart(boolean success, PlayerType playerType, VideoQuality currentQuality) {
        }

        @Override
        public void onSwitchStreamEnd(boolean success, PlayerType playerType, VideoQuality currentQuality) {
        }

        @Override
        public void onPlayerTypeChange(PlayerType playerType) {
            // Stores the new type and adjusts the progress widgets for it.
            updatePlayType(playerType);
        }

        @Override
        public void onPlayTimeShiftLive(TXLivePlayer player, String url) {
            // The watcher is created lazily if missing, then started on the time-shift stream's
            // url and player.
            if (mWatcher == null) {
                mWatcher = new NetWatcher(mContext);
            }
            mWatcher.start(url, player);
        }

        @Override
        public void onError(int errCode, String msg) {
            // Errors reach the host as onPlayError and hide the loading spinner if it is showing.
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onPlayError();
            }
            if (mPbLiveLoading != null && mPbLiveLoading.getVisibility() == VISIBLE) {
                toggleView(mPbLiveLoading, false);
            }
        }
    };


    private void enterTvMode(String model) {
        // Setting LOADING before togglePlayState forces the PLAYING/LOADING branch, so local
        // playback pauses whatever its real state is; the bottom bar is hidden while casting.
        enterTvModel = true;

        mTvPlayer.setVisibility(VISIBLE);
        mTvPlayer.setLauncherUI(model);
        // 将当前播放状态修改为loading
        mCurrentPlayState = PlayerState.LOADING;
        togglePlayState();

        mPlayerBottomRl.setVisibility(GONE);
    }

    private void exitTvMode() {
        // Setting PAUSE forces the resume branch of togglePlayState, which acts only if the player
        // is really paused or ended; the host is then told to cancel the search and stop the cast
        // device.
        enterTvModel = false;
        mTvPlayer.setVisibility(GONE);
        // 继续播本地的画面
        mCurrentPlayState = PlayerState.PAUSE;
        togglePlayState();

        if (mPlayerViewCallback != null) {
            mPlayerViewCallback.setCancelSearchDevice();
        }
        if (mPlayerViewCallback != null) {
            mPlayerViewCallback.setStopDevice();
        }
    }


    /**
     * These setters forward cast status from the host to the TvPlayer panel, and setDeviceList
     * fills the device list.
     */
    public void setConnectUI() {
        mTvPlayer.setConnectUI();
    }

    public void setPlayingUI() {
        mTvPlayer.setPlayingUI();
    }

    public void setPauseUI() {
        mTvPlayer.setPauseUI();
    }

    public void setErrorUI() {
        mTvPlayer.setErrorUI();
    }

    public void setDeviceList(List<ClingDevice> deviceList) {
        mDeviceListView.setData(deviceList);
    }

    // 外部获取播放器状态
    public PlayerState getPlayerState() {
        return this.mSuperPlayer.getPlayerState();
    }

    // 外部获取播放器类型
    public PlayerType getPlayType() {
        return this.mSuperPlayer.getPlayerType();
    }


    public void onBack() {
        // Back is handled in priority order: leave cast mode, else let the host handle it in
        // window mode, else leave full screen.
        if (enterTvModel) {
            // 投屏模式下，点击返回键，直接退出投屏
            exitTvMode();
        } else if (mSuperPlayer.getPlayerMode() == PlayerMode.WINDOW) {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onClickSmallReturnBtn();
            }
        } else {
            switchPlayMode();
        }
    }


    private void updatePlayState(PlayerState playState) {
        // The button shows the play icon for PAUSE and END and the pause icon for PLAYING and
        // LOADING. END for VOD shows replay, otherwise the spinner, and notifies the host. The
        // state field is written last, after the views change.
        switch (playState) {
            case PAUSE:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_play_normal);
                toggleView(mLayoutReplay, false);
                break;
            case END:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_play_normal);
                if (mPlayType == PlayerType.VOD) {
                    toggleView(mLayoutReplay, true);
                } else {
                    toggleView(mPbLiveLoading, true);
                }
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.onPlayEnd();
                }
                break;
            case PLAYING:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_pause_normal);
                toggleView(mPbLiveLoading, false);
                toggleView(mLayoutReplay, false);
                break;
            case LOADING:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_pause_normal);
                toggleView(mPbLiveLoading, true);
                toggleView(mLayoutReplay, false);
                break;
            default:
                break;
        }
        mCurrentPlayState = playState;
    }

    private void updatePlayType(PlayerType playType) {
        // Only VOD and LIVE change widget visibility; LIVE_SHIFT and other types keep the current
        // state. INVISIBLE keeps the seek bar's layout space while hiding it.
        mPlayType = playType;
        switch (mPlayType) {
            case VOD:
                mTvDuration.setVisibility(View.VISIBLE);
                mTvCurrent.setVisibility(View.VISIBLE);
                mSeekBarProgress.setVisibility(View.VISIBLE);
                break;
            case LIVE:
                mTvDuration.setVisibility(GONE);
                mTvCurrent.setVisibility(GONE);
                mSeekBarProgress.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
    }

    private void initPlayer() {
        // The player renders into mTXCloudVideoView and reports through mSuperPlayerObserver; a
        // NetWatcher is created up front if none exists yet.
        mSuperPlayer = new SuperPlayerImpl(mContext, mTXCloudVideoView);
        mSuperPlayer.setObserver(mSuperPlayerObserver);
        if (mWatcher == null) {
            mWatcher = new NetWatcher(mContext);
        }
    }

    public void setAutoRotation(boolean enable) {
        bAutoRotation = enable;
    }
    private boolean bAutoRotation = false;
    public void detectAndSetRotation(String url) {
        // Reads the rotation metadata from url on the calling thread. The render rotation is reset
        // to 0 first so a previous video's value does not carry over. 90 renders at 270, 180 at
        // 180 and 270 at 90, while mRotation keeps the raw angle for snapshots; any other or
        // missing value leaves 0. Exceptions from setDataSource propagate, but the retriever is
        // still released.
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(url);
            String rotation = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            ((SuperPlayerImpl) mSuperPlayer).setRenderRotation(0);
            mRotation = 0;
            if (rotation != null ) {
                if (rotation.equals("90")) {
                    mRotation = 90;
                    ((SuperPlayerImpl) mSuperPlayer).setRenderRotation(270);
                }
                else if (rotation.equals("180")) {
                    mRotation = 180;
                    ((SuperPlayerImpl) mSuperPlayer).setRenderRotation(180);
                }
                else if (rotation.equals("270")) {
                    mRotation = 270;
                    ((SuperPlayerImpl) mSuperPlayer).setRenderRotation(90);
                }
            }
        } finally {
            try {
                m.release();
            } catch (Exception ignored) {
            }
        }
    }
    public void playWithModel(SuperPlayerModel model) {
        // Hides tips and reveals the control bar before starting play, then shows the bars and the
        // loading spinner until the first I-frame, a stop or an error hides it.
        mTvTips.setVisibility(GONE);
        // 显示控制栏
        mControlRl.setVisibility(VISIBLE);

        mSuperPlayer.play(model);
        show();
        if (mPbLiveLoading != null) {
            toggleView(mPbLiveLoading, true);
        }
    }

    /**
     * Lifecycle hooks for the host: onPause calls pauseVod, while the public pause() calls the
     * general pause.
     */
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
        // Stops the player and the watcher; mRotation returns to 0 so later snapshots are not
        // rotated.
        mSuperPlayer.stop();
        if (mWatcher != null) {
            mWatcher.stop();
        }
        mRotation = 0;
    }

    public PlayerMode getPlayerMode() {
        return mSuperPlayer.getPlayerMode();
    }

    public void onSnapshot() {
        mSuperPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                // A non-zero mRotation rotates the frame by that angle with filtering; otherwise
                // the original bitmap is shown. A null bitmap shows a failure toast.
                Bitmap rotateMap = null;
                if (mRotation != 0 && bitmap != null) {
                    Matrix m = new Matrix();
                    m.postRotate(mRotation);

                    rotateMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }
                if (rotateMap != null) {
                    NormalPlayerView.this.showSnapshotWindow(rotateMap);
                } else if (bitmap != null) {
                    NormalPlayerView.this.showSnapshotWindow(bitmap);
                } else {
                    Toast.makeText(mContext, R.string.superplayer_screenshot_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void showSnapshotWindow(final Bitmap bmp) {
        // Shows the snapshot in a popup that is dismissed after 3 seconds. Saving to the
        // MediaStore runs on an AsyncTask executor, so onCapPicture is called off the main thread
        // with the path returned by save2MediaStore.
        PopupWindow popupWindow = new PopupWindow(mContext);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.superplayer_layout_new_vod_snap, null);
        ImageView ivCover = (ImageView) view.findViewById(R.id.superplayer_iv_snap);
        ivCover.setImageBitmap(bmp);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(mParentView, Gravity.TOP, 1800, 300);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String url = Utils.save2MediaStore(mContext, bmp);
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.onCapPicture(url);
                }
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 3000);
    }

    public void showTips(String msg) {
        mTvTips.setText(msg);
        mTvTips.setVisibility(VISIBLE);
    }

    public void showPlayErrorUi(String msg) {
        // Unlike showTips, this also hides the control bar, which stays hidden until playWithModel
        // runs again.
        mTvTips.setText(msg);
        mTvTips.setVisibility(VISIBLE);
        mControlRl.setVisibility(INVISIBLE);
    }

    public void hideTips() {
        if (mTvTips.getVisibility() == VISIBLE) {
            mTvTips.setVisibility(GONE);
        }
    }

    public void seek(int seekTime) {
        // Seeks only for VOD; live types ignore the call.
        if (mPlayType == PlayerType.VOD) {
            mSuperPlayer.seek(seekTime);
        }
    }

    public void pause() {
        mSuperPlayer.pause();
    }

    public void resume() {
        mSuperPlayer.resume();
    }
}
