/*
 * Lets the user load an MP4 into a main player, pick a time range on a double slider, and then
 * either cut that range into a new MP4 on a worker thread or capture a snapshot of the current
 * frame. Each result is added to the shared mediaInfos list, which the row adapter displays and
 * the commit dialog submits. The worker thread and the snapshot callback post messages to
 * MyHandler, which updates the loading view and the list. Each list row plays its own video
 * through a SuperPlayerImpl stored as a tag on the row's play icon, and the helper methods find
 * the active row through getPlayingVideoItemIndex. The clip, preview, capture and commit buttons
 * only act once a path is set and playVideo has computed a positive duration.
 */
package com.raltarix.meiyu.littledance.exercise.upload;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelnero.videohandlelib.RangeSeekBarView;
import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerImpl;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.FFmpegCmd;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.ImageViewerActivity;
import com.raltarix.meiyu.littledance.homework.ZxwVPlayerActivity;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.homework.viewer.MediaTypeAdapter;
import com.raltarix.meiyu.littledance.media.DoubleSlideSeekBar;
import com.raltarix.meiyu.littledance.media.Mp4Cutter;
import com.raltarix.meiyu.littledance.media.Mp4FileCheck;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ToastTool;
import com.raltarix.meiyu.littledance.utils.Utils;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.ExerciseCommitDialog;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives callbacks from the main player view, clicks from the bottom buttons, and the submit
 * result from ExerciseCommitDialog.
 */
