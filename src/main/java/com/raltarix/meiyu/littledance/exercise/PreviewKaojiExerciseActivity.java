/*
 * Shows one lesson's detail page for the lessonId passed in the intent. It fetches a
 * ZxwVideoDetail through LianxiViewModel and fills in the description, view count and up to three
 * tags. bShowAudioMaterial picks one of two modes. In audio mode it shows a paged,
 * swipe-refreshable list of audio materials from MaterialViewModel, with a play dialog and play
 * icons kept in step by media broadcasts. In the other mode it lists sub-videos, auto-plays the
 * first unlocked one in NormalPlayerView, and opens FollowExerciseActivity once camera permission
 * is granted. Player casting callbacks are forwarded to the BaseTvControlActivity helpers.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseTvControlActivity;
import com.raltarix.meiyu.littledance.exercise.model.ZxwTag;
import com.raltarix.meiyu.littledance.exercise.model.ZxwVideoBasic;
import com.raltarix.meiyu.littledance.exercise.model.ZxwVideoDetail;
import com.raltarix.meiyu.littledance.media.MusicPlayService;
import com.raltarix.meiyu.littledance.my.material.MaterialBrowseAdapter;
import com.raltarix.meiyu.littledance.my.material.MaterialViewModel;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialResult;
import com.raltarix.meiyu.littledance.myglide.GlideApp;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ToastTool;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;
import com.raltarix.meiyu.littledance.view.MusicPlayDialog;
import com.raltarix.meiyu.littledance.view.ZxwTagView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreviewKaojiExerciseActivity extends BaseTvControlActivity implements NormalPlayerView.OnSuperPlayerViewCallback, View.OnClickListener
        , CustomSwipeRefreshLayout.OnRefreshCallback
{

    private TextView m_tvClassDesc;
    private TextView m_tvCount;
    private RecyclerView m_rvSection;
    private NormalPlayerView mSuperPlayerView;
    /**
     * The last detail delivered by the view model, or null until it arrives; refresh and load-more
     * read its res_type_id_path, so both depend on it being set.
     */
    private ZxwVideoDetail m_videoDetail;
    private LianxiViewModel m_viewModel;
    /**
     * Read once in initData; it falls back to 0 when the intent has no "lessonId" extra.
     */
    private int m_lessonId;
    private ImageView m_ivBackImage;
    private ImageView m_ivTopBgImage;
    private SubvideoAdapter m_subvideoAdapter;
    private String mVideoTitle;
    private Button mBtnDoExercise;


    private CustomSwipeRefreshLayout mSwipeRefreshLayout;

    private MaterialViewModel mAudioMaterialViewModel;
    private MaterialBrowseAdapter mAudioMaterialAdapter;
    private List<MaterialInfo> mAudioMaterialList = new ArrayList<>();
    /**
     * Read by initView, initAdapter, initViewModel and update, so its value must be fixed before
     * onCreate runs; nothing shown here changes it.
     */
    private boolean bShowAudioMaterial = true;

    /**
     * Despite its name, this holds the last page number taken from result.getLast_page(); starting
     * at 1 keeps load-more from requesting beyond page 1 before the first result arrives.
     */
    private int mAudioMaterialPageSize = 1;
    /**
     * The page last requested; onRefresh resets it to 1, and the load-more listener increments it.
     */
    private int mAudioMaterialCurPage = 1;

    private MusicPlayDialog mMusicPlayDialog;

    private IntentFilter mIntentFilter;
    /**
     * Registered in onResume and unregistered in onPause, so play-state broadcasts only update
     * icons while the page is in the foreground.
     */
    private materialPlayBroadcastReceiver mMaterialPlayBroadcastReceiver = new materialPlayBroadcastReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStatusBar(false, false, android.R.color.black);
        // Keeps the screen on while the video or lesson is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_preview_kaoji_exercise);

        // The order matters: initView finds the RecyclerView and refresh layout that initAdapter
        // uses, and the observers set up in initViewModel use the adapters, so the adapters must
        // exist before any data arrives.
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
    public void setDeviceList(List<ClingDevice> clingDeviceList) {
        mSuperPlayerView.setDeviceList(clingDeviceList);
    }

    @Override
    public void setTvErrorUI(int errCode) {
        // Only error code -1 switches the player to its error UI; any other code is ignored.
        if (errCode == -1) {
            mSuperPlayerView.setErrorUI();
        }
    }

    private void initData() {
        m_lessonId = getIntent().getIntExtra("lessonId", 0);
    }

    private void playVideo(String url, String title) {
        // The player is reset before each new model so only one stream plays; material audio is
        // stopped for the same reason after the video starts.
        releasePlayer();

        // 调用播放
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = title;
        model.url = url;
        mSuperPlayerView.playWithModel(model);
        mVideoTitle = title;
        // Hands the URL to the base class for casting, and mVideoTitle is what setPlayDevice sends
        // along with it.
        setPlayUrl(url);

        ApplicationImpl.stopAudioMaterialPlay(this);
    }

    private void initView() {
        m_ivBackImage = findViewById(R.id.iv_back);
        m_ivBackImage.setImageResource(R.drawable.back);
        m_ivBackImage.setOnClickListener(this);

        mBtnDoExercise = findViewById(R.id.btn_do_exercise);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setCallback(this);

        // In audio mode the exercise button is hidden and gets no listener, so it can never reach
        // checkCameraPermission.
        if (bShowAudioMaterial) {
            mBtnDoExercise.setVisibility(View.GONE);
        } else {
            mBtnDoExercise.setOnClickListener(this);
        }

        // 初始化播放器
        mSuperPlayerView = findViewById(R.id.super_player_view);
        mSuperPlayerView.setPlayerViewCallback(this);

        ImageView ivRight = findViewById(R.id.iv_right);
        ivRight.setImageResource(R.drawable.share_white);

        m_ivTopBgImage = findViewById(R.id.iv_top_bg);
        m_tvClassDesc = findViewById(R.id.tv_description);
        m_tvCount = findViewById(R.id.tv_learn_count);

        m_rvSection = findViewById(R.id.course_recycler_view);
        m_rvSection.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        if (bShowAudioMaterial) {
            initAudioMaterialAdapter();
        } else {
            initSubVideoAdapter();
        }
    }

    private void initSubVideoAdapter() {
        m_subvideoAdapter = new SubvideoAdapter();
        m_subvideoAdapter.setAnimationEnable(true);
        m_rvSection.setAdapter(m_subvideoAdapter);
        m_subvideoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // 单项点击事件
                ZxwVideoBasic videoBasic = m_subVideos.get(position);
                if (videoBasic.isLocked()) {
                    ToastTool.show("当前课程内容还未开放!", PreviewKaojiExerciseActivity.this);
                    return;
                }
                // 点击后刷新内部数据
                if (m_lastPos >= 0 && m_lastPos < m_subVideos.size())
                {
                    m_subVideos.get(m_lastPos).setChecked(false);
                    adapter.notifyItemChanged(m_lastPos);
                }
                videoBasic.setChecked(true);
                adapter.notifyItemChanged(position);
                m_lastPos = position;
                playVideo(videoBasic.getVideo(), videoBasic.getVideo_name());
                // The selected sub-video's id is reported to the view model after playback starts.
                m_viewModel.previewCourse(videoBasic.getId());
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        m_subvideoAdapter.setEmptyView(view);
    }

    /**
     * Shared by the item click and the play-icon click. A second click within 1000 ms of either is
     * dropped; for example, a click at 5000 ms blocks one at 5800 ms, but one at 6001 ms goes
     * through.
     */
    private long mLastClickTime = 0;

    private void initAudioMaterialAdapter() {
        mAudioMaterialAdapter = new MaterialBrowseAdapter();
        mAudioMaterialAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is bumped before the check. For example, with last_page 3 and current
                // page 3, it becomes 4, which exceeds 3, so no request is made; the counter stays
                // at 4 until onRefresh resets it.
                mAudioMaterialCurPage++;
                if (mAudioMaterialCurPage > mAudioMaterialPageSize) {
                    return;
                }
                // Needs m_videoDetail non-null; load-more is only re-enabled by the observer after
                // a refresh that itself requires the detail.
                mAudioMaterialViewModel.requestData("audio", mAudioMaterialCurPage, m_videoDetail.getRes_type_id_path());
            }
        });
        mAudioMaterialAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // A first page that does not fill the screen does not trigger an automatic load of the
        // next page.
        mAudioMaterialAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        mAudioMaterialAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                long curTime = System.currentTimeMillis();
                if (mLastClickTime > 0 && (curTime - mLastClickTime) <= 1000) {
                    return;
                }
                mLastClickTime = curTime;
                MaterialInfo materialInfo = mAudioMaterialAdapter.getData().get(position);
                // A row tap only reopens the panel for the item MusicPlayService is currently
                // playing; starting playback of any other item goes through the play icon.
                if (MusicPlayService.getCurResId() == materialInfo.getRes_id() && MusicPlayService.isPlaying()) {
                    showMusicPlayPanel(materialInfo);
                }
            }
        });
        mAudioMaterialAdapter.addChildClickViewIds(R.id.iv_play);
        mAudioMaterialAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                long curTime = System.currentTimeMillis();
                if (mLastClickTime > 0 && (curTime - mLastClickTime) <= 1000) {
                    return;
                }
                mLastClickTime = curTime;

                MaterialInfo materialInfo = mAudioMaterialAdapter.getData().get(position);
                if (view.getId() == R.id.iv_play) {
                    showMusicPlayPanel(materialInfo);
                }
            }
        });

        View view = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        mAudioMaterialAdapter.setEmptyView(view);

        m_rvSection.setAdapter(mAudioMaterialAdapter);
    }

    private void initAudioMaterialViewModel() {
        mAudioMaterialViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MaterialViewModel.class);
        mAudioMaterialViewModel.getMyMaterialData().observe(this, new Observer<MaterialResult>() {
            @Override
            public void onChanged(MaterialResult result) {
                // Every result, even a null one, ends the spinner and re-enables load-more, which
                // onRefresh disabled while page 1 loads.
                mSwipeRefreshLayout.setRefreshing(false);
                mAudioMaterialAdapter.getLoadMoreModule().setEnableLoadMore(true);
                if (result == null) {
                    mAudioMaterialAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                // The last page number from the result becomes the load-more limit compared below.
                mAudioMaterialPageSize = result.getLast_page();
                List<MaterialInfo> browseList = result.getList();
                // An empty later page ends load-more and leaves the shown list unchanged.
                if (browseList == null || browseList.isEmpty()) {
                    // an empty first page still replaces the list
                    if (mAudioMaterialCurPage != 1) {
                        mAudioMaterialAdapter.getLoadMoreModule().loadMoreEnd();
                        return;
                    }
                }

                if (mAudioMaterialCurPage == 1) {
                    mAudioMaterialList.clear();
                    // Page 1 replaces the adapter data; mAudioMaterialList is a separate running
                    // copy of every item received.
                    mAudioMaterialAdapter.setNewInstance(browseList);
                } else {
                    mAudioMaterialAdapter.addData(browseList);
                }
                if (browseList != null) {
                    mAudioMaterialList.addAll(browseList);
                }

                // For example, with last_page 2: after page 1 load-more completes and page 2 can
                // be loaded; after page 2 it ends.
                if (mAudioMaterialCurPage >= mAudioMaterialPageSize) {
                    mAudioMaterialAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    mAudioMaterialAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
    }

    private void initViewModel() {
        if (bShowAudioMaterial) {
            initAudioMaterialViewModel();
        }
        // The lesson view model is created in both modes. The observer is attached before
        // requestVideoDetails so the reply is not missed.
        m_viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(LianxiViewModel.class);
        m_viewModel.getVideoDetailLiveData().observe(this, new Observer<ZxwVideoDetail>() {
            @Override
            public void onChanged(ZxwVideoDetail videoDetail) {
                m_videoDetail = videoDetail;
                update(videoDetail);
            }
        });
        m_viewModel.requestVideoDetails(m_lessonId);
    }

    private void update(ZxwVideoDetail videoDetail) {
        if (videoDetail == null) {
            return;
        }

        // A null description shows as empty text rather than "null".
        m_tvClassDesc.setText(videoDetail.getDescription() != null ? videoDetail.getDescription() : "");
        m_tvCount.setText(String.format("%d", videoDetail.getView_count()));
        showTags(videoDetail.getTags());

        if (bShowAudioMaterial) {
            // m_videoDetail was stored just before update, so the refresh this starts can use its
            // res_type_id_path.
            updateAudioMaterialList();

            GlideUtils.getInstance().loadRoundImage(this, videoDetail.getCover(), m_ivTopBgImage);
            findViewById(R.id.title_normal).setVisibility(View.VISIBLE);
        } else {
            updateSubVideoList(videoDetail);
        }
    }

    private void updateSubVideoList(ZxwVideoDetail videoDetail) {
        // The list is cleared before refilling because the adapter shares this list.
        m_subVideos.clear();
        ZxwVideoBasic pendingPlayVideo = null;
        if (videoDetail.getVideo_sub() != null && !videoDetail.getVideo_sub().isEmpty())
        {
            m_subVideos.addAll(videoDetail.getVideo_sub());
            // Only the first sub-video is considered for auto-play. If it is locked, nothing
            // plays, m_lastPos is left as it was, and the cover image is shown instead.
            if (!m_subVideos.get(0).isLocked())
            {
                pendingPlayVideo = m_subVideos.get(0);
                pendingPlayVideo.setChecked(true);
            }
        }
        // The adapter receives m_subVideos itself, keeping the click handler's indexes in step
        // with the rows.
        m_subvideoAdapter.setNewInstance(m_subVideos);
        m_subvideoAdapter.notifyDataSetChanged();
        if (pendingPlayVideo != null) {
            // Matches the item just marked checked, so a later click unchecks it and the exercise
            // button can use it.
            m_lastPos = 0;
            mSuperPlayerView.setVisibility(View.VISIBLE);
            findViewById(R.id.title_normal).setVisibility(View.GONE);
            playVideo(pendingPlayVideo.getVideo(), pendingPlayVideo.getVideo_name());
        }
        else {
            GlideUtils.getInstance().loadRoundImage(this, videoDetail.getCover(), m_ivTopBgImage);
            findViewById(R.id.title_normal).setVisibility(View.VISIBLE);
        }
    }

    private void updateAudioMaterialList() {
        mSwipeRefreshLayout.autoRefresh();
    }

    private void showTags(ArrayList<ZxwTag> tags) {
        // Only three tag views exist, so tags past the third are not shown. Unused views are made
        // INVISIBLE, which keeps their space in the layout.
        List<Integer> tvTagIdList = Arrays.asList(R.id.tv_tag1, R.id.tv_tag2, R.id.tv_tag3);

        int tagSize = tags != null ? tags.size() : 0;

        for (int i = 0; i < tvTagIdList.size(); ++i) {
            ZxwTagView tv = findViewById(tvTagIdList.get(i));
            boolean visible = tagSize > i;
            tv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (visible) {
                tv.setZtvText(tags.get(i).getTag_name());
                tv.setCtvBackgroundColor(getResources().getColor(R.color.bg_light_gray));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
        // The player is only resumed from INIT or PAUSE; other states are left alone.
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.INIT ||
                mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            XLog.d("onResume state :" + mSuperPlayerView.getPlayerState());
            mSuperPlayerView.onResume();
        }
        // In fullscreen, the immersive flags are re-applied because the system bars can return
        // while the page is paused.
        if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            View decorView = getWindow().getDecorView();
            if (decorView == null) {
                return;
            }
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XLog.d("onPause state :" + mSuperPlayerView.getPlayerState());
        // The player is paused before the receiver is removed, to match the registration done in
        // onResume.
        mSuperPlayerView.onPause();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XLog.d("onDestroy state :" + mSuperPlayerView.getPlayerState());
        // The player's resources are freed when the page is destroyed.
        releasePlayer();
    }

    private void releasePlayer() {
        // 关闭视频并释放所有资源
        mSuperPlayerView.resetPlayer();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the player view, which decides how to leave; onClickSmallReturnBtn is
        // the path that finishes the page.
        mSuperPlayerView.onBack();
    }

    @Override
    public void onClickSmallReturnBtn() {
        finish();
    }

    @Override
    public void setSearchDevice() {
        searchDevice();
    }

    @Override
    public void setCancelSearchDevice() {
        cancelSearchDevice();
    }

    @Override
    public void setPlayDevice(ClingDevice device) {
        // Casts using the title of whatever was last passed to playVideo.
        playDevice(device, mVideoTitle);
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
    public void setChangeVolume(boolean isUpVolume) {
        setVolume(isUpVolume);
    }

    /**
     * The remaining player callbacks need no handling on this page.
     */
    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onCapPicture(String path) {

    }

    @Override
    public void onRequestPerm(String permission) {

    }

    @Override
    public void onCurPosition(int position) {
    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void onPlayModeChanged() {

    }

    /**
     * Index into m_subVideos of the checked sub-video, or -1 when none is selected; the click
     * handler, updateSubVideoList, onClick and gotoExercise all rely on it.
     */
    private int m_lastPos = -1;

    @Override
    public void onStartPlaying() {

    }

    @Override
    public void onFirstIFrameArrived() {

    }

    /**
     * The backing list for the sub-video adapter, shared by reference.
     */
    private List<ZxwVideoBasic> m_subVideos = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_do_exercise:
                // The exercise needs a chosen sub-video, since gotoExercise indexes m_subVideos
                // with m_lastPos.
                if (m_lastPos < 0) {
                    ToastTool.show("请先选择课程内容!", this);
                    break;
                }
                MobclickAgent.onEvent(this, "FollowExercise");
                // Permission and navigation are skipped while the player is fullscreen.
                if (mSuperPlayerView != null && mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FULLSCREEN) {
                    checkCameraPermission();
                }
                break;
        }
    }

    private void gotoExercise() {
        // Pauses playback here before handing the chosen sub-video's id, URL and name to
        // FollowExerciseActivity.
        mSuperPlayerView.pause();
        ZxwVideoBasic videoBasic = m_subVideos.get(m_lastPos);
        Bundle bundle = new Bundle();
        bundle.putInt("lessonId", videoBasic.getId());
        bundle.putString("videoUrl", videoBasic.getVideo());
        bundle.putString("videoTitle", videoBasic.getVideo_name());
        ActivityTool.startActivity(getApplicationContext(), FollowExerciseActivity.class, bundle);
    }

    /**
     * The request code that onRequestPermissionsResult matches to continue into the exercise.
     */
    public final static int PERMISSION_REQ_CODE = 4240;

    private void checkCameraPermission() {
        boolean bGranted = true;
        // Below Android M, permissions are granted at install, so bGranted stays true and the
        // exercise opens directly; from M on, only CAMERA is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (permissionList.size() != 0) {
                // On request, navigation waits for onRequestPermissionsResult instead of happening
                // here.
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), PERMISSION_REQ_CODE);
                bGranted = false;
            }
        }

        if (bGranted) {
            gotoExercise();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQ_CODE:
                // Only CAMERA is ever requested, so the first result decides the outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoExercise();
                } else {
                    Tips.show("参与练习需要开启摄像头权限");
                }
                return;
        }
    }

    @Override
    public void onRefresh() {
        // Without audio mode or a loaded detail there is nothing to fetch, so the spinner is
        // simply stopped.
        if (bShowAudioMaterial && m_videoDetail != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            mAudioMaterialAdapter.getLoadMoreModule().setEnableLoadMore(false);
            // Starts again from page 1, so the list is replaced. m_videoDetail must already be set;
            // the first refresh is started from update() after the detail arrives.
            mAudioMaterialCurPage = 1;
            mAudioMaterialViewModel.requestData("audio", mAudioMaterialCurPage, m_videoDetail.getRes_type_id_path());
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showMusicPlayPanel(MaterialInfo materialInfo) {
        // The single dialog is created once and reused; its arguments are replaced before each
        // show.
        Bundle bundle = new Bundle();
        bundle.putString("level", materialInfo.getType_name());
        bundle.putSerializable("materialInfo", materialInfo);
        if (mMusicPlayDialog == null) {
            mMusicPlayDialog = new MusicPlayDialog();
        }
        mMusicPlayDialog.setArguments(bundle);
        mMusicPlayDialog.show(getSupportFragmentManager(), "musicPlay");
    }

    // playState: 101 = playing started, 103 = stopped/paused/finished
    public void updateAudioPlayState(int playState, int resId) {
        // Finds the row by a linear search on res_id. It returns without change for an empty list,
        // a negative resId (the receiver's default), or an id not in the list.
        List<MaterialInfo> materialInfoList = mAudioMaterialAdapter.getData();
        if (materialInfoList == null || materialInfoList.size() <= 0 || resId < 0) {
            return;
        }
        int index = 0;
        for (; index < materialInfoList.size(); ++index) {
            if (materialInfoList.get(index).getRes_id() == resId) {
                break;
            }
        }
        if (index >= materialInfoList.size()) {
            return;
        }

        // If no view is found for that row, nothing is updated.
        ImageView ivPlay = (ImageView) mAudioMaterialAdapter.getViewByPosition(index, R.id.iv_play);
        if (ivPlay == null) {
            return;
        }

        if (playState == 101) {
            // The playing drawable is sized to the icon's current width and height so the row
            // layout does not shift.
            GlideApp.with(this)
                    .load(R.drawable.state_playing)
                    .override(ivPlay.getWidth(), ivPlay.getHeight())
                    .fitCenter()
                    .into(ivPlay);
        } else if (playState == 103) {
            ivPlay.setImageResource(R.drawable.material_play);
        }
    }

    private void registerBroadcastReceiver() {
        // A new filter is built on each onResume, pairing with the unregister in onPause.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_end");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_start");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_stop");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_pause");
        registerReceiver(mMaterialPlayBroadcastReceiver, mIntentFilter);
    }

    public void unregisterBroadcastReceiver() {
        unregisterReceiver(mMaterialPlayBroadcastReceiver);
    }

    class materialPlayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "resId" extra yields -1, which updateAudioPlayState rejects.
            int resId = intent.getIntExtra("resId", -1);
            // A start action maps to state 101; end, stop and pause all map to 103, which restores
            // the play icon. Any other action is ignored.
            if (intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_start")) {
                updateAudioPlayState(101, resId);
            } else if (intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_end") ||
                    intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_stop")
                    || intent.getAction().equals("com_raltarix_meiyu_littledance_media_pause")) {
                updateAudioPlayState(103, resId);
            }
        }
    }
}
