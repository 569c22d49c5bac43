/*
 * Hosts a video player view, a recorder view and a full-screen controller in one RelativeLayout,
 * and connects the controller, the player and the host app to each other. Construction inflates a
 * layout, moves its three top-level children into this view, and then creates a SuperPlayerImpl
 * that renders into mTXCloudVideoView. initView must run before initPlayer, because the player
 * needs that view. Controller actions arrive through mControllerCallback and become SuperPlayer
 * calls, and device actions arrive through mTvCallback and go to the host's
 * OnSuperPlayerViewCallback. Player events come back through mSuperPlayerObserver, which updates
 * the controller and starts or stops the shared NetWatcher.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lantanex.recordlib.RecorderImpl;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.demo.superplayer.model.SuperPlayer;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerImpl;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerObserver;
import com.tencent.liteav.demo.superplayer.model.entity.PlayImageSpriteInfo;
import com.tencent.liteav.demo.superplayer.model.entity.PlayKeyFrameDescInfo;
import com.tencent.liteav.demo.superplayer.model.entity.VideoQuality;
import com.tencent.liteav.demo.superplayer.model.utils.NetWatcher;
import com.tencent.liteav.demo.superplayer.ui.player.Player;
import com.tencent.liteav.demo.superplayer.ui.player.SingleSuperPlayer;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class SingleSuperPlayerView extends RelativeLayout {
    private static final String TAG = "SuperPlayerView";

    private Context mContext;
    private ViewGroup mRootView;
    private SingleSuperPlayer mFullScreenPlayer;
    private SuperPlayer mSuperPlayer;
    private TXCloudVideoView mTXCloudVideoView;
    private OnSuperPlayerViewCallback mPlayerViewCallback;
    /**
     * Created in initPlayer, or later in onPlayTimeShiftLive if it is still null. It is stopped on
     * stop, and also on pause or seek when the player type is not VOD.
     */
    private NetWatcher mWatcher;
    private RecorderImpl mRecorderImpl;
    private RelativeLayout mBigWindow;
    private RelativeLayout mSmallWindow;

    public SingleSuperPlayerView(Context context) {
        super(context);
        initialize(context);
    }

    public SingleSuperPlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public SingleSuperPlayerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
        initView();
        initPlayer();
    }

    private void initView() {
        // The layout is inflated without a parent, so mRootView only holds the children until they
        // are moved into this view.
        mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.single_superplayer_vod_view, null);
        mTXCloudVideoView = (TXCloudVideoView) mRootView.findViewById(R.id.superplayer_cloud_video_view);
        mFullScreenPlayer = (SingleSuperPlayer) mRootView.findViewById(R.id.superplayer_controller_full);
        mRecorderImpl = mRootView.findViewById(R.id.record_view);
        mBigWindow = (RelativeLayout) mRootView.findViewById(R.id.rl_big_window);
        mSmallWindow = (RelativeLayout) mRootView.findViewById(R.id.rl_small_window);
        // A view can have only one parent, so each child is detached from mRootView before
        // addView; otherwise addView throws IllegalStateException.
        removeAllViews();
        mRootView.removeView(mBigWindow);
        mRootView.removeView(mSmallWindow);
        mRootView.removeView(mFullScreenPlayer);
        // RelativeLayout draws children in the order they were added, so the controller, added
        // last, draws over both windows.
        addView(mBigWindow);
        addView(mSmallWindow);
        addView(mFullScreenPlayer);

        // This is the starting arrangement: playback in the big window and the recorder in the
        // small one, which matches bigShowPlay starting as true.
        mBigWindow.removeAllViews();
        mBigWindow.addView(mTXCloudVideoView);
        mSmallWindow.removeAllViews();
        mSmallWindow.addView(mRecorderImpl);
        mFullScreenPlayer.setCallback(mControllerCallback);
        mFullScreenPlayer.setTvCallback(mTvCallback);
    }

    private void initPlayer() {
        // The player draws into mTXCloudVideoView, so when changeFrame moves that view between
        // windows, the playback picture moves with it.
        mSuperPlayer = new SuperPlayerImpl(mContext, mTXCloudVideoView);
        mSuperPlayer.setObserver(mSuperPlayerObserver);
        // The guard makes sure only one NetWatcher is created here.
        if (mWatcher == null) {
            mWatcher = new NetWatcher(mContext);
        }
    }

    public void playWithModel(SuperPlayerModel model) {
        mSuperPlayer.play(model);
    }

    public void play(String url) {
        mSuperPlayer.play(url);
    }

    public void onResume() {
        mSuperPlayer.resume();
    }

    /**
     * The host's lifecycle pause calls pauseVod, while a pause from the controller calls pause and
     * may also stop the watcher.
     */
    public void onPause() {
        mSuperPlayer.pauseVod();
    }

    /**
     * Stops playback and the NetWatcher; the controller is released separately through release().
     */
    public void resetPlayer() {
        stopPlay();
    }

    private void stopPlay() {
        mSuperPlayer.stop();
        if (mWatcher != null) {
            mWatcher.stop();
        }
    }

    public SuperPlayerDef.PlayerState getPlayerState() {
        return mSuperPlayer.getPlayerState();
    }

    public SuperPlayerDef.PlayerType getPlayType() {
        return mSuperPlayer.getPlayerType();
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        mPlayerViewCallback = callback;
    }

    /**
     * Turns controller UI actions into SuperPlayer calls; changeFrame also swaps which window
     * shows which view.
     */
    private Player.Callback mControllerCallback = new Player.Callback() {
        @Override
        public void onBackPressed(SuperPlayerDef.PlayerMode playMode) {
            // Forwarded to the host whatever playMode is passed; nothing happens if no host
            // callback is set.
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.onClickSmallReturnBtn();
            }
        }

        @Override
        public void onPause() {
            mSuperPlayer.pause();
            // For non-VOD playback, pausing also stops the NetWatcher that onPlayTimeShiftLive
            // started.
            if (mSuperPlayer.getPlayerType() != SuperPlayerDef.PlayerType.VOD && mWatcher != null) {
                mWatcher.stop();
            }
        }

        @Override
        public void onResume() {
            // END restarts from the beginning and PAUSE resumes in place; any other state, such as
            // PLAYING or LOADING, is ignored.
            if (mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.END) {
                mSuperPlayer.reStart();
            } else if (mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                mSuperPlayer.resume();
            }
        }

        @Override
        public void onSeekTo(int position) {
            mSuperPlayer.seek(position);
        }

        @Override
        public void onResumeLive() {
            mSuperPlayer.resumeLive();
        }

        @Override
        public void onSnapshot() {
            mSuperPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
                @Override
                public void onSnapshot(Bitmap bmp) {
                    // A null bitmap means the snapshot failed, so a toast is shown instead of the
                    // popup.
                    if (bmp != null) {
                        showSnapshotWindow(bmp);
                    } else {
                        showToast(R.string.superplayer_screenshot_fail);
                    }
                }
            });
        }

        @Override
        public void onDanmuToggle(boolean show) {

        }

        @Override
        public void onSwitchPlayMode(SuperPlayerDef.PlayerMode playerMode) {

        }

        @Override
        public void onQualityChange(VideoQuality videoQuality) {
            // The controller's quality display is updated first, then the player switches stream.
            mFullScreenPlayer.updateVideoQuality(videoQuality);
            mSuperPlayer.switchStream(videoQuality);
        }

        @Override
        public void onSpeedChange(float speedLevel) {
            mSuperPlayer.setRate(speedLevel);
        }

        @Override
        public void onMirrorToggle(boolean isMirror) {
            mSuperPlayer.setMirror(isMirror);
        }

        @Override
        public void onHWAccelerationToggle(boolean isAccelerate) {
            mSuperPlayer.enableHardwareDecode(isAccelerate);
        }

        @Override
        public void onFloatPositionChange(int x, int y) {

        }

        @Override
        public void changeFrame(boolean isLocal) {
            // Local mode puts only the recorder in the big window and empties the small one, so
            // the video view is left off screen. Leaving local mode flips bigShowPlay once, so the
            // toggle below restores the earlier layout. Trace: bigShowPlay true, changeFrame(true)
            // sets isSetLocal; changeFrame(false) flips bigShowPlay to false, the else branch
            // runs, the video goes back to the big window and bigShowPlay is true again.
            if (isLocal) {
                // Both windows are emptied before any addView, because each view can be in only
                // one window at a time.
                mBigWindow.removeAllViews();
                mSmallWindow.removeAllViews();
                mBigWindow.addView(mRecorderImpl);
                isSetLocal = true;
            } else {
                if (isSetLocal) {
                    bigShowPlay = !bigShowPlay;
                    isSetLocal = false;
                }
                // Without local mode, each call swaps the two views and inverts bigShowPlay: true
                // puts the recorder in the big window, false puts the video in the big window.
                if (bigShowPlay) {
                    bigShowPlay = false;
                    mBigWindow.removeAllViews();
                    mSmallWindow.removeAllViews();
                    mBigWindow.addView(mRecorderImpl);
                    mSmallWindow.addView(mTXCloudVideoView);
                } else {
                    bigShowPlay = true;
                    mBigWindow.removeAllViews();
                    mSmallWindow.removeAllViews();
                    mBigWindow.addView(mTXCloudVideoView);
                    mSmallWindow.addView(mRecorderImpl);
                }
            }
        }

    };

    /**
     * 大窗口是否显示播放画面
     */
    private boolean bigShowPlay = true;

    /**
     * Set while changeFrame(true) has put the recorder alone in the big window, and cleared by the
     * next changeFrame(false).
     */
    private boolean isSetLocal = false;

    /**
     * Forwards each device action from the controller to the host under a matching name; every
     * method does nothing when no host callback is set.
     */
    private Player.TvCallback mTvCallback = new Player.TvCallback() {
        @Override
        public void setSearchDevice() {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.setSearchDevice();
            }
        }

        @Override
        public void setPlayDevice(ClingDevice mSelDevice) {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.setPlayDevice(mSelDevice);
            }
        }

        @Override
        public void setResume() {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.setResumeDevice();
            }
        }

        @Override
        public void setPause() {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.setPauseDevice();
            }
        }

        @Override
        public void setStop() {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.setStopDevice();
            }
        }

        @Override
        public void cancelSearch() {
            if (mPlayerViewCallback != null) {
                mPlayerViewCallback.setCancelSearchDevice();
            }
        }
    };

    /**
     * Reflects player events in the controller UI and drives NetWatcher: loading enters, begin
     * exits, and stop ends monitoring.
     */
    private SuperPlayerObserver mSuperPlayerObserver = new SuperPlayerObserver() {
        @Override
        public void onPlayBegin(String playUrl) {

            // The play URL is shown as the controller title.
            mFullScreenPlayer.updatePlayState(SuperPlayerDef.PlayerState.PLAYING);
            updateTitle(playUrl);
            if (mWatcher != null) {
                // Pairs with enterLoading in onPlayLoading, which ends the loading period the
                // watcher is timing.
                mWatcher.exitLoading();
            }
        }

        @Override
        public void onPlayPause() {
            mFullScreenPlayer.updatePlayState(SuperPlayerDef.PlayerState.PAUSE);
        }

        @Override
        public void onPlayStop() {
            mFullScreenPlayer.updatePlayState(SuperPlayerDef.PlayerState.END);
            if (mWatcher != null) {
                mWatcher.stop();
            }
        }

        @Override
        public void onPlayLoading() {
            // Each loading event tells the watcher that buffering has started; onPlayBegin ends
            // it.
            mFullScreenPlayer.updatePlayState(SuperPlayerDef.PlayerState.LOADING);
            if (mWatcher != null) {
                mWatcher.enterLoading();
            }
        }

        @Override
        public void onPlayProgress(long current, long duration) {
            mFullScreenPlayer.updateVideoProgress(current, duration);
        }

        @Override
        public void onError(int code, String message) {
            // The error code is not used; only the message is shown.
            showToast(message);
        }

        @Override
        public void onSeek(int position) {
            // Seeking in non-VOD playback stops the watcher, the same way a controller pause does.
            if (mSuperPlayer.getPlayerType() != SuperPlayerDef.PlayerType.VOD && mWatcher != null) {
                mWatcher.stop();
            }

        }


        @Override
        public void onSwitchStreamStart(boolean isSuccess, SuperPlayerDef.PlayerType playerType,
                                        VideoQuality quality) {
            // Stream-switch toasts appear only for LIVE; VOD switch events show nothing here.
            if (playerType == SuperPlayerDef.PlayerType.LIVE) {
                if (isSuccess) {
                    Toast.makeText(mContext, "正在切换到" + quality.title + "...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "切换" + quality.title + "清晰度失败，请稍候重试", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onSwitchStreamEnd(boolean isSuccess, SuperPlayerDef.PlayerType playerType,
                                      VideoQuality quality) {
            if (playerType == SuperPlayerDef.PlayerType.LIVE) {
                if (isSuccess) {
                    Toast.makeText(mContext, "清晰度切换成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "清晰度切换失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPlayerTypeChange(SuperPlayerDef.PlayerType playerType) {
            mFullScreenPlayer.updatePlayType(playerType);
        }

        @Override
        public void onPlayTimeShiftLive(TXLivePlayer player, String url) {
            // Creates the watcher if it is null, then starts monitoring with the given URL and
            // player.
            if (mWatcher == null) {
                mWatcher = new NetWatcher(mContext);
            }
            mWatcher.start(url, player);
        }

        @Override
        public void onVideoQualityListChange(List<VideoQuality> qualities, VideoQuality defaultVideoQuality) {
            // The list is set first, then the default entry is marked as the current quality.
            mFullScreenPlayer.setVideoQualityList(qualities);
            mFullScreenPlayer.updateVideoQuality(defaultVideoQuality);
        }

        @Override
        public void onVideoImageSpriteAndKeyFrameChanged(PlayImageSpriteInfo imageSpriteInfo,
                                                         List<PlayKeyFrameDescInfo> keyFrameDescInfoList) {
            mFullScreenPlayer.updateImageSpriteInfo(imageSpriteInfo);
            mFullScreenPlayer.updateKeyFrameDescInfo(keyFrameDescInfoList);
        }
    };

    private void updateTitle(String title) {
        mFullScreenPlayer.updateTitle(title);
    }

    /**
     * Shows the bitmap in a popup near the top of this view, saves it on a background thread, and
     * dismisses the popup after 3000 ms using this view's postDelayed. The same bitmap is used by
     * the popup and by the save task.
     */
    private void showSnapshotWindow(final Bitmap bmp) {
        final PopupWindow popWindow = new PopupWindow(mContext);
        popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.superplayer_layout_new_vod_snap, null);
        ImageView iv = (ImageView) view.findViewById(R.id.superplayer_iv_snap);
        iv.setImageBitmap(bmp);
        popWindow.setContentView(view);
        popWindow.setOutsideTouchable(true);
        // 显示窗口
        popWindow.showAtLocation(this, Gravity.TOP, 1800, 300);
        // AsyncTask.execute runs the save on a shared background executor, so the file and
        // MediaStore writes stay off the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                save2MediaStore(mContext, bmp);
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //取消图片对话框
                popWindow.dismiss();
            }
        }, 3000);
    }


    /**
     * Implemented by the host. onClickSmallReturnBtn comes from the controller's back action; the
     * other methods come from mTvCallback.
     */
    public interface OnSuperPlayerViewCallback {
        void onClickSmallReturnBtn();

        void setSearchDevice();

        void setPlayDevice(ClingDevice mSelDevice);

        void setResumeDevice();

        void setPauseDevice();

        void setStopDevice();

        void setCancelSearchDevice();
    }

    /**
     * Releases only the controller; the player is stopped through resetPlayer.
     */
    public void release() {
        if (mFullScreenPlayer != null) {
            mFullScreenPlayer.release();
        }
    }

    /**
     * Calls release when the object is garbage-collected; anything it throws is logged so it does
     * not propagate out of finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            release();
        } catch (Throwable e) {
            TXCLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * This method and the ones after it let the host push device state into the controller UI.
     * Each one calls mFullScreenPlayer directly, so they must run after construction.
     */
    public void connectTv() {
        mFullScreenPlayer.setConnectUI();
    }

    public void playTv() {
        mFullScreenPlayer.setPlayingUI();
    }

    public void pauseTv() {
        mFullScreenPlayer.setPauseUI();
    }

    public void retryTv() {
        mFullScreenPlayer.setRetryUI();
    }

    public void setDeviceList(List<ClingDevice> mDeviceList) {
        mFullScreenPlayer.setDeviceList(mDeviceList);
    }

    public void errorTv() {
        mFullScreenPlayer.setErrorUI();
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private void showToast(int msgId) {
        Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the bitmap twice: once as a JPEG file in the app's external files directory, and once
     * through a new MediaStore image row. The row's DATA column points to the first file, and its
     * SIZE is taken from that file.
     */
    public static void save2MediaStore(Context context, Bitmap bitmap) {
        File sdcardDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available; in that case
        // nothing is saved.
        if (sdcardDir == null) {
            Log.e(TAG, "sdcardDir is null");
            return;
        }
        File bitmapDir = new File(sdcardDir, "superplayer");
        if (!bitmapDir.exists()) {
            bitmapDir.mkdir();
        }

        // 以秒为单位的时间戳
        long dateSeconds = System.currentTimeMillis() / 1000;
        // The name is the time in whole seconds, so 5 400 ms gives 5 and "5.jpg". Two snapshots in
        // the same second get the same name.
        String filename = dateSeconds + ".jpg";
        File out = new File(bitmapDir, filename);
        String path = out.getAbsolutePath();

        File fileOld = new File(path);
        // An older file with the same name is deleted, so a second snapshot in the same second
        // replaces the first.
        if (fileOld.exists()) {
            fileOld.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // Quality 100 is the maximum JPEG quality. Write errors are only printed, and the
            // MediaStore step below still runs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Any failure in the MediaStore step is logged and not rethrown; the file written above
        // stays in place.
        try {
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            String IMAGE_MIME_TYPE = "image/jpeg";
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            values.put(MediaStore.Images.ImageColumns.TITLE, filename);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateSeconds);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateSeconds);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, IMAGE_MIME_TYPE);
            values.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.getWidth());
            values.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.getHeight());
            Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // try-with-resources closes the content stream even if compress or flush throws.
            try (OutputStream outStream = resolver.openOutputStream(insertUri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            }
            // The values are cleared so that the update changes only SIZE on the row just
            // inserted.
            values.clear();
            values.put(MediaStore.Images.ImageColumns.SIZE, new File(path).length());
            resolver.update(insertUri, values, null, null);
        } catch (Exception e) {
            TXCLog.e(TAG, Log.getStackTraceString(e));
        }
    }
}
