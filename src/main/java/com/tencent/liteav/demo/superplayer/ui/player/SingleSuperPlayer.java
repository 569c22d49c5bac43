/*
 * Builds the full-screen control overlay for one player: it inflates the layout, wires its buttons
 * and a PointSeekBar to itself, and turns taps, double taps and scrolls into play/pause,
 * show/hide, brightness, volume and seek actions. Playback is driven through mControllerCallback,
 * while casting to a Cling device goes through mTvCallback and the embedded TvPlayer overlay. The
 * owner reports state back through updatePlayState, updateVideoProgress and updatePlayType. The
 * mCurrentPlayState, mPlayType, mDuration and mLivePushDuration values stored there are what later
 * taps and drags read. After each interaction a hide runnable is re-armed for 7000 ms, and lock
 * mode blocks most gestures and leaves only the lock icon.
 */
package com.tencent.liteav.demo.superplayer.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerMode;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerType;
import com.tencent.liteav.demo.superplayer.model.entity.PlayImageSpriteInfo;
import com.tencent.liteav.demo.superplayer.model.entity.PlayKeyFrameDescInfo;
import com.tencent.liteav.demo.superplayer.model.entity.VideoQuality;
import com.tencent.liteav.demo.superplayer.model.utils.VideoGestureDetector;
import com.tencent.liteav.demo.superplayer.ui.view.DeviceListView;
import com.tencent.liteav.demo.superplayer.ui.view.PointSeekBar;
import com.tencent.liteav.demo.superplayer.ui.view.VideoProgressLayout;
import com.tencent.liteav.demo.superplayer.ui.view.VodMoreView;
import com.tencent.liteav.demo.superplayer.ui.view.VodQualityView;
import com.tencent.liteav.demo.superplayer.ui.view.VolumeBrightnessProgressLayout;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;

import java.lang.ref.WeakReference;
import java.util.List;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;

/**
 * 单个播放器的控制界面，包含播放暂停、进度、锁屏、截屏以及投屏设备选择等控制View
 */