public class ExerciseUploadActivity extends BaseActivity implements
        NormalPlayerView.OnSuperPlayerViewCallback, View.OnClickListener,
        ExerciseCommitDialog.CommitStatusCallback {
    /**
     * Main player for the source video; its playback callbacks (position, snapshot, start, error)
     * come back to this activity.
     */
    private NormalPlayerView mSuperPlayerView;

    private RelativeLayout mClipRl;
    /**
     * Snapshot button; a tap requests a frame from mSuperPlayerView, and the result arrives in
     * onCapPicture.
     */
    private RelativeLayout mCapRl;
    /**
     * Cut button; a tap runs cutVideo on the range picked with mDoubleslide.
     */
    private RelativeLayout mCropRl;
    /**
     * Range slider in whole seconds; its listener keeps cutBeginTime and cutEndTime up to date.
     */
    private DoubleSlideSeekBar mDoubleslide;
    private RecyclerView mListView;

    private ImageView ivSelect;

    /**
     * Row adapter fed with the same mediaInfos list, so an adapter index is also an index into
     * mediaInfos.
     */
    private MediaTypeAdapter mListAdapter;
    /**
     * Codes compared against msg.what in MyHandler.handleMessage, one branch each, so every code
     * must keep a distinct value.
     */
    private final int MSG_UPDATE_MEDIA_LIST = 1;
    private final int MSG_CHOOSE_VIDEO = 2;
    private final int MSG_CUT_VIDEO = 3;
    private final int MSG_CUT_VIDEO_FAILED = 4;
    private final int MSG_CUT_VIDEO_BEGIN = 5;
    private final int MSG_CUT_VIDEO_END = 6;
    private final int MSG_CUT_UPDATE_PROGRESS = 7;

    /**
     * Capture and cut are refused once the list holds 18 items, while commit is refused only above
     * 18, so a list of exactly 18 can still be submitted.
     */
    private final int MAX_UPLOAD_FILES_NUM = 18;

    /**
     * Shared by MyHandler (append), the delete action (remove), onDestroy (clear) and the commit
     * dialog (submit).
     */
    private ArrayList<MediaFileInfo> mediaInfos = new ArrayList<MediaFileInfo>();

    private String mVideoTitle;
    /**
     * Output folder for cut clips, set from ApplicationImpl.getAppVideoCacheDir on each cut run.
     */
    private String mp4SavePath;
    /**
     * Source video path, null until the "filePath" extra or the video picker supplies one; onClick
     * rejects the four action buttons while it is null.
     */
    private String mPath = null;
    /**
     * Set by the preview button and cleared by onCurPosition once playback reaches cutEndTime, so
     * the preview stops at the end of the range.
     */
    private boolean bPreviewCutVideo = false;
    /**
     * Cut range in whole seconds; both are -1 until playVideo finds a positive duration.
     */
    private int cutBeginTime = -1, cutEndTime = -1;
    /**
     * Play time of mPath divided by 1000 and truncated; it is the slider's upper bound, and a
     * value of 0 or less blocks the action buttons.
     */
    private int duration;
    /**
     * Player state saved in onPause; onResume restarts playback only if this was PLAYING or
     * LOADING.
     */
    private SuperPlayerDef.PlayerState mPlayStateBeforeOnPause = SuperPlayerDef.PlayerState.END;

    /**
     * One timestamp shared by cut and capture, so each throttles the other; -1 means no accepted
     * click yet.
     */
    private long mLastCaptureTime = -1;

    /**
     * Request code for the storage permission request, checked in onRequestPermissionsResult.
     */
    public static final int PERM_CODE = 111;

    private ExerciseCommitDialog mDialog;
    /**
     * Result code given to the launching activity after a successful submit.
     */
    public static final int ACTIVITY_COMMIT_EXERCISE_RESULT = 0x1001;
    /**
     * Request code for ZxwVPlayerActivity; its result is handled in onActivityResult.
     */
    public static final int ACTIVITY_PLAY_VIDEO_REQ = 0x1023;
    /**
     * Player of the row that was opened in fullscreen; onPause uses it to keep that row alive, and
     * onActivityResult restores it and then clears it.
     */
    private SuperPlayerImpl mPlayerBeforeEnterFullScreen = null;
    /**
     * Seek target applied once by resumeMaterialListVideo and then reset to 0; set when the
     * fullscreen player comes back paused.
     */
    private int resumeFromPos = 0;

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity reachable; all of its work runs on the thread that created the handler.
     */
    static class MyHandler extends Handler {
        private WeakReference<ExerciseUploadActivity> activity;

        public MyHandler(ExerciseUploadActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == activity.get().MSG_UPDATE_MEDIA_LIST) {
                activity.get().hideLoadingView();
                // The "path" and "type" keys are filled by cutVideo and onCapPicture.
                String path = msg.getData().getString("path");
                String type = msg.getData().getString("type");
                MediaFileInfo.MediaItemType mediaItem = MediaFileInfo.MediaItemType.UNKNOWN;
                // "image" and "video" map to their media types; any other value gives UNKNOWN.
                if (type.equals("image")) {
                    mediaItem = MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE;
                } else if (type.equals("video")) {
                    mediaItem = MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO;
                }
                MediaFileInfo mediaFileInfo = new MediaFileInfo(mediaItem, path);
                // Only files with a size above zero are added, so an empty cut or capture output
                // shows a failure toast and is not added to the list.
                if (mediaFileInfo.getFile_size() > 0) {
                    activity.get().mediaInfos.add(mediaFileInfo);
                    // Hands the whole list to the adapter again, then redraws every row.
                    activity.get().mListAdapter.setMediaData(activity.get().mediaInfos, null);
                    activity.get().mListAdapter.notifyDataSetChanged();
                } else {
                    Tips.show("截取失败");
                }
            } else if (msg.what == activity.get().MSG_CHOOSE_VIDEO) {
                String path = (String) msg.obj;
                // Title is the text after the last '/', e.g. "/sdcard/a/dance.mp4" gives
                // "dance.mp4"; with no '/', lastIndexOf returns -1 and the whole path is kept.
                String title = path.substring(path.lastIndexOf('/') + 1);
                activity.get().initVideoFrameListView();
                activity.get().playVideo(path, title);
            } else if (msg.what == activity.get().MSG_CUT_VIDEO_BEGIN) {
                String resultStr = activity.get().getResources().getString(R.string.file_transcode_progress);
                // Opens the loading view at 0 percent; MSG_CUT_UPDATE_PROGRESS then replaces the
                // text as the cut advances.
                String progressStr = String.format(resultStr, 0);
                activity.get().showLoadingView(progressStr);
            } else if (msg.what == activity.get().MSG_CUT_VIDEO_END) {
                activity.get().hideLoadingView();
            } else if (msg.what == activity.get().MSG_CUT_VIDEO_FAILED) {
                activity.get().hideLoadingView();
                Toast.makeText(activity.get(), activity.get().getResources().getString(R.string.video_cut_failed), Toast.LENGTH_LONG).show();
            } else if (msg.what == activity.get().MSG_CUT_UPDATE_PROGRESS) {
                // The progress arrives as a boxed Integer from mCutProgressListener.
                int progress = (int) msg.obj;
                String resultStr = activity.get().getResources().getString(R.string.file_transcode_progress);
                String progressStr = String.format(resultStr, progress);
                activity.get().setLoadingText(progressStr);
            }
        }
    }

    /**
     * Created together with the activity, so the messages it handles run on that thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    private final RangeSeekBarView.OnRangeSeekBarChangeListener mOnRangeSeekBarChangeListener = new RangeSeekBarView.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBarView bar, long minValue, long maxValue, int action, boolean isMin,
                RangeSeekBarView.Thumb pressedThumb) {
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If a "filePath" extra is present the video plays at once; otherwise the player shows the
        // pre-play hint until a video is picked.
        super.onCreate(savedInstanceState);
        setStatusBar(false, false, android.R.color.black);
        setContentView(R.layout.activity_exercise_upload);
        Intent intent = this.getIntent();
        mPath = intent.getStringExtra("filePath");
        mSuperPlayerView = (NormalPlayerView) findViewById(R.id.super_player_view);
        mSuperPlayerView.setScreenProjectionEnable(false);
        mSuperPlayerView.setPlayerViewCallback(this);
        // Hides the player's own snapshot button, because capture is started from mCapRl instead.
        mSuperPlayerView.findViewById(R.id.superplayer_iv_snapshot).setVisibility(View.INVISIBLE);
        mSuperPlayerView.showTips(getResources().getString(R.string.player_tips_before_play));

        mClipRl = (RelativeLayout) findViewById(R.id.rl_clip);
        mCapRl = (RelativeLayout) findViewById(R.id.rl_cap);
        mCapRl.setOnClickListener(this);
        mCropRl = (RelativeLayout) findViewById(R.id.rl_crop);
        mCropRl.setOnClickListener(this);
        findViewById(R.id.rl_commit).setOnClickListener(this);
        findViewById(R.id.rl_play).setOnClickListener(this);
        ivSelect = (ImageView) findViewById(R.id.iv_select);
        ivSelect.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mDoubleslide = (DoubleSlideSeekBar) findViewById(R.id.doubleSeekBar);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Must run before playVideo: the player's onStartPlaying callback calls
        // stopMaterialListVideo, which reads mListAdapter.
        initPhotoListAdapter();
        initViewModel();
        if (mPath != null) {
            String title = mPath.substring(mPath.lastIndexOf('/') + 1);
            playVideo(mPath, title);
        }
    }

    /**
     * From API 23 up, only write access to external storage is checked; if it is missing the
     * picker opens later from onRequestPermissionsResult, and below API 23 the picker opens at
     * once.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> neededPermissions = new ArrayList<>();
            //检查存储权限是否获取
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (neededPermissions.size() != 0) {
                Toast.makeText(this, "无权限访问设备上媒体内容！请先授权！", Toast.LENGTH_SHORT).show();
                //只有在未获取权限时才会申请权限
                String[] permissions = neededPermissions.toArray(new String[0]);
                ActivityCompat.requestPermissions(this, permissions, PERM_CODE);
            } else {
                showFileSelectDialog();
            }
        } else {
            showFileSelectDialog();
        }
    }

    @Override
    public void onRequestPerm(String perm) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, since only one permission is requested; on denial
        // nothing further happens.
        if (requestCode == PERM_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //权限申请成功
            showFileSelectDialog();
        }
    }

    /**
     * Sets up the bottom list and sends taps on each row's child views to the row-player helpers
     * according to the view id.
     */
    private void initPhotoListAdapter() {
        mListView = (RecyclerView) findViewById(R.id.bottom_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mListAdapter = new MediaTypeAdapter(true);
        mListView.setAdapter(mListAdapter);
        // onItemChildClick only fires for view ids registered here.
        mListAdapter.addChildClickViewIds(R.id.iv_delete, R.id.iv_play, R.id.superplayer_cloud_video_view, R.id.iv_src, R.id.superplayer_iv_full_screen);
        mListAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                switch (view.getId()) {
                    case R.id.iv_play:
                        // The main player is paused first so it does not play at the same time as
                        // a row video.
                        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING ||
                                mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.LOADING) {
                            mSuperPlayerView.pause();
                        }
                        // A negative index means no row currently owns a player.
                        int indexPlaying = mListAdapter.getPlayingVideoItemIndex();
                        if (indexPlaying >= 0) {
                            // Each row's SuperPlayerImpl is stored as the plain tag of its play
                            // icon, which is the clicked view here.
                            SuperPlayerImpl player = (SuperPlayerImpl) view.getTag();
                            if (player == null) return;
                            // Same row tapped again: a paused player resumes where it stopped, and
                            // any other state restarts it from the beginning.
                            if (indexPlaying == i) {
                                if (player.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                                    resumeMaterialListVideo();
                                } else {
                                    playMaterialListVideo(i);
                                }
                            } else {
                                // A different row is active: its player is stopped if it is
                                // playing or loading, and then the tapped row starts.
                                ImageView ivActive = (ImageView) mListAdapter.getViewByPosition(indexPlaying, R.id.iv_play);
                                SuperPlayerImpl activePlayer = ivActive == null ? null : (SuperPlayerImpl) ivActive.getTag();
                                if (activePlayer != null &&
                                        (activePlayer.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING ||
                                        activePlayer.getPlayerState() == SuperPlayerDef.PlayerState.LOADING)) {
                                    stopMaterialListVideo();
                                }
                                playMaterialListVideo(i);
                            }
                        } else {
                            playMaterialListVideo(i);
                        }
                        break;
                    case R.id.iv_src:
                        // Only image rows open the viewer; any row video is stopped first.
                        if (mListAdapter.getData().get(i).getIsImage()) {
                            stopMaterialListVideo();
                            openImageViewer(view, i);
                        }
                        break;
                    case R.id.superplayer_cloud_video_view:
                        ImageView view1 = (ImageView) mListAdapter.getViewByPosition(i, R.id.iv_play);
                        if (view1 == null) return;
                        ImageView ivLoading1 = (ImageView) view1.getTag(R.id.iv_loading);
                        // While the row's loading icon is visible, a tap on the video surface is
                        // ignored, so playback cannot be paused during loading.
                        if (ivLoading1 != null && ivLoading1.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        pauseMaterialListVideo(i);
                        break;
                    case R.id.superplayer_iv_full_screen:
                        // The row is paused and its player kept, then the current position is
                        // passed to the fullscreen activity; onActivityResult restores the row
                        // from that activity's result.
                        pauseMaterialListVideo(i);
                        mPlayerBeforeEnterFullScreen = (SuperPlayerImpl) view.getTag();
                        int curPos = (int) mPlayerBeforeEnterFullScreen.getCurPosition();
                        openVPlayerActivity(i, curPos, true);
                        break;
                    case R.id.iv_delete:
                        if (mListAdapter.getData().get(i).getIsVideo()) {
                            // A video row that is currently active has its player stopped before
                            // removal; if its play icon cannot be found, the click returns without
                            // removing anything.
                            if (mListAdapter.getPlayingVideoItemIndex() == i) {
                                ImageView ivPlay = (ImageView) mListAdapter.getViewByPosition(i, R.id.iv_play);
                                if (ivPlay == null) return;
                                SuperPlayerImpl player = (SuperPlayerImpl) ivPlay.getTag();
                                if (player != null) {
                                    player.stop();
                                }
                            }
                        }
                        // Index i is valid for mediaInfos because the adapter shows this same
                        // list.
                        mediaInfos.remove(i);
                        mListAdapter.setNewInstance(mediaInfos);
                        mListAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    private void initVideoFrameListView() {

    }

    private void initViewModel() {
    }

    /**
     * Resets the main player, builds the cut range and starts playback. The duration comes from
     * mPath rather than from path, so callers assign mPath first, as both callers do.
     */
    private void playVideo(String path, String title) {
        mSuperPlayerView.hideTips();
        releasePlayer();
        duration = (int) (FileUtils.getPlayTime(mPath) / 1000);
        if (duration > 0) {
            cutBeginTime = 0;
            // Default range starts at 0 and ends at the duration, capped at 180, e.g. 250 gives
            // 0–180 and 45 gives 0–45.
            cutEndTime = (duration > 180 ? 180 : duration);
            mDoubleslide.setVisibility(View.VISIBLE);
            mDoubleslide.setRange(0, duration, 10, 180);
            mDoubleslide.setOnRangeListener(new DoubleSlideSeekBar.onRangeListener() {
                @Override
                public void onRange(float start, float end, boolean isTouch) {
                    // Float bounds are truncated, e.g. 12.7 becomes 12; only a drag by the user
                    // seeks the main player to the new start, not a change made in code.
                    cutBeginTime = (int) start;
                    cutEndTime = (int) end;
                    if (isTouch) {
                        mSuperPlayerView.seek(cutBeginTime);
                    }
                }
            });
        } else {
            // With no usable duration the slider is hidden, and onClick then blocks clip, preview,
            // capture and commit.
            mDoubleslide.setVisibility(View.GONE);
        }
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = title;
        model.url = path;
        // Rotation is read from the file before playback starts.
        mSuperPlayerView.detectAndSetRotation(path);
        mSuperPlayerView.playWithModel(model);
        mVideoTitle = title;
    }

    /**
     * Called on the cut worker thread, so each progress value is forwarded through mHandler
     * instead of touching views directly.
     */
    private FFmpegCmd.ProgressListener mCutProgressListener = new FFmpegCmd.ProgressListener() {
        @Override
        public void onProgressUpdate(int progress, long duration) {
            XLog.d("progress == " + progress);
            Message msg = Message.obtain();
            msg.what = MSG_CUT_UPDATE_PROGRESS;
            msg.obj = progress;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Cuts the range [cutBeginTime, cutEndTime] of mPath into a new MP4 in the video cache folder
     * on a new thread, then reports success or failure through mHandler. An empty range such as
     * 30–30 is rejected before the thread starts.
     */
    private void cutVideo() {
        if (cutBeginTime == cutEndTime) {
            Toast.makeText(ExerciseUploadActivity.this, getResources().getString(R.string.video_cut_error_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessage(MSG_CUT_VIDEO_BEGIN);
                Mp4Cutter cutter = new Mp4Cutter();
                cutter.setFilePath(mPath);
                mp4SavePath = ApplicationImpl.getAppVideoCacheDir();
                String outName = null;
                DateFormat format = new SimpleDateFormat("HHmmssSSS", Locale.getDefault());
                String title = mPath.substring(mPath.lastIndexOf('/') + 1);
                if (title.lastIndexOf('.') > 0) {
                    // Output name is the base name plus a time stamp, e.g. "dance.mp4" at
                    // 14:03:05.123 becomes "dance_140305123.mp4"; a name without a dot, or with
                    // its only dot at index 0, is kept whole before the suffix is added.
                    outName = title.substring(0, title.lastIndexOf('.')) + "_" + format.format(new Date(System.currentTimeMillis())) + ".mp4";
                } else {
                    outName = title + "_" + format.format(new Date(System.currentTimeMillis())) + ".mp4";
                }
                if (outName != null) {
                    cutter.setWorkingPath(mp4SavePath);
                    // The cutter receives the range and the duration multiplied by 1000, e.g. a
                    // 20–50 second range becomes 20000 and 50000.
                    cutter.setStartTime(cutBeginTime * 1000);
                    cutter.setEndTime(cutEndTime * 1000);
                    cutter.setDuration(duration * 1000);
                    cutter.setOutName(outName);
                    // fall back to clip() when the MediaCodec cut fails
                    int cutResult = cutter.mediacodecClip(mCutProgressListener);
                    // A result of 0 means success; any other value from mediacodecClip leads to a
                    // second try with clip().
                    if (cutResult != 0) {
                        cutResult = cutter.clip();
                    }
                    // The loading view opened by MSG_CUT_VIDEO_BEGIN is closed by whichever of the
                    // success or failure messages arrives.
                    if (cutResult == 0) {
                        Message msg = Message.obtain();
                        msg.what = MSG_UPDATE_MEDIA_LIST;
                        Bundle data = new Bundle();
                        // The path is built from the same folder and name given to the cutter.
                        data.putString("path", mp4SavePath + "/" + outName);
                        data.putString("type", "video");
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(MSG_CUT_VIDEO_FAILED);
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClickSmallReturnBtn() {
        finish();
    }

    @Override
    public void onPlayEnd() {
    }

    @Override
    public void onPlayError() {
        // Hiding the slider leaves duration as it is; only the player's error UI changes.
        mDoubleslide.setVisibility(View.GONE);
        mSuperPlayerView.showPlayErrorUi(getResources().getString(R.string.hwk_play_error_hint));
    }

    @Override
    public void onPlayModeChanged() {
    }

    @Override
    public void onCapPicture(String picPath) {
        // 处理截图图像数据
        hideLoadingView();
        if (TextUtils.isEmpty(picPath)) {
            Tips.show("截图失败");
        } else {
            // A captured image goes through the same message as a cut clip, so appending to the
            // list happens in one place on the handler.
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE_MEDIA_LIST;
            Bundle data = new Bundle();
            data.putString("path", picPath);
            data.putString("type", "image");
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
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
    public void setChangeVolume(boolean increase) {

    }

    @Override
    public void setSearchDevice() {

    }

    @Override
    public void setCancelSearchDevice() {

    }

    @Override
    public void onCurPosition(int pos) {
        // During a preview the main player is paused once the position reaches cutEndTime, e.g.
        // range 20–50 pauses at 50, and the flag is cleared so later playback is not stopped
        // again.
        if (bPreviewCutVideo && cutEndTime > 0 && pos >= cutEndTime) {
            mSuperPlayerView.pause();
            bPreviewCutVideo = false;
        }
    }

    @Override
    public void onStartPlaying() {
        // Stops any row video when the main player starts, so only one of them plays.
        stopMaterialListVideo();
        mSuperPlayerView.hideTips();
    }

    @Override
    public void onFirstIFrameArrived() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only what onPause paused; a player that was already paused or ended stays as it
        // was.
        if (mPlayStateBeforeOnPause == SuperPlayerDef.PlayerState.PLAYING ||
                mPlayStateBeforeOnPause == SuperPlayerDef.PlayerState.LOADING) {
            XLog.d("onResume state :" + mSuperPlayerView.getPlayerState());
            mSuperPlayerView.onResume();
        }

        // Sets the immersive fullscreen system UI flags again when the player is in fullscreen
        // mode.
        if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            View decorView = getWindow().getDecorView();
            if (decorView == null) {
                return;
            }
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved before pausing, so onResume can tell whether playback was running.
        mPlayStateBeforeOnPause = mSuperPlayerView.getPlayerState();
        XLog.d("onPause state :" + mSuperPlayerView.getPlayerState());
        if (mPlayStateBeforeOnPause == SuperPlayerDef.PlayerState.PLAYING ||
                mPlayStateBeforeOnPause == SuperPlayerDef.PlayerState.LOADING) {
            mSuperPlayerView.onPause();
        }
        // A row player kept for fullscreen is not stopped while it is paused. Opening fullscreen
        // pauses the row, so the row keeps its state until onActivityResult restores it.
        if (mPlayerBeforeEnterFullScreen == null ||
                mPlayerBeforeEnterFullScreen.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
            stopMaterialListVideo();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the list, resets the main player, stops any row video and dismisses the commit
        // dialog.
        super.onDestroy();
        XLog.d("onDestroy state :" + mSuperPlayerView.getPlayerState());
        mediaInfos.clear();
        releasePlayer();
        stopMaterialListVideo();
        hideDialog();
    }

    private void releasePlayer() {
        mSuperPlayerView.resetPlayer();
    }

    @Override
    public void onBackPressed() {
        // The back key goes to the player view's onBack and the activity's own back handling is
        // not called; the activity closes through onClickSmallReturnBtn or the back icon.
        mSuperPlayerView.onBack();
    }

    @Override
    public void onClick(View v) {
        // All button clicks are ignored while the main player is in fullscreen.
        if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            return;
        }
        int resId = v.getId();
        // The four action buttons first need a source path and then a positive duration; the
        // select and back icons skip both checks.
        if (mPath == null && (resId == R.id.rl_commit || resId == R.id.rl_crop
                || resId == R.id.rl_play || resId == R.id.rl_cap)) {
            Toast.makeText(ExerciseUploadActivity.this, getResources().getString(R.string.player_tips_before_play), Toast.LENGTH_SHORT).show();
            return;
        }
        if (duration <= 0 && (resId == R.id.rl_commit || resId == R.id.rl_crop
                || resId == R.id.rl_play || resId == R.id.rl_cap)) {
            Toast.makeText(ExerciseUploadActivity.this, getResources().getString(R.string.hwk_operation_error_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any row video is stopped before an action button runs, so only the main player is
        // active.
        if (resId == R.id.rl_crop || resId == R.id.rl_play
                || resId == R.id.rl_cap || resId == R.id.rl_commit) {
            stopMaterialListVideo();
        }
        switch (resId) {
            case R.id.rl_crop:
                int mediaFileNum = mediaInfos.size();
                // Cutting is refused at 18 items, or once 4 videos are in the list, e.g. 3 videos
                // and 5 images still allow one more cut.
                if (mediaFileNum >= MAX_UPLOAD_FILES_NUM) {
                    ToastTool.show("文件数量不能超过" + MAX_UPLOAD_FILES_NUM + "个！", this);
                    return;
                } else {
                    int videoNum = 0;
                    for (int i = 0; i < mediaInfos.size(); i++) {
                        MediaFileInfo mediaFileInfo = mediaInfos.get(i);
                        if (mediaFileInfo.getIsVideo()) {
                            videoNum++;
                        }
                    }
                    if (videoNum >= 4) {
                        ToastTool.show("每次提交不允许超过4个视频！", this);
                        return;
                    }
                }
                long currentClickTime = System.currentTimeMillis();
                // Clicks within 1200 ms of the last accepted cut or capture are refused, e.g. a
                // capture at 1000 ms and a cut at 2000 ms are 1000 ms apart, so the cut is refused
                // and the timestamp stays at 1000.
                if (mLastCaptureTime <= 0 || currentClickTime - mLastCaptureTime > 1200) {
                    mLastCaptureTime = currentClickTime;
                } else {
                    ToastTool.show("操作太频繁，请稍后再操作！", this);
                    break;
                }
                // The main player is paused before the worker thread starts the cut.
                mSuperPlayerView.pause();
                cutVideo();
                break;
            case R.id.rl_play:
                // Preview: seek to the range start, resume if needed, and set the flag that makes
                // onCurPosition pause at cutEndTime.
                mSuperPlayerView.seek(cutBeginTime);
                if (mSuperPlayerView.getPlayerState() != SuperPlayerDef.PlayerState.PLAYING) {
                    mSuperPlayerView.resume();
                }
                bPreviewCutVideo = true;
                break;
            case R.id.rl_cap:
                // Capture checks only the total count, not the video count, and uses the same 1200
                // ms throttle; the timestamp moves only when a click is accepted.
                mediaFileNum = mediaInfos.size();
                if (mediaFileNum >= MAX_UPLOAD_FILES_NUM) {
                    ToastTool.show("文件数量不能超过" + MAX_UPLOAD_FILES_NUM + "个！", this);
                    return;
                }
                currentClickTime = System.currentTimeMillis();
                if (mLastCaptureTime <= 0 || currentClickTime - mLastCaptureTime > 1200) {
                    showLoadingView();
                    mSuperPlayerView.onSnapshot();// 发出截图请求
                    mLastCaptureTime = currentClickTime;
                } else {
                    ToastTool.show(getResources().getString(R.string.opertion_too_frequently), this);
                }
                break;
            case R.id.rl_commit:
                // Only a list of more than 18 items is refused; the dialog receives the shared
                // list itself.
                if (mediaInfos.size() > MAX_UPLOAD_FILES_NUM) {
                    ToastTool.show(String.format(getResources().getString(R.string.commit_error_hint1), MAX_UPLOAD_FILES_NUM), this);
                    return;
                }
                showDialog();
                break;
            case R.id.iv_select:
                checkPermissions();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void hideDialog() {
        // Dropping the reference makes the next showDialog create a fresh dialog.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void showDialog() {
        // An existing dialog is reused, but its callback and media list are set again before each
        // show.
        if (mDialog == null) {
            mDialog = new ExerciseCommitDialog();
        }
        mDialog.setCommitStatusCallback(this);
        mDialog.setMediaFileInfos(mediaInfos);
        mDialog.show(getSupportFragmentManager(), "exercise");
    }

    private void showFileSelectDialog() {
        // Opens the system video picker; request code 101 is matched in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        startActivityForResult(intent, 101);
    }

    /**
     * 播放素材宫格中的视频文件
     *
     * @param position 视频所在索引位置
     */
    private void playMaterialListVideo(int position) {

        MediaFileInfo mediaInfo = mListAdapter.getData().get(position);
        ImageView ivPlay = (ImageView) mListAdapter.getViewByPosition(position, R.id.iv_play);
        if (ivPlay == null) return;
        // The row's player and its video surface are both read from tags on the play icon, and
        // nothing plays unless both are present.
        SuperPlayerImpl player = (SuperPlayerImpl) ivPlay.getTag();
        TXCloudVideoView playVideo = (TXCloudVideoView) ivPlay.getTag(R.id.superplayer_cloud_video_view);
        if ((player == null) || (playVideo == null)) {
            return;
        }
        // The surface and the shared observer are attached before play, so the observer callbacks
        // update this row.
        player.setPlayerView(playVideo);
        player.setObserver(mSuperPlayerObserver);
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = "";
        model.url = mediaInfo.getValidMediaPath();
        player.play(model);
        ImageView iv_src = (ImageView) ivPlay.getTag(R.id.iv_src);
        ImageView iv_loading = (ImageView) ivPlay.getTag(R.id.iv_loading);
        // The loading icon stays visible until the observer's onFirstIFrameArrived hides it.
        ivPlay.setVisibility(View.INVISIBLE);
        playVideo.setVisibility(View.VISIBLE);
        if (iv_src != null) {
            iv_src.setVisibility(View.INVISIBLE);
        }
        if (iv_loading != null) {
            iv_loading.setVisibility(View.VISIBLE);
        }
        // App-level audio material playback is stopped when a row video starts.
        ApplicationImpl.stopAudioMaterialPlay(this);
    }

    /**
     * 停止播放素材宫格中的视频文件
     */
    private void stopMaterialListVideo() {
        // Stops the active row's player, but only while it is playing, paused or loading, then
        // shows the play icon and cover again and hides the surface and fullscreen button.
        int adapterPosition = mListAdapter.getPlayingVideoItemIndex();
        if (adapterPosition >= 0 && adapterPosition < mListAdapter.getData().size()) {
            // 素材宫格中对应的视频指定播放视图ImageView
            ImageView playImageView = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.iv_play);
            if (playImageView == null) return;
            SuperPlayerImpl videoPlayer = (SuperPlayerImpl) playImageView.getTag();
            if (videoPlayer == null)
                return;
            SuperPlayerDef.PlayerState state = videoPlayer.getPlayerState();
            if (state != SuperPlayerDef.PlayerState.PLAYING &&
                    state != SuperPlayerDef.PlayerState.PAUSE &&
                    state != SuperPlayerDef.PlayerState.LOADING) {
                return;
            }
            videoPlayer.stop();
            TXCloudVideoView superPlayerVideoView = (TXCloudVideoView) playImageView.getTag(R.id.superplayer_cloud_video_view);
            ImageView ivSrcImage = (ImageView) playImageView.getTag(R.id.iv_src);
            // The fullscreen button is stored on the play icon under the
            // superplayer_iv_full_screen tag.
            ImageView ivProgress = (ImageView) playImageView.getTag(R.id.superplayer_iv_full_screen);
            playImageView.setVisibility(View.VISIBLE);
            if (ivSrcImage != null) {
                ivSrcImage.setVisibility(View.VISIBLE);
            }
            if (superPlayerVideoView != null) {
                superPlayerVideoView.setVisibility(View.INVISIBLE);
            }
            if (ivProgress != null) {
                ivProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A pauseIndex of -1 pauses whichever row is active; any other index pauses only if it matches
     * the active row, e.g. with row 2 active, a tap on row 3's surface does nothing.
     */
    private void pauseMaterialListVideo(int pauseIndex) {
        int adapterPosition = mListAdapter.getPlayingVideoItemIndex();
        if (adapterPosition < 0 || adapterPosition >= mListAdapter.getData().size())
            return;
        // 素材宫格中对应的视频指定播放视图ImageView
        ImageView playImageView = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.iv_play);
        if (playImageView == null) return;
        SuperPlayerImpl videoPlayer = (SuperPlayerImpl) playImageView.getTag();
        if (videoPlayer == null)
            return;
        if (adapterPosition != pauseIndex && pauseIndex != -1)
            return;
        SuperPlayerDef.PlayerState state = videoPlayer.getPlayerState();
        // Only a playing or loading player is paused; the play icon is shown again and the
        // fullscreen and loading icons are hidden.
        if (state == SuperPlayerDef.PlayerState.PLAYING ||
                state == SuperPlayerDef.PlayerState.LOADING) {
            videoPlayer.pause();
            ImageView ivProgress = (ImageView) playImageView.getTag(R.id.superplayer_iv_full_screen);
            ImageView iv_loading = (ImageView) playImageView.getTag(R.id.iv_loading);
            playImageView.setVisibility(View.VISIBLE);
            if (ivProgress != null) {
                ivProgress.setVisibility(View.INVISIBLE);
            }
            if (iv_loading != null) {
                iv_loading.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Resumes the active row only from PAUSE, showing its surface and fullscreen button and hiding
     * the play icon and cover.
     */
    private void resumeMaterialListVideo() {
        int adapterPosition = mListAdapter.getPlayingVideoItemIndex();
        if (adapterPosition < 0 || adapterPosition >= mListAdapter.getData().size())
            return;
        // 素材宫格中对应的视频指定播放视图ImageView
        ImageView playImageView = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.iv_play);
        if (playImageView == null) return;
        SuperPlayerImpl videoPlayer = (SuperPlayerImpl) playImageView.getTag();
        if (videoPlayer == null)
            return;
        if (videoPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            videoPlayer.resume();
            TXCloudVideoView superPlayerVideoView = (TXCloudVideoView) playImageView.getTag(R.id.superplayer_cloud_video_view);
            ImageView ivProgress = (ImageView) playImageView.getTag(R.id.superplayer_iv_full_screen);
            ImageView ivSrcImage = (ImageView) playImageView.getTag(R.id.iv_src);
            playImageView.setVisibility(View.INVISIBLE);
            if (ivSrcImage != null) {
                ivSrcImage.setVisibility(View.INVISIBLE);
            }
            if (ivProgress != null) {
                ivProgress.setVisibility(View.VISIBLE);
            }
            if (superPlayerVideoView != null) {
                superPlayerVideoView.setVisibility(View.VISIBLE);
            }
            // A position left by a paused return from fullscreen is applied once, e.g.
            // resumeFromPos 8000 seeks there and is then reset so a later resume does not jump
            // back.
            if (resumeFromPos > 0) {
                videoPlayer.seek(resumeFromPos);
                resumeFromPos = 0;
            }
        }
    }

    /**
     * One observer shared by all row players; each callback finds the active row through
     * getPlayingVideoItemIndex and checks every view lookup for null before use.
     */
    private SuperPlayerObserver mSuperPlayerObserver = new SuperPlayerObserver() {
        @Override
        public void onPlayStop() {
            // On stop the row returns to its idle look: cover and play icon visible, surface and
            // fullscreen button gone, time text hidden.
            int adapterPosition = mListAdapter.getPlayingVideoItemIndex();
            if (adapterPosition < 0 || adapterPosition >= mListAdapter.getData().size())
                return;
            // 将素材宫格中对应的视频指定播放按钮图标恢复为原来的显示状态
            ImageView playImageView = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.iv_play);
            ImageView srcImageView = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.iv_src);
            ImageView ivProgress = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.superplayer_iv_full_screen);
            TextView tvTime = (TextView) mListAdapter.getViewByPosition(adapterPosition, R.id.tv_time);
            TXCloudVideoView superPlayerVideoView = (TXCloudVideoView) mListAdapter.getViewByPosition(adapterPosition, R.id.superplayer_cloud_video_view);
            if (playImageView != null) {
                playImageView.setVisibility(View.VISIBLE);
            }
            if (srcImageView != null) {
                srcImageView.setVisibility(View.VISIBLE);
            }
            if (superPlayerVideoView != null) {
                superPlayerVideoView.setVisibility(View.GONE);
            }
            if (ivProgress != null) {
                ivProgress.setVisibility(View.GONE);
            }
            if (tvTime != null) {
                tvTime.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPlayBegin(String url) {
            super.onPlayBegin(url);
            // On play start the cover and play icon are hidden and the surface is shown.
            int adapterPosition = mListAdapter.getPlayingVideoItemIndex();
            if (adapterPosition < 0 || adapterPosition >= mListAdapter.getData().size())
                return;
            ImageView playImageView = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.iv_play);
            ImageView srcImageView = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.iv_src);
            TXCloudVideoView superPlayerVideoView = (TXCloudVideoView) mListAdapter.getViewByPosition(adapterPosition, R.id.superplayer_cloud_video_view);
            if (srcImageView != null) {
                srcImageView.setVisibility(View.INVISIBLE);
            }
            if (superPlayerVideoView != null) {
                superPlayerVideoView.setVisibility(View.VISIBLE);
            }
            if (playImageView != null) {
                playImageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onFirstIFrameArrived() {
            super.onFirstIFrameArrived();
            // The first frame replaces the loading icon with the time text and the fullscreen
            // button.
            int adapterPosition = mListAdapter.getPlayingVideoItemIndex();
            if (adapterPosition < 0 || adapterPosition >= mListAdapter.getData().size())
                return;
            ImageView pictureInPictureView = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.superplayer_iv_full_screen);
            ImageView pictureInLoadingView = (ImageView) mListAdapter.getViewByPosition(adapterPosition, R.id.iv_loading);
            TextView tvTime = (TextView) mListAdapter.getViewByPosition(adapterPosition, R.id.tv_time);
            if (tvTime != null) {
                tvTime.setVisibility(View.VISIBLE);
            }
            if (pictureInPictureView != null) {
                pictureInPictureView.setVisibility(View.VISIBLE);
            }
            if (pictureInLoadingView != null) {
                pictureInLoadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayProgress(long current, long duration) {
            super.onPlayProgress(current, duration);
            int adapterPosition = mListAdapter.getPlayingVideoItemIndex();
            if (adapterPosition < 0 || adapterPosition >= mListAdapter.getData().size())
                return;
            TextView tvTime = (TextView) mListAdapter.getViewByPosition(adapterPosition, R.id.tv_time);
            if (tvTime != null) {
                // The time text shows "current - total", each formatted by Utils.secondsToString.
                String timeStr = Utils.secondsToString(current) + " - " + Utils.secondsToString(duration);
                tvTime.setText(timeStr);
            }
        }
    };

    private void openImageViewer(View view, int i) {
        // Passes the cover path and media path to the image viewer, always in portrait.
        MediaFileInfo mediaFileInfo = mListAdapter.getData().get(i);
        Intent intent = new Intent();
        intent.putExtra("cover_url", mediaFileInfo.getCover_path());
        intent.putExtra("image_url", mediaFileInfo.getValidMediaPath());
        intent.putExtra("isPortrait", true);
        intent.setClass(this, ImageViewerActivity.class);
        startActivity(intent);
    }

    private void openVPlayerActivity(int i, int curPos, boolean isFull) {
        // The fullscreen player opens read-only at curPos, with screen capture off, and is set to
        // close when not in fullscreen.
        MediaFileInfo mediaFileInfo = mListAdapter.getData().get(i);
        Intent intent = new Intent();
        intent.putExtra("media_file", mediaFileInfo);
        intent.putExtra("editable", false);
        intent.putExtra("curPos", curPos);
        intent.putExtra("isFull", isFull);
        intent.putExtra("quitWhenNotFull", true);// 在非全屏情况下，点击return键直接退出
        intent.putExtra("isScreenCaptureEnable", false);
        intent.setClass(this, ZxwVPlayerActivity.class);
        startActivityForResult(intent, ACTIVITY_PLAY_VIDEO_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XLog.d("ExerciseUploadActivity-onActivityResult: requestCode == " + requestCode);
        // Picker result: any missing intent, Uri or resolved path ends here without changes.
        if (requestCode == 101) {
            if (data == null) return;
            Uri dataUri = data.getData();
            if (dataUri == null) return;
            String pickedPath = FileUtils.uriToFilePath2(this, dataUri);
            if (pickedPath == null) return;
            try {
                // Only files that pass Mp4FileCheck are accepted; a check that throws shows the
                // same invalid-file toast.
                if (Mp4FileCheck.isMp4File(pickedPath)) { /// 这里只支持MP4文件
                    // mPath is set before the message is posted, because playVideo reads the
                    // duration from mPath.
                    mPath = pickedPath;
                    String title = mPath.substring(mPath.lastIndexOf('/') + 1);
                    Message msg = Message.obtain();
                    msg.what = MSG_CHOOSE_VIDEO;
                    msg.obj = mPath;
                    mHandler.sendMessage(msg);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.invalid_mp4), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.invalid_mp4), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == ACTIVITY_PLAY_VIDEO_REQ) {// 处理播放器的返回信息
            // curPos and curState are read only when resultCode is 4129, and only if a row was
            // opened in fullscreen.
            if (resultCode == 4129) {
                if (data == null) return;
                int curPos = data.getIntExtra("curPos", 0);
                int curState = data.getIntExtra("curState", 0);
                if (mPlayerBeforeEnterFullScreen != null) {
                    // curState is compared with PlayerState ordinals: END stops the row, PAUSE
                    // saves curPos for the next resume and pauses the active row, and PLAYING
                    // seeks the kept player to curPos before resuming.
                    if (curState == SuperPlayerDef.PlayerState.END.ordinal()) {
                        stopMaterialListVideo();
                    } else if (curState == SuperPlayerDef.PlayerState.PAUSE.ordinal()) {
                        resumeFromPos = curPos;
                        pauseMaterialListVideo(-1);
                    } else if (curState == SuperPlayerDef.PlayerState.PLAYING.ordinal()) {
                        if (curPos > 0) {
                            mPlayerBeforeEnterFullScreen.seek(curPos);
                        }
                        resumeMaterialListVideo();
                    }
                    // Cleared so that onPause stops row videos again as usual.
                    mPlayerBeforeEnterFullScreen = null;
                }

            }
        }
    }

    @Override
    public void onCommitSuccess() {
        // Puts commitState 1 into the launch intent and returns it with
        // ACTIVITY_COMMIT_EXERCISE_RESULT before closing.
        Intent intent = this.getIntent();
        intent.putExtra("commitState", 1);
        this.setResult(ACTIVITY_COMMIT_EXERCISE_RESULT, intent);
        finish();
    }

    @Override
    public void onCommitFail() {

    }
}
