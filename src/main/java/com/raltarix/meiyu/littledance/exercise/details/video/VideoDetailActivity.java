/*
 * Lesson detail screen: it reads a lesson id from the intent, asks VideoDetailViewModel to fetch
 * the lesson, and on each LiveData update fills the info list, the main-video row and the
 * sub-video list. If the lesson has a main video URL, it also starts that video. Tapping the main
 * row or a sub-video plays that video through playVideo, which resets the player, hides the cover
 * and records the title and URL that the inherited TV casting calls use. The main and sub rows
 * share a single red selection highlight, and the player follows the activity's resume, pause and
 * destroy callbacks.
 */
package com.raltarix.meiyu.littledance.exercise.details.video;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseTvControlActivity;
import com.raltarix.meiyu.littledance.exercise.model.VideoDetailInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.XLog;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends BaseTvControlActivity implements
    NormalPlayerView.OnSuperPlayerViewCallback, View.OnClickListener {

    private NormalPlayerView mSuperPlayerView;
    private RecyclerView mRecyclerView;
    private VideoDetailViewModel mViewModel;
    private VideoDetailAdapter mAdapter;
    private ImageView mBackImage;
    private ImageView mTopBgImage;

    private TextView mClassDescTv;
    private TextView mTimeTv;

    private RecyclerView mVideoRv;

    private VideoAdapter mVideoAdapter;

    private VideoDetailInfo mVideoDetailInfo;
    /**
     * This is the same list instance handed to mVideoAdapter, so click positions index straight
     * into it, and selection flags set here show after notifyDataSetChanged.
     */
    private List<VideoDetailInfo.VideoSub> mVideoSubs = new ArrayList<>();

    /**
     * Title of the video now playing; it is passed to playDevice when the user casts to a TV.
     */
    private String mVideoTitle;

    /**
     * Stays 0 when the intent has no extras, and the request is then still sent with id 0.
     */
    private int lessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, false, android.R.color.black);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_detail);
        // The order matters: the id must be read before initViewModel requests data, and the views
        // must be found before the adapters attach to them and before the observer updates them.
        initData();
        initView();
        initAdapter();
        initViewModel();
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
    public void setDeviceList(List<ClingDevice> clingDevices) {
        mSuperPlayerView.setDeviceList(clingDevices);
    }

    @Override
    public void setTvErrorUI(int errorCode) {
        // Only error code -1 switches the player to its error UI; other codes are ignored.
        if (errorCode == -1) {
            mSuperPlayerView.setErrorUI();
        }
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        lessonId = extras.getInt("lessonId");
    }

    private void playVideo(String url, String title) {
        // The player is reset before the new model loads, so the previous stream does not keep
        // playing.
        releasePlayer();
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = title;
        model.url = url;
        mSuperPlayerView.playWithModel(model);
        mSuperPlayerView.setVisibility(View.VISIBLE);
        mTopBgImage.setVisibility(View.INVISIBLE);
        findViewById(R.id.title_normal).setVisibility(View.GONE);
        mVideoTitle = title;
        // Stores the URL in the base activity for TV casting, then stops audio material playback
        // so that only this video sounds.
        setPlayUrl(url);
        ApplicationImpl.stopAudioMaterialPlay(this);
    }

    private void initView() {
        mBackImage = findViewById(R.id.iv_back);
        mBackImage.setImageResource(R.drawable.back);
        mBackImage.setOnClickListener(this);
        mSuperPlayerView = findViewById(R.id.super_player_view);
        mSuperPlayerView.setPlayerViewCallback(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        ImageView rightImg = findViewById(R.id.iv_right);
        rightImg.setImageResource(R.drawable.share_white);

        mTopBgImage = findViewById(R.id.iv_top_bg);

        mClassDescTv = findViewById(R.id.tv_main_video_name);
        mTimeTv = findViewById(R.id.tv_time);

        // The main-video row starts out highlighted because update plays the main video first.
        mClassDescTv.setTextColor(Color.RED);
        mTimeTv.setTextColor(Color.RED);

        findViewById(R.id.item_main_video).setOnClickListener(this);

        mVideoRv = findViewById(R.id.video_recycler_view);
        mVideoRv.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new VideoDetailAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);

        mVideoAdapter = new VideoAdapter();
        mVideoAdapter.setAnimationEnable(true);
        mVideoRv.setAdapter(mVideoAdapter);

        mVideoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                // Marks only the tapped position as selected, which makes the sub list
                // single-select.
                for (int i1 = 0; i1 < mVideoSubs.size(); i1++) {
                    mVideoSubs.get(i1).setSelected(i1 == i);
                }
                mVideoAdapter.notifyDataSetChanged();

                // Removes the highlight from the main-video row, since the tapped sub-video now
                // holds the selection.
                mClassDescTv.setTextColor(Color.BLACK);
                mTimeTv.setTextColor(Color.BLACK);

                playVideo(mVideoSubs.get(i).getVideo(), mVideoSubs.get(i).getVideo_name());
            }
        });
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this,
                new ViewModelProvider.NewInstanceFactory()).get(VideoDetailViewModel.class);
        mViewModel.getDetailInfoLiveData().observe(this, new Observer<VideoDetailInfo>() {
            @Override
            public void onChanged(VideoDetailInfo videoDetailInfo) {
                // The info list is rebuilt on every emission. After a failed request the value is
                // null: mVideoDetailInfo becomes null, so taps on the main row are ignored, and
                // update returns without touching the player or the sub list.
                mAdapter.setNewInstance(mViewModel.combinationData(videoDetailInfo));

                mVideoDetailInfo = videoDetailInfo;

                update(videoDetailInfo);
            }
        });
        mViewModel.getDetailData(lessonId);
    }

    private void update(VideoDetailInfo videoDetailInfo) {
        if (videoDetailInfo == null) {
            return;
        }
        // A lesson without a main video URL shows its cover image and the static title instead of
        // starting playback.
        if (!TextUtils.isEmpty(videoDetailInfo.getVideo())) {
            playVideo(videoDetailInfo.getVideo(), videoDetailInfo.getName());
        } else {
            GlideUtils.getInstance().loadRoundImage(this, videoDetailInfo.getCover(), mTopBgImage);
            findViewById(R.id.title_normal).setVisibility(View.VISIBLE);
        }

        mClassDescTv.setText(videoDetailInfo.getName() == null? "" : videoDetailInfo.getName());
        mTimeTv.setText(videoDetailInfo.getDuration() != null ? videoDetailInfo.getDuration() : "");

        // The list is cleared and refilled rather than replaced, so it stays shared with
        // mVideoAdapter; a null or empty sub list leaves it empty.
        mVideoSubs.clear();
        if (videoDetailInfo.getVideo_sub() != null && !videoDetailInfo.getVideo_sub().isEmpty()) {
            mVideoSubs.addAll(videoDetailInfo.getVideo_sub());
        }
        mVideoAdapter.setNewInstance(mVideoSubs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is resumed only from the INIT or PAUSE state; in any other state it is left
        // as it is.
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.INIT
            || mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            XLog.d("onResume state :" + mSuperPlayerView.getPlayerState());
            mSuperPlayerView.onResume();
        }

        // In fullscreen, the immersive flags are applied again on resume so the system bars stay
        // hidden over the player.
        if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            View decorView = getWindow().getDecorView();
            if (decorView == null) {
                return;
            }
            // Hide both the navigation bar and the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XLog.d("onPause state :" + mSuperPlayerView.getPlayerState());
        mSuperPlayerView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XLog.d("onDestroy state :" + mSuperPlayerView.getPlayerState());
        // Releases the player with the same resetPlayer call that playVideo uses, after the base
        // class has been torn down.
        releasePlayer();
    }

    private void releasePlayer() {
        mSuperPlayerView.resetPlayer();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the player view and super is not called, so the activity closes only
        // through onClickSmallReturnBtn or the back icon.
        mSuperPlayerView.onBack();
    }

    @Override
    public void onClickSmallReturnBtn() {
        finish();
    }

    @Override
    public void onPlayModeChanged() {
    }

    @Override
    public void onCapPicture(String path) {
    }

    @Override
    public void onCurPosition(int currentPosition) {
    }

    @Override
    public void onRequestPerm(String permission) {
    }

    @Override
    public void onPlayError() {
    }

    @Override
    public void onPlayEnd() {
    }

    @Override
    public void onStartPlaying() {
    }

    @Override
    public void onFirstIFrameArrived() {
    }

    @Override
    public void setSearchDevice() {
        // The set* device callbacks come from the player's casting controls and forward to the
        // matching methods of BaseTvControlActivity.
        searchDevice();
    }

    @Override
    public void setCancelSearchDevice() {
        cancelSearchDevice();
    }

    @Override
    public void setPlayDevice(ClingDevice clingDevice) {
        // Casts using the title of whatever playVideo last started.
        playDevice(clingDevice, mVideoTitle);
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
    public void setChangeVolume(boolean isIncrease) {
        setVolume(isIncrease);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.item_main_video:
                // Taps are ignored until detail data has arrived.
                if (mVideoDetailInfo == null) {
                    return;
                }
                mClassDescTv.setTextColor(Color.RED);
                mTimeTv.setTextColor(Color.RED);

                // Clears every sub-video selection so that only the main row stays red, then
                // replays the main video if it has a URL.
                for (int i = 0; i < mVideoSubs.size(); i++) {
                    mVideoSubs.get(i).setSelected(false);
                }
                mVideoAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(mVideoDetailInfo.getVideo())) {
                    playVideo(mVideoDetailInfo.getVideo(), mVideoDetailInfo.getName());
                }
                break;
        }
    }
}