public class SingleSuperPlayer extends AbsPlayer
        implements View.OnClickListener, VodMoreView.Callback, VodQualityView.Callback,
        PointSeekBar.OnSeekBarChangeListener, PointSeekBar.OnSeekBarPointClickListener, TvPlayer.TvUIControlCallback {

    private VolumeBrightnessProgressLayout mGestureVolumeBrightnessProgressLayout; // 播放器滑动的控制界面（调整声音和亮度的）
    private VideoProgressLayout            mGestureVideoProgressLayout;            // 播放器滑动的控制进度界面
    private VideoGestureDetector           mVideoGestureDetector;                  // 播放器滑动手势检测器
    private GestureDetector                mGestureDetector;                       // 播放手势检测

    private RelativeLayout mLayoutTop;                                             // 最上方的标题，返回按钮
    private ImageView      mIvBack;                                                // 返回按钮
    private TextView       mTvTitle;                                               // 视频的标题
    private LinearLayout   mLayoutBottom;                                          // 最下方的播放暂停按钮、时间和全屏按钮
    private TextView       mTvDuration;                                            // 视频总时长
    private TextView       mTvCurrent;                                             // 视频当前的时长
    private ImageView      mIvLock;                                                // 锁屏按钮
    private LinearLayout   mLayoutReplay;                                          // 播放完毕的重播界面

    private ProgressBar          mPbLiveLoading;                                   // 直播的缓冲loading
    private boolean              mIsChangingSeekBarProgress;                       // 标识是否正在拖动进度条
    private HideLockViewRunnable mHideLockViewRunnable;                            // 隐藏锁屏按钮的Runnable

    private ImageView          mIvPause;                                           // 播放暂停按钮
    private PointSeekBar mSeekBarProgress; // 视频的进度
    private ImageView        mIvSnapshot;  // 播放器的截屏按钮
    private ImageView        mRecordIv;    // 播放器的录制按钮
    private LinearLayout     mDeviceLl;    // 设备列表的
    private DeviceListView   mDeviceListView;
    private View  mEmptyView;
    private TvPlayer mTvPlayer;

    /**
     * True while a device has been chosen for casting; the back button then leaves casting instead
     * of reporting a back press.
     */
    private boolean mIsTvMode;
    /**
     * Set only when entering TV mode with a controller callback present; while true, opening the
     * device list keeps its current contents instead of switching it to the search UI.
     */
    private boolean showLocalFrame = false;
    private boolean isShowing            = true;                                          // 标识是否在显示
    /**
     * Starting at END means the first play/pause tap takes the resume branch of togglePlayState.
     */
    private PlayerState               mCurrentPlayState = PlayerState.END;                 // 记录当前的播放状态
    private PlayerType                mPlayType;                                           // 当前的播放类型（点播还是直播）
    private long                      mProgress;                                           // 视频当前的进度
    private long                      mDuration;                                           // 视频总时长
    private boolean                   mLockScreen;                                         // 屏幕锁定
    private RelativeLayout mPlayerRl;
    /**
     * Time in ms of the latest seek-gesture step; updateVideoProgress uses it to release the drag
     * flag after 500 ms without movement, and 0 means no swipe has happened yet.
     */
    private long mLastScrollTime;

    /**
     * Holds the largest live progress seen so far and is reset to 0 whenever progress reads 0;
     * live time labels and live seek positions are computed from it.
     */
    private long mLivePushDuration; // 直播推流时候的记录的直播总时长

    /**
     * Each constructor clears the swipe time and TV mode before building the views, so all three
     * entry points start from the same state.
     */
    public SingleSuperPlayer(Context context) {
        super(context);
        mLastScrollTime = 0;
        mIsTvMode = false;
        initialize(context);
    }

    public SingleSuperPlayer(Context context, AttributeSet attr) {
        super(context, attr);
        mLastScrollTime = 0;
        mIsTvMode = false;
        initialize(context);
    }

    public SingleSuperPlayer(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
        mLastScrollTime = 0;
        mIsTvMode = false;
        initialize(context);
    }

    /**
     * Views must be inflated first, because the gesture callbacks below read mSeekBarProgress and
     * the progress layouts that initView looks up.
     */
    private void initialize(Context context) {
        initView(context);
        // 初始化视频调整的手势识别
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down even when locked keeps the detector receiving the rest of
                // the gesture, so a single tap can still reveal the lock icon.
                if (mLockScreen) {
                    return true;
                }
                if (mVideoGestureDetector != null) {
                    // Each new touch restarts the swipe detector with the view width and the
                    // current bar position, so a seek swipe is measured from where the bar stands
                    // now.
                    mVideoGestureDetector.reset(getWidth(), mSeekBarProgress.getProgress());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 如果是锁屏状态，则不响应双击事件
                if (mLockScreen) {
                    return false;
                }
                togglePlayState();
                show();
                // 如果隐藏的 runnable 不为空， 就移除，然后重新开始计时
                if (mHideViewRunnable != null) {
                    removeCallbacks(mHideViewRunnable);
                    // 7000 ms is the delay used throughout before the controls hide again.
                    postDelayed(mHideViewRunnable, 7000);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps are not blocked by the lock; toggle decides whether to flip the
                // controls or only flash the lock icon.
                toggle();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 如果是锁屏状态，不响应滑动的操作
                if (mLockScreen) {
                    return false;
                }

                if (e1 == null || e2 == null) {
                    return false;
                }
                // 检测视频滑动类型
                if (mVideoGestureDetector != null && mGestureVolumeBrightnessProgressLayout != null) {
                    // The volume/brightness panel height is the reference for vertical swipes, and
                    // the detector reports its results through the listener set below.
                    mVideoGestureDetector.check(mGestureVolumeBrightnessProgressLayout.getHeight(), e1, e2, distanceX,
                            distanceY);
                }
                return true;
            }
        });

        // With long press off, a finger held still before dragging still produces scroll events
        // instead of being taken as a long press.
        mGestureDetector.setIsLongpressEnabled(false);
        mVideoGestureDetector = new VideoGestureDetector(getContext());
        mVideoGestureDetector.setVideoGestureListener(new VideoGestureDetector.VideoGestureListener() {
            @Override
            public void onBrightnessGesture(float newBrightness) {
                // 显示亮度调整UI，并且设置新的亮度值
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    // Brightness arrives as a 0–1 fraction and is scaled to a percentage, so 0.42
                    // becomes 42; the volume value below is passed on without scaling.
                    mGestureVolumeBrightnessProgressLayout.setProgress((int) (newBrightness * 100));
                    mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.superplayer_ic_light_max);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onVolumeGesture(float volumeProgress) {
                //显示音量调整UI，并且设置新的音量值
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    mGestureVolumeBrightnessProgressLayout
                            .setImageResource(R.drawable.superplayer_ic_volume_max);
                    mGestureVolumeBrightnessProgressLayout.setProgress((int) volumeProgress);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onSeekGesture(int progress) {
                // Marking the bar as dragged stops updateVideoProgress from overwriting it during
                // the swipe; the timestamp lets that mark lapse 500 ms after the last step.
                mIsChangingSeekBarProgress = true;
                mLastScrollTime = System.currentTimeMillis();
                if (mGestureVideoProgressLayout != null) {
                    // 如果手势调整超过了视频的最大值
                    if (progress > mSeekBarProgress.getMax()) {
                        progress = mSeekBarProgress.getMax();
                    }
                    if (progress < 0) {
                        progress = 0;
                    }
                    mGestureVideoProgressLayout.setProgress(progress);
                    mGestureVideoProgressLayout.show();
                    // 获取视频的当前时长
                    float percent = (float) progress / mSeekBarProgress.getMax();
                    long position = (long) (percent * mDuration);
                    if (mPlayType != PlayerType.LIVE && mPlayType != PlayerType.LIVE_SHIFT) {
                        mGestureVideoProgressLayout.setTimeText(formattedTime(position) + " / " + formattedTime(mDuration));
                    } else {
                        // 如果直播总时长超过 2 个小时
                        if (mLivePushDuration > 7200) {
                            // For long live streams the bar covers only the last 7200 s: with 9000
                            // s pushed and the bar at 75%, the label shows 9000 − 7200 × 0.25 =
                            // 7200 s.
                            percent = 1 - percent;
                            mGestureVideoProgressLayout.setTimeText(formattedTime((int) (mLivePushDuration - 7200f * percent)));
                        } else {
                            // 如果没有超过 2 个小时就正常显示
                            // 获取当前直播时长
                            long currentTime = (long) (mLivePushDuration * percent);
                            mGestureVideoProgressLayout.setTimeText(formattedTime(currentTime));
                        }
                    }
                }
                // Only the bar moves during the swipe; the seek itself is sent on finger-up in
                // onTouchEvent.
                if (mSeekBarProgress != null) {
                    mSeekBarProgress.setProgress(progress);
                }
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView(Context context) {
        // The lock-hide runnable is created before inflation and holds this view only weakly.
        mHideLockViewRunnable = new HideLockViewRunnable(this);
        // Inflates into this view, so the findViewById calls below search this player's own
        // hierarchy.
        LayoutInflater.from(context).inflate(R.layout.single_super_player_fullscreen, this);
        mDeviceLl = (LinearLayout) this.findViewById(R.id.ll_devices);
        mDeviceListView = this.findViewById(R.id.view_devices);
        mEmptyView = this.findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(this);
        mRecordIv = (ImageView) this.findViewById(R.id.superplayer_iv_record);
        mEmptyView.setOnClickListener(this);
        mTvPlayer = this.findViewById(R.id.tv_player);
        mPlayerRl = this.findViewById(R.id.rl_player);
        View tvChangeFrame = this.findViewById(R.id.rl_small_window_replace);
        // Clicking the small-window area asks the controller to switch frames back; see onClick.
        tvChangeFrame.setOnClickListener(this);
        // 获取UI对象
        mLayoutTop = (RelativeLayout) findViewById(R.id.superplayer_rl_top);
        mLayoutTop.setOnClickListener(this);
        mLayoutBottom = (LinearLayout) findViewById(R.id.superplayer_ll_bottom);
        mLayoutBottom.setOnClickListener(this);
        mLayoutReplay = (LinearLayout) findViewById(R.id.superplayer_ll_replay);
        mIvBack = (ImageView) findViewById(R.id.superplayer_iv_back);
        mIvLock = (ImageView) findViewById(R.id.superplayer_iv_lock);

        mTvTitle = (TextView) findViewById(R.id.superplayer_tv_title);
        mIvPause = (ImageView) findViewById(R.id.superplayer_iv_pause);
        mIvSnapshot = (ImageView) findViewById(R.id.superplayer_iv_snapshot);
        mTvCurrent = (TextView) findViewById(R.id.superplayer_tv_current);
        mTvDuration = (TextView) findViewById(R.id.superplayer_tv_duration);
        mSeekBarProgress = (PointSeekBar) findViewById(R.id.superplayer_seekbar_progress);
        mSeekBarProgress.setProgress(0);
        mSeekBarProgress.setOnPointClickListener(this);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mPbLiveLoading = (ProgressBar) findViewById(R.id.superplayer_pb_live);
        View ivTv = this.findViewById(R.id.iv_tv);
        ivTv.setOnClickListener(this);

        // 设置点击事件
        mLayoutReplay.setOnClickListener(this);
        mIvLock.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvPause.setOnClickListener(this);
        mIvSnapshot.setOnClickListener(this);

        mGestureVolumeBrightnessProgressLayout = (VolumeBrightnessProgressLayout) findViewById(R.id.superplayer_gesture_progress);
        mGestureVideoProgressLayout = (VideoProgressLayout) findViewById(R.id.superplayer_video_progress_layout);
        mTvPlayer.setCallback(this);

        // Choosing a device hides the list first; nothing else happens if the choice, its Cling
        // device or the TV callback is missing.
        mDeviceListView.setCallback(new DeviceListView.SelectDeviceCallback() {
            @Override
            public void selectDevice(ClingDevice mSelectedDevice) {
                mDeviceLl.setVisibility(View.GONE);
                if (mSelectedDevice == null) {
                    return;
                }
                if (mTvCallback == null) {
                    return;
                }
                Device device = mSelectedDevice.getDevice();
                if (device == null) {
                    return;
                }
                DeviceDetails details = device.getDetails();
                // The friendly name stays null when details are absent, and it is still passed to
                // the TV overlay's launcher UI.
                String deviceName = null;
                if (details != null) {
                    deviceName = details.getFriendlyName();
                }
                enterTvMode(deviceName);
                mTvCallback.setPlayDevice(mSelectedDevice);
                // Forcing LOADING makes togglePlayState take its pause branch, so local playback
                // pauses while the video goes to the TV.
                mCurrentPlayState = PlayerState.LOADING;
                togglePlayState();
            }

            @Override
            public void retrySearchDevice() {
                // Retry only asks the TV callback to search again; results come back through
                // setDeviceList.
                if (mTvCallback != null) {
                    mTvCallback.setSearchDevice();
                }
            }
        });
    }

    /**
     * Hands the search results to the device list view as given.
     */
    public void setDeviceList(List<ClingDevice> devices) {
        mDeviceListView.setData(devices);
    }

    /**
     * 修改播放状态
     */
    private void togglePlayState() {
        // 根据限定播放状态来切换
        switch (mCurrentPlayState) {
            // The choice uses the last state stored by updatePlayState or forced by the TV-mode
            // code: PAUSE or END asks to resume, PLAYING or LOADING asks to pause and hides the
            // replay panel, and any other state only shows the controls.
            case PAUSE:
            case END:
                if (mControllerCallback != null) {
                    mControllerCallback.onResume();
                }
                break;
            case PLAYING:
            case LOADING:
                if (mControllerCallback != null) {
                    mControllerCallback.onPause();
                }
                mLayoutReplay.setVisibility(GONE);
                break;
            default:
                break;
        }
        // Controls are shown after every toggle so the user can see the result.
        show();
    }

    /**
     * 切换是否显示的逻辑
     */
    private void toggle() {
        // 如果是非锁屏
        if (!mLockScreen) {
            // When unlocked, a tap flips the whole control set; showing restarts the 7000 ms hide
            // timer, while hiding leaves any pending timer as it is.
            if (isShowing) {    // 如果当前正在显示
                hide();
            } else {
                show();                                                 // 显示各种View
                // 如果隐藏的 runnable 不为空， 就移除，然后重新开始计时
                if (mHideViewRunnable != null) {
                    removeCallbacks(mHideViewRunnable);
                    postDelayed(mHideViewRunnable, 7000);
                }
            }
        } else {   // 如果是锁屏
            // When locked, only the lock icon appears, with its own 7000 ms timer run by
            // HideLockViewRunnable.
            mIvLock.setVisibility(VISIBLE);
            // 如果隐藏的 runnable 不为空， 就移除，然后重新开始计时
            if (mHideLockViewRunnable != null) {
                removeCallbacks(mHideLockViewRunnable);
                postDelayed(mHideLockViewRunnable, 7000);
            }
        }
    }

    /**
     * 显示所有的播放控制View
     */
    @Override
    public void show() {
        // Only changes visibility and the isShowing flag; restarting the general hide timer is
        // left to callers such as toggle and onDoubleTap.
        isShowing = true;                           // 把标识位置成正在显示
        mLayoutTop.setVisibility(VISIBLE);         // 标题栏显示
        mLayoutBottom.setVisibility(VISIBLE);      // 控制栏显示
        // 如果锁屏 runnable 不为空，移除（进入非锁屏状态不能隐藏锁屏图标）
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideLockViewRunnable);
        }
        mIvLock.setVisibility(VISIBLE);            // 锁屏显示
    }

    /**
     * 隐藏所有界面
     */
    @Override
    public void hide() {
        // The lock icon is hidden along with the bars, so after hiding only the player surface is
        // left to tap.
        isShowing = false;                              // 把标识位置成隐藏状态
        mLayoutTop.setVisibility(GONE);             // 标题栏隐藏
        mLayoutBottom.setVisibility(GONE);          // 控制栏隐藏
        mIvLock.setVisibility(GONE);                // 锁屏图标隐藏
    }

    /**
     * 播放器状态的回调函数
     */
    @Override
    public void updatePlayState(PlayerState state) {
        // The icon shows pause for PLAYING and LOADING and play for PAUSE and END; the replay
        // panel appears only at END, and the live spinner changes only for PLAYING and LOADING.
        switch (state) {
            case END:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_play_normal);
                toggleView(mLayoutReplay, true);
                break;
            case PAUSE:
                mIvPause.setImageResource(R.drawable.superplayer_ic_vod_play_normal);
                toggleView(mLayoutReplay, false);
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
        }
        // The state is stored after the UI update, and any other state value is stored with no UI
        // change; togglePlayState reads it to choose between resume and pause.
        mCurrentPlayState = state;
    }

    @Override
    public void updateTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * 刷新播放进度
     */
    @Override
    public void updateVideoProgress(long curr, long duration) {
        // Negative inputs are clamped to 0 before any math.
        mProgress = curr;
        mDuration = duration;
        // 如果值小于0，直接置0
        if (mProgress < 0) {
            mProgress = 0;
        }
        if (mDuration < 0) {
            mDuration = 0;
        }
        mTvCurrent.setText(formattedTime(mProgress));
        // 计算进度
        float progress = mDuration > 0 ? ((float) mProgress / (float) mDuration) : 1f;
        // 当前进度如果是0，进度条假装不动
        if (mProgress == 0) {
            mLivePushDuration = 0;
            progress = 0f;
        }
        // For live types the bar measures distance from the live edge within a window of at most
        // 7200 s: curr 3000 and duration 9000 give delt 6000, a duration capped to 7200 and
        // progress 1 − 6000/7200 ≈ 0.17. The capped value stays in mDuration, which later seek
        // math and the duration label use.
        if (mPlayType == PlayerType.LIVE || mPlayType == PlayerType.LIVE_SHIFT) {
            // 记录直播推流的最大时长
            mLivePushDuration = mLivePushDuration > mProgress ? mLivePushDuration : mProgress;
            // 直播的进度等于： 离直播最新时间点的差
            long delt = mDuration - mProgress;
            // 如果总时间超过两个小时，按两小时计算
            mDuration = mDuration > 7200 ? 7200 : mDuration;
            // 计算进度
            progress = (float) 1 - (delt / (float) mDuration);
        }
        // Out-of-range progress, such as a live gap larger than the 7200 s window, leaves both the
        // bar and the duration label untouched.
        if (progress < 0 || progress > 1) {
            return;
        }
        // With a bar max of 100, 0.25 rounds to 25.
        int value = Math.round(progress * mSeekBarProgress.getMax());
        // The drag flag is released here once 500 ms have passed since the last swipe step, so the
        // bar follows playback again even when no finger-up cleared the flag.
        if (mLastScrollTime > 0 && (System.currentTimeMillis() - mLastScrollTime) > 500) {
            // 如果当前拖动过了超过500ms，没有操作，则恢复
            mIsChangingSeekBarProgress = false;
        }
        // 没有拖动的时候再自动赋值
        if (!mIsChangingSeekBarProgress) {
            mSeekBarProgress.setProgress(value);
        }
        // 设置总时长
        mTvDuration.setText(formattedTime(mDuration));
    }


    /**
     * 更新视频播放的信息，是点播还是直播，直播则不需要显示进度条
     */
    @Override
    public void updatePlayType(PlayerType type) {
        // The type is stored first because the seek labels, touch seeking and onStopTrackingTouch
        // branch on it; only VOD and LIVE change visibility, and other types keep the current
        // visibility.
        mPlayType = type;
        switch (type) {
            case VOD:
                mTvDuration.setVisibility(VISIBLE);
                mTvCurrent.setVisibility(VISIBLE);
                mSeekBarProgress.setVisibility(VISIBLE);
                break;
            case LIVE:
                mTvDuration.setVisibility(GONE);
                mTvCurrent.setVisibility(GONE);
                mSeekBarProgress.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * 更新视频分类和档位的播放信息
     */
    @Override
    public void setVideoQualityList(List<VideoQuality> list) {
    }

    /**
     * 更新视频当前的播放分辨率
     */
    @Override
    public void updateVideoQuality(VideoQuality quality) {
    }

    /**
     * 设置视频的缩略图
     */
    @Override
    public void updateImageSpriteInfo(PlayImageSpriteInfo info) {
    }

    /**
     * 更新关键帧的描述信息
     */
    @Override
    public void updateKeyFrameDescInfo(List<PlayKeyFrameDescInfo> list) {
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first, so tap, double-tap and scroll callbacks run
        // before the finger-up seek below.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // 如果不是锁屏状态
        if (!mLockScreen && (event.getAction() == MotionEvent.ACTION_UP)) {
            // 视频手势控制类存在
            if (mVideoGestureDetector != null) {
                // 是否是滑动调整播放进度的模式
                if (mVideoGestureDetector.isVideoProgressModel()) {
                    // On finger-up after a progress swipe, the detector's final value is clamped
                    // to the bar range and turned into a time position by the same math as the
                    // labels.
                    int value = mVideoGestureDetector.getVideoProgress();

                    // 如果手势调整超过了视频的最大值
                    if (value > mSeekBarProgress.getMax()) {
                        value = mSeekBarProgress.getMax();
                    }
                    if (value < 0) {
                        value = 0;
                    }
                    mSeekBarProgress.setProgress(value);
                    // 获取视频的当前时长
                    float rate = (float) value * 1.0f / mSeekBarProgress.getMax();
                    int seekTo;
                    if (mPlayType != PlayerType.LIVE && mPlayType != PlayerType.LIVE_SHIFT) { // 点播的拖动进度模式
                        // For VOD, value 40 of max 100 on a 300 s video seeks to 120.
                        seekTo = (int) (rate * mDuration);
                    } else {                                                                           // 直播的拖动进度模式
                        // 因为直播中需要展示两小时的时移动画，所以需要用比例来计算当前的时间
                        if (mLivePushDuration > 7200) {
                            rate = 1.0f - rate;
                            seekTo = (int) (mLivePushDuration - 7200f * rate);
                        } else {
                            seekTo = (int) (mLivePushDuration * rate);
                        }
                    }
                    // A position is computed for every type, but only VOD sends it to the
                    // controller; live swipes only move the bar.
                    if (mControllerCallback != null && mPlayType == PlayerType.VOD) { // 点播时跳转到对应位置
                        mControllerCallback.onSeekTo(seekTo);
                    }
                }
            }
        }

        // 如果手指碰到播放器，停止计时
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Pressing cancels the auto-hide and lifting re-arms it for 7000 ms; lifting also ends
            // any seek drag so that progress updates drive the bar again.
            removeCallbacks(mHideViewRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {// 如果手指离开，重新开始计时
            postDelayed(mHideViewRunnable, 7000);
            mIsChangingSeekBarProgress = false;
        }
        // 消费所有触摸事件
        return true;
    }

    @Override
    public void release() {

    }

    /**
     * 视频播放器的按钮点击事件响应
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids that match no branch do nothing, and the full-screen branch
        // does nothing as well.
        int i = v.getId();
        if (i == R.id.superplayer_iv_back) {
            // In TV mode, back leaves casting and restores local playback instead of reporting a
            // back press in WINDOW mode.
            if (mIsTvMode) {
                exitTvMode();
            } else {
                if (mControllerCallback != null) {
                    mControllerCallback.onBackPressed(PlayerMode.WINDOW);
                }
            }
        } else if (i == R.id.superplayer_iv_pause) {
            togglePlayState();
        } else if (i == R.id.superplayer_iv_snapshot) {
            if (mControllerCallback != null) {
                mControllerCallback.onSnapshot();
            }
        } else if (i == R.id.superplayer_iv_lock) {
            toggleLockState();
        } else if (i == R.id.superplayer_ll_replay) {
            replay();
        } else if (i == R.id.iv_tv) {
            // Opens the device list; the search UI is reset only when the local frame is not
            // showing, and a search is requested when the TV callback exists.
            mDeviceLl.setVisibility(VISIBLE);
            if (!showLocalFrame) {
                mDeviceListView.setSearchUI();
            }
            if (mTvCallback != null) {
                mTvCallback.setSearchDevice();
            }
        } else if (i == R.id.rl_no_devices) {
            exitTvMode();
        } else if (i == R.id.empty_view) {
            // Tapping the empty area dismisses the list and cancels the running search.
            mDeviceLl.setVisibility(GONE);
            if (mTvCallback != null) {
                mTvCallback.cancelSearch();
            }
        } else if (i == R.id.superplayer_iv_full_screen) {
        } else if (i == R.id.rl_small_window_replace) {
            if (mControllerCallback != null) {
                mControllerCallback.changeFrame(false);
            }
        }
    }

    /**
     * Marks TV mode and shows the casting overlay with the device name; the frame switch and
     * showLocalFrame happen only when a controller callback exists.
     */
    private void enterTvMode(String deviceName) {
        mIsTvMode = true;
        mTvPlayer.setVisibility(VISIBLE);
        mTvPlayer.setLauncherUI(deviceName);
        if (mControllerCallback != null) {
            mControllerCallback.changeFrame(true);
            showLocalFrame = true;
        }
    }

    private void exitTvMode() {
        mIsTvMode = false;
        mTvPlayer.setVisibility(GONE);
        // Forcing PAUSE before togglePlayState makes it take the resume branch, which restarts
        // local playback; searching and remote playback are then stopped and the frame is switched
        // back.
        mCurrentPlayState = PlayerState.PAUSE;
        togglePlayState();
        if (mTvCallback != null) {
            mTvCallback.cancelSearch();
        }
        if (mTvCallback != null) {
            mTvCallback.setStop();
        }
        showLocalFrame = false;
        if (mControllerCallback != null) {
            mControllerCallback.changeFrame(false);
        }
    }

    /**
     * These setters pass casting status to the overlay or the device list; setPlayingUI also hides
     * the overlay once remote playback runs.
     */
    public void setConnectUI() {
        mTvPlayer.setConnectUI();
    }

    public void setPlayingUI() {
        mTvPlayer.setPlayingUI();
        mTvPlayer.setVisibility(GONE);
    }

    public void setPauseUI() {
        mTvPlayer.setPauseUI();
    }

    public void setRetryUI() {
        mDeviceListView.setRetryUI();
    }

    public void setErrorUI() {
        mTvPlayer.setErrorUI();
    }


    private void toggleLockState() {
        // Each toggle flips the flag and restarts the 7000 ms lock-icon timer. Locking hides all
        // controls and then shows the lock icon again, because hide also hid it. Unlocking calls
        // show, which removes the timer just posted, so the lock icon stays with the controls.
        mLockScreen = !mLockScreen;
        mIvLock.setVisibility(VISIBLE);
        // 如果锁屏 runnable 不为空， 就移除，然后重新开始计时
        if (mHideLockViewRunnable != null) {
            removeCallbacks(mHideLockViewRunnable);
            postDelayed(mHideLockViewRunnable, 7000);
        }
        // 如果处于锁屏状态，则需要隐藏其他 View，只显示锁屏图标
        if (mLockScreen) {
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_lock);
            hide();
            mIvLock.setVisibility(VISIBLE);
        } else {    // 如果不是锁屏，则显示各种播放控制界面
            mIvLock.setImageResource(R.drawable.superplayer_ic_player_unlock);
            show();
        }
    }

    /**
     * 重播当前视频，只有点播才会有这个操作
     */
    private void replay() {
        // Hides the replay panel and asks the controller to resume; no seek to the start is sent
        // from here.
        toggleView(mLayoutReplay, false);
        if (mControllerCallback != null) {
            mControllerCallback.onResume();
        }
    }


    /**
     * 进度条拖动事件，显示拖动到的时间
     */
    @Override
    public void onProgressChanged(PointSeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged fromUser update the popup; the label math matches onSeekGesture,
        // including the 7200 s live window.
        if (mGestureVideoProgressLayout != null && fromUser) {
            mGestureVideoProgressLayout.show();
            float percent = (float) progress / seekBar.getMax();
            long position = (long) (percent * mDuration);
            if (mPlayType != PlayerType.LIVE && mPlayType != PlayerType.LIVE_SHIFT) {
                mGestureVideoProgressLayout.setTimeText(formattedTime(position) + " / " + formattedTime(mDuration));
            } else {
                // 如果直播总时长超过 2 个小时
                if (mLivePushDuration > 7200) {
                    percent = 1 - percent;
                    mGestureVideoProgressLayout.setTimeText(formattedTime((int) (mLivePushDuration - 7200f * percent)));
                } else {
                    // 如果没有超过 2 个小时就正常显示
                    // 获取当前直播时长
                    long currentTime = (long) (mLivePushDuration * percent);
                    mGestureVideoProgressLayout.setTimeText(formattedTime(currentTime));
                }
            }
            mGestureVideoProgressLayout.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(PointSeekBar seekBar) {
        // 開始拖动停止所有隐藏View的事件
        removeCallbacks(mHideViewRunnable);
    }

    @Override
    public void onStopTrackingTouch(PointSeekBar seekBar) {
        // 结束拖动重新开始隐藏计时
        int progress = seekBar.getProgress();
        int max = seekBar.getMax();
        // Only VOD seeks on release, to progress/max × mDuration (50 of 100 on a 200 s video gives
        // 100), and then playback resumes; other types change nothing but the timer.
        if (mPlayType != null) switch (mPlayType) {
            case VOD:           // 点播类型的播放模式
                if (progress >= 0 && progress <= max) {
                    // 播放跳转的时候，中间播放跳转的View可以隐藏了
                    toggleView(mLayoutReplay, false);
                    float rate = (float) progress / max;
                    int position = (int) (rate * mDuration);
                    // 通知Controller播放
                    if (mControllerCallback != null) {
                        mControllerCallback.onSeekTo(position);
                        mControllerCallback.onResume();
                    }
                }
                break;
            default:
                break;
        }
        // 重新开始隐藏计时，所有的View显示一段时间后会自动隐藏
        postDelayed(mHideViewRunnable, 7000);
    }

    @Override
    public void onSeekBarPointClick(View view, int index) {
        // 如果隐藏的 runnable 不为空， 就移除，然后重新开始计时
        if (mHideLockViewRunnable != null) {
            // Tapping a point on the bar restarts the 7000 ms hide timer for the controls.
            removeCallbacks(mHideViewRunnable);
            postDelayed(mHideViewRunnable, 7000);
        }
    }

    @Override
    public void startPlayTv() {
        // TvPlayer's buttons go straight to the TV callback, which controls the remote device.
        if (mTvCallback != null) {
            mTvCallback.setResume();
        }
    }

    @Override
    public void pausePlayTv() {
        if (mTvCallback != null) {
            mTvCallback.setPause();
        }
    }

    @Override
    public void onSpeedChange(float currSpeed) {

    }

    @Override
    public void onMirrorChange(boolean isMirror) {

    }

    // 视频画面质量的点击回调
    @Override
    public void onQualitySelect(VideoQuality quality) {


    }

    @Override
    public void onHWAcceleration(boolean isAccelerate) {

    }

    @Override
    public void setWatermark(Bitmap bmp, float x, float y) {
    }

    @Override
    public void exitPlayTv() {
        // The overlay's exit takes the same path as the back button in TV mode.
        exitTvMode();
    }

    @Override
    public void selectDevices() {
        // Unlike the iv_tv button, this always resets the list to its search UI before searching.
        mDeviceLl.setVisibility(VISIBLE);
        mDeviceListView.setSearchUI();
        if (mTvCallback != null) {
            mTvCallback.setSearchDevice();
        }
    }

    @Override
    public void backLocalFrame() {

    }

    @Override
    public void changeVolume(boolean up) {

    }

    /****************************
     *          内部类
     *****************************/

    /**
     * 隐藏锁定页面的 Runnable
     */
    private static class HideLockViewRunnable implements Runnable {

        /**
         * Held weakly so that a runnable still posted after the player is discarded does not keep
         * it reachable.
         */
        private WeakReference<SingleSuperPlayer> playerRef;

        public HideLockViewRunnable(SingleSuperPlayer container) {
            playerRef = new WeakReference<>(container);
        }

        @Override
        public void run() {
            // Does nothing once the player has been collected; otherwise it hides only the lock
            // icon.
            if (playerRef == null || playerRef.get() == null) {
                return;
            }
            playerRef.get().mIvLock.setVisibility(GONE);
        }

    }
}
