/*
 * Shows a lesson preview. It reads a lesson id from the intent, asks LianxiViewModel for that
 * lesson's detail, and on reply fills the description, view count, up to three tags and a list of
 * sub-videos. It autoplays the first entry if it is unlocked. Tapping an unlocked entry moves the
 * checked mark, plays that entry and records a preview. m_subVideos and m_lastPos are shared by
 * update, the list click handler and the exercise button. The exercise button needs a chosen
 * sub-video and the camera permission before it opens the screen-projection guide. As the player
 * view's callback, the activity passes device search, casting and volume requests to base-class
 * methods.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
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
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ToastTool;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.ZxwTagView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreviewExerciseActivity
        extends BaseTvControlActivity
        implements NormalPlayerView.OnSuperPlayerViewCallback, View.OnClickListener {

    /**
     * Matched in onRequestPermissionsResult to recognise the camera request made by
     * checkCameraPermission.
     */
    public final static int PERMISSION_REQ_CODE = 0x1090;

    private NormalPlayerView mSuperPlayerView;
    private Button mBtnDoExercise;
    /**
     * Title of the video last loaded, sent with the URL when casting to a device.
     */
    private String mVideoTitle;

    private ImageView m_ivBackImage;
    private ImageView m_ivTopBgImage;
    private TextView m_tvClassDesc;
    private TextView m_tvCount;
    private RecyclerView m_rvSubvideos;
    private SubvideoAdapter m_subvideoAdapter;
    private LianxiViewModel m_viewModel;
    private ZxwVideoDetail m_videoDetail;
    /**
     * Index in m_subVideos of the checked entry, or -1 while none is chosen. The exercise button
     * refuses to continue while it is negative.
     */
    private int m_lastPos = -1;
    /**
     * update hands this same instance to the adapter, so click positions index into it directly.
     */
    private List<ZxwVideoBasic> m_subVideos = new ArrayList<>();

    /**
     * Falls back to 0 when the intent has no lessonId extra, and 0 is still sent as the detail id.
     */
    private int m_lessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(false,false,android.R.color.black);

        // activity 常亮，不暗屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_preview_exercise);

        // Order matters: initView looks up the views that initAdapter and update use, and the view
        // model comes last because its observer calls update.
        initData();
        initView();
        initAdapter();
        initViewModel();
    }

    public void setTvConnectUI() {
        mSuperPlayerView.setConnectUI();
    }

    public void setTvPlayUI() {
        mSuperPlayerView.setPlayingUI();
    }

    public void setTvPauseUI() {
        mSuperPlayerView.setPauseUI();
    }

    public void setDeviceList(List<ClingDevice> devices) {
        mSuperPlayerView.setDeviceList(devices);
    }

    /**
     * Only code -1 switches the player to its error UI; any other code leaves the UI unchanged.
     */
    public void setTvErrorUI(int errCode) {
        if (errCode == -1) {
            mSuperPlayerView.setErrorUI();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        m_lessonId = intent.getIntExtra("lessonId", 0);
    }

    private void playVideo(String videoUrl, String title) {
        // Resets the current playback first, then also hands the URL to the base class through
        // setPlayUrl and stops any audio material the app is playing.
        releasePlayer();
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = title;
        model.url = videoUrl;
        mSuperPlayerView.playWithModel(model);
        mVideoTitle = title;

        setPlayUrl(videoUrl);
        ApplicationImpl.stopAudioMaterialPlay(this);
    }

    private void initView() {
        // topbar
        m_ivBackImage = findViewById(R.id.iv_back);
        m_ivBackImage.setImageResource(R.drawable.back);
        m_ivBackImage.setOnClickListener(this);
        mBtnDoExercise = (Button) findViewById(R.id.btn_do_exercise);
        mBtnDoExercise.setOnClickListener(this);
        mSuperPlayerView = (NormalPlayerView) findViewById(R.id.super_player_view);
        mSuperPlayerView.setPlayerViewCallback(this);

        m_ivTopBgImage =findViewById(R.id.iv_top_bg);
        m_tvClassDesc = findViewById(R.id.tv_description);
        m_tvCount = findViewById(R.id.tv_learn_count);

        // topbar
        ((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.share_white);

        // video recycler
        m_rvSubvideos = findViewById(R.id.video_recycler_view);
        m_rvSubvideos.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        m_subvideoAdapter = new SubvideoAdapter();
        m_subvideoAdapter.setAnimationEnable(true);
        m_rvSubvideos.setAdapter(m_subvideoAdapter);
        m_subvideoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                ZxwVideoBasic basic = m_subVideos.get(position);
                // Locked entries only show a toast; the selection and the current playback stay as
                // they were.
                if (basic.isLocked()) {
                    ToastTool.show("当前课程内容还未开放!", PreviewExerciseActivity.this);
                    return;
                }

                // Guards the unchecking of the previous entry. The index is -1 on the first tap,
                // and it can be stale if update refilled the list with fewer items.
                if (m_lastPos >= 0 && m_lastPos < m_subVideos.size()) {
                    ZxwVideoBasic sub = m_subVideos.get(m_lastPos);
                    sub.setChecked(false);
                    adapter.notifyItemChanged(m_lastPos);
                }
                basic.setChecked(true);
                adapter.notifyItemChanged(position);
                m_lastPos = position;
                // Tapping the already checked entry also lands here, restarting its playback and
                // recording another preview.
                playVideo(basic.getVideo(), basic.getVideo_name());

                // 记录预览
                m_viewModel.previewCourse(basic.getId());
            }
        });
        // 设置空view
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view,null);
        // Shown by the adapter while the list is empty, such as before the detail reply arrives.
        m_subvideoAdapter.setEmptyView(emptyView);
    }

    private void initViewModel() {
        // NewInstanceFactory builds the view model through its no-argument constructor, scoped to
        // this activity.
        m_viewModel = new ViewModelProvider(PreviewExerciseActivity.this,
                new ViewModelProvider.NewInstanceFactory()
        ).get(LianxiViewModel.class);
        m_viewModel.getVideoDetailLiveData().observe(this, new Observer<ZxwVideoDetail>() {
            @Override
            public void onChanged(ZxwVideoDetail videoDetail) {
                m_videoDetail = videoDetail;
                // A failed request delivers null, and update then returns without changing any
                // view.
                update(videoDetail);
            }
        });
        m_viewModel.requestVideoDetails(m_lessonId);
    }

    private void update(ZxwVideoDetail videoDetail) {
        if (videoDetail == null) {
            return;
        }
        String desc = videoDetail.getDescription();
        m_tvClassDesc.setText(desc != null ? desc : "");
        m_tvCount.setText(String.format("%d", videoDetail.getView_count()));
        // show tags
        showTags(videoDetail.getTags());
        // 分阶段练习视频
        ZxwVideoBasic toPlay = null; // 要播放哪个视频，第一个未锁定时播放第一个
        // Clears and refills the list instead of replacing it, so the adapter and the click
        // handler keep sharing one instance.
        m_subVideos.clear();
        if (videoDetail.getVideo_sub() != null && !videoDetail.getVideo_sub().isEmpty()) {
            m_subVideos.addAll(videoDetail.getVideo_sub());
            ZxwVideoBasic first = m_subVideos.get(0);
            // Only the first entry is considered. If it is locked, nothing autoplays even when
            // later entries are open, and the cover image is shown instead.
            if (!first.isLocked()) {
                toPlay = m_subVideos.get(0);
                toPlay.setChecked(true);
            }
        }

        m_subvideoAdapter.setNewInstance(m_subVideos);
        m_subvideoAdapter.notifyDataSetChanged();
        // 设置预览视频
        if (toPlay != null) {
            // Marks position 0 as selected so that the next tap unchecks it.
            m_lastPos = 0;
            mSuperPlayerView.setVisibility(View.VISIBLE);
            findViewById(R.id.title_normal).setVisibility(View.GONE);
            playVideo(toPlay.getVideo(), toPlay.getVideo_name());
        }
        else {
            // With nothing to autoplay, the cover is loaded and title_normal is shown; the
            // player's visibility is not touched on this path.
            GlideUtils.getInstance().loadRoundImage(PreviewExerciseActivity.this,
                    videoDetail.getCover(), m_ivTopBgImage);
            findViewById(R.id.title_normal).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills three fixed tag views from the start of the list. For example, with 2 tags, tv_tag1
     * and tv_tag2 show them and tv_tag3 becomes INVISIBLE, keeping its space. Tags beyond the
     * third are not shown.
     */
    private void showTags(ArrayList<ZxwTag> tags) {
        // 最多显示3个tag
        List<Integer> pids = Arrays.asList(
                R.id.tv_tag1,
                R.id.tv_tag2,
                R.id.tv_tag3
        );

        int tagCount = tags != null ? tags.size() : 0;
        for (int i = 0; i < pids.size(); i++) {
            // The cast requires these three ids to be ZxwTagView instances in the layout.
            ZxwTagView tagView = (ZxwTagView) findViewById(pids.get(i));
            boolean show = tagCount > i;
            tagView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                ZxwTag tag = tags.get(i);
                tagView.setZtvText(tag.getTag_name());
                tagView.setCtvBackgroundColor(getResources().getColor(R.color.bg_light_gray));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes only from INIT or PAUSE, so a player in any other state is left alone.
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.INIT
                || mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            XLog.d("onResume state :" + mSuperPlayerView.getPlayerState());
            mSuperPlayerView.onResume();
        }

        // In fullscreen, hides the status and navigation bars again each time the activity
        // resumes.
        if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            View decorView = getWindow().getDecorView();
            if (decorView == null) return;
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 切换到其他页面就暂停播放
        XLog.d("onPause state :" + mSuperPlayerView.getPlayerState());
        // Pauses whenever the activity leaves the foreground, whatever the current state.
        mSuperPlayerView.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XLog.d("onDestroy state :" + mSuperPlayerView.getPlayerState());
        releasePlayer();
    }

    private void releasePlayer() {
        mSuperPlayerView.resetPlayer();
    }

    /**
     * 播放器UI的UI事件
     */
    @Override
    public void onBackPressed() {
        // Back is handed to the player view instead of finishing. Within this class, the activity
        // finishes only from onClickSmallReturnBtn or the back icon.
        mSuperPlayerView.onBack();
    }

    @Override
    public void onClickSmallReturnBtn() {
        finish();
    }


    /**
     * 搜索设备
     */
    @Override
    public void setSearchDevice() {
        searchDevice();
    }

    /**
     * 取消搜索设备
     */
    @Override
    public void setCancelSearchDevice() {
        cancelSearchDevice();
    }

    /**
     * 投放设备
     */
    @Override
    public void setPlayDevice(ClingDevice device) {
        // Casts with the title of the video last passed to playVideo.
        playDevice(device, mVideoTitle);
    }

    /**
     * 继续播放
     */
    @Override
    public void setResumeDevice() {
        resumeDevice();
    }

    /**
     * 暂停播放
     */
    @Override
    public void setPauseDevice() {
        pauseDevice();
    }

    /**
     * 停止播放
     */
    @Override
    public void setStopDevice() {
        stopDevice();
    }

    /**
     * 全屏下的音量
     */
    @Override
    public void setChangeVolume(boolean isUP) {
        setVolume(isUP);
    }


    /**
     * These player events need no handling on this screen.
     */
    @Override
    public void onStartPlaying() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlayError() {

    }


    @Override
    public void onRequestPerm(String request) {

    }

    @Override
    public void onFirstIFrameArrived() {

    }

    @Override
    public void onCurPosition(int curTime) {

    }

    @Override
    public void onCapPicture(String imagePath) {

    }

    @Override
    public void onPlayModeChanged() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        }
        else if (id == R.id.btn_do_exercise) {
            // Needs a chosen entry, because gotoExercise reads m_subVideos at m_lastPos.
            if (m_lastPos < 0) {
                ToastTool.show("请先选择课程内容!", this);
                return;
            }

            // The analytics event is recorded before the fullscreen and permission checks, so it
            // counts taps that then go no further.
            MobclickAgent.onEvent(this, "FollowExercise");
            // In fullscreen mode the tap does nothing beyond the analytics event.
            if (mSuperPlayerView != null
                    && mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FULLSCREEN) {
                checkCameraPermission();
            }
        }
    }

    private void gotoExercise() {
        // 跳转到投屏引导页面
        mSuperPlayerView.pause(); // 只暂停，不销毁
        ZxwVideoBasic sub = m_subVideos.get(m_lastPos);
        Bundle bundle = new Bundle();
        // The sub-video's id travels under the key lessonId, so the next screens receive a
        // sub-video id under that name.
        bundle.putInt("lessonId", sub.getId());
        bundle.putString("videoUrl", sub.getVideo());
        bundle.putString("videoTitle", sub.getVideo_name());
        Class<?> cls = ScreenProjectionGuideActivity.class;
        ActivityTool.startActivity(getApplicationContext(), cls, bundle);
    }

    private void checkCameraPermission() {
        // Runtime permission requests exist from API 23; below that, the camera permission is
        // granted at install, so the exercise opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(PreviewExerciseActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(PreviewExerciseActivity.this,
                        permissions.toArray(new String[0]),
                        PERMISSION_REQ_CODE);
            }
            else {
                gotoExercise();
            }
        }
        else {
            gotoExercise();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            // Checks only the first result, since the camera is the only permission ever requested
            // with this code.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoExercise();
            }
            else {
                Tips.show("参与练习需要开启摄像头权限");
            }
        }
    }
}
