/*
 * Plays a lesson video full-screen in a FollowExercisePlayerView, steps the user through tip
 * overlays, then registers the exercise with LianxiViewModel. On exit it reports the elapsed
 * minutes and, for students, sends any recording to the upload screen. onCreate reads the intent
 * extras first, then builds the views (which also starts playback), then creates the view model.
 * m_step is shared by hideTips, showTips and the next-step click and moves 0, 1, 2 through the
 * tips. The join id and bExerciseStarted come from the view model's LiveData and decide whether
 * stopExercise is sent when the exit dialog is confirmed.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.tencent.liteav.demo.superplayer.FollowExercisePlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseTvControlActivity;
import com.raltarix.meiyu.littledance.exercise.upload.ExerciseUploadActivity;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.HintDialog;

import java.util.ArrayList;
import java.util.List;

public class FollowExerciseActivity extends BaseTvControlActivity implements View.OnClickListener, FollowExercisePlayerView.OnSuperPlayerViewCallback {
    private FollowExercisePlayerView mSuperPlayerView;
    private FrameLayout m_frameLayout;
    private CheckBox m_cbNoTip;
    private ImageView m_ivTipTv;
    private ImageView m_ivTipCamera;
    private ImageView m_ivTipRecord;
    private TextView m_tvNext;
    private String playUrl;
    private String videoTitle;
    private int m_lessonId;
    /**
     * Holds the latest join id posted by the view model; it stays 0 until a non-null value
     * arrives.
     */
    private int m_joinId = 0;
    /**
     * Tracks tip progress: 0 means the record tip is next, 1 means the camera tip is next, and 2
     * means the next showTips call ends the tips.
     */
    private int m_step = 0;
    private LianxiViewModel m_viewModel;
    /**
     * Set together with joinExercise in onClick; the exit dialog reads it only when
     * bExerciseStarted is true.
     */
    private long m_startTime = 0;
    /**
     * Set only by the join observer, so stopExercise is skipped if the user leaves before the
     * server join comes back.
     */
    private boolean bExerciseStarted = false;

    /**
     * Request code that onRequestPermissionsResult matches before acting on grant results.
     */
    public final static int PERM_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake for the whole video exercise, on top of hiding the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_follow_exercise);
        // Must run before initView, because initView ends with play(), which reads playUrl and
        // videoTitle.
        initData();
        initView();
        initViewModel();
    }

    private void initView() {
        mSuperPlayerView = (FollowExercisePlayerView) findViewById(R.id.super_view);
        mSuperPlayerView.setPlayerViewCallback(this);
        m_frameLayout = findViewById(R.id.mask_layout);

        m_ivTipTv =  findViewById(R.id.iv_tip_tv);
        m_ivTipRecord = findViewById(R.id.iv_tip_record);
        m_ivTipCamera = findViewById(R.id.iv_tip_camera);

        m_tvNext = findViewById(R.id.tv_next_step);
        m_tvNext.setOnClickListener(this);

        m_cbNoTip = findViewById(R.id.cb_no_tip);
        m_cbNoTip.setOnClickListener(this);

        // The checkbox writes this flag. When it is true, hideTips sets m_step to 2, so the later
        // layout callback runs only the step-2 branch of showTips (hide the camera tip and the
        // control panel) and the mask stays up until the next-step button is clicked.
        boolean bHideTips = SPUtils.getInstance().getBoolean("page_exercise_hide_tip", false);
        if (bHideTips) {
            hideTips();
        }

        m_frameLayout.setOnClickListener(this);
        m_frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // An ACTION_DOWN inside the 40–120 px square, in the mask's own coordinates, acts
                // as the return button: a press at (60, 80) opens the exit dialog, while one at
                // (30, 80) does not. Returning false for the down event lets the mask's own touch
                // handling take it; every later event returns true, so this listener consumes it.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int)motionEvent.getX();
                    int y = (int)motionEvent.getY();

                    if (x > 40 && x < 120 && y > 40 && y < 120) {
                        onClickSmallReturnBtn();
                    }

                    return false;
                }
                return true;
            }
        });
        // Waits for the first layout so widths and screen positions are measured before showTips
        // places the record tip. The listener removes itself first so it runs only once.
        m_ivTipTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                m_ivTipTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showTips();
            }
        });
        play();
    }

    private void initViewModel() {
        m_viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(LianxiViewModel.class);
        // Every non-null join id replaces m_joinId and marks the exercise as started; null values
        // are ignored.
        m_viewModel.getJoinLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer join) {
                if (join != null) {
                    m_joinId = join;
                    bExerciseStarted = true;
                }
            }
        });
    }

    private void play() {
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = videoTitle;
        model.url = playUrl;

        mSuperPlayerView.playWithModel(model);
        setPlayUrl(playUrl);

        ApplicationImpl.stopAudioMaterialPlay(FollowExerciseActivity.this);;
    }

    /**
     * Used when tips are turned off: it hides the TV tip and the checkbox, shows the start label,
     * and jumps straight to the last step.
     */
    private void hideTips() {
        m_ivTipTv.setVisibility(View.INVISIBLE);
        m_cbNoTip.setVisibility(View.INVISIBLE);
        m_tvNext.setText("开始练习");

        m_step = 2;
    }

    /**
     * Moves one tip forward per call and returns true while tips remain, or false once they are
     * done. Trace: the layout callback hides the TV tip and shows the record tip (m_step 1). The
     * first click shows the camera tip (m_step 2). The second click hides the camera tip and
     * returns false, and onClick then starts the exercise. Later calls keep returning false.
     */
    private boolean showTips() {
        if (m_step == 0) {
            m_ivTipTv.setVisibility(View.GONE);
            ImageView iv = findViewById(R.id.superplayer_iv_record);
            showTip(m_ivTipRecord, iv);
            m_step = 1;
        }
        else if (m_step == 1) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_ivTipCamera.getLayoutParams();
            // Right margin is a quarter of the player width minus half the tip width; for example,
            // a 1920 px player and a 200 px tip give 480 − 100 = 380.
            lp.setMargins(0, 0, mSuperPlayerView.getWidth()/4 - m_ivTipCamera.getWidth()/2, 0);
            m_ivTipCamera.setLayoutParams(lp);

            m_ivTipRecord.setVisibility(View.GONE);
            m_ivTipCamera.setVisibility(View.VISIBLE);

            m_tvNext.setText("开始练习");

            m_step = 2;
        }
        else if (m_step == 2) {
            m_ivTipCamera.setVisibility(View.GONE);

            mSuperPlayerView.hideControlPanel(5000);

            return false;
        }

        return true;
    }

    /**
     * Centres tip v horizontally over anchor view, measured from the mask's left edge. With the
     * mask at screen x 0, an anchor at x 900 that is 60 wide, and a 200-wide tip, the left margin
     * is 900 + 30 − 100 − 0 = 830. left is copied out before the shared array is reused for the
     * anchor.
     */
    private void showTip(View v, View view) {
        int[] location = new int[2];
        m_frameLayout.getLocationOnScreen(location);
        int left = location[0];

        view.getLocationOnScreen(location);
        int viewLeft = location[0];

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        lp.setMargins(viewLeft + view.getWidth()/2 - v.getWidth()/2 - left, 0, 0, 0);

        v.setLayoutParams(lp);
        v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a VOD player that is in INIT or PAUSE is resumed, so one that is already playing is
        // left alone.
        if (mSuperPlayerView.getPlayType() == SuperPlayerDef.PlayerType.VOD) {
            if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.INIT
                    || mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                XLog.d("onResume state :" + mSuperPlayerView.getPlayerState());
                mSuperPlayerView.onResume();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Non-VOD players were reset in onPause, so coming back starts playback again from the
        // model.
        if (mSuperPlayerView.getPlayType() != SuperPlayerDef.PlayerType.VOD) {
            play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        XLog.d("onPause state :" + mSuperPlayerView.getPlayerState());
        // VOD is only paused, which keeps its position; any other type is reset and rebuilt in
        // onRestart.
        if (mSuperPlayerView.getPlayType() == SuperPlayerDef.PlayerType.VOD) {
            mSuperPlayerView.onPause();
        } else {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        XLog.d("onDestroy state :" + mSuperPlayerView.getPlayerState());
        // Only VOD is released here, because other types were already reset in onPause.
        if (mSuperPlayerView.getPlayType() == SuperPlayerDef.PlayerType.VOD) {
            releasePlayer();
        }
    }

    private void releasePlayer() {
        mSuperPlayerView.resetPlayer();
    }

    private void initData() {
        // With no extras, playUrl and videoTitle stay null and m_lessonId stays 0; with a bundle,
        // a missing lessonId also reads as 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            playUrl = bundle.getString("videoUrl");
            videoTitle = bundle.getString("videoTitle");
            m_lessonId = bundle.getInt("lessonId");
        }
    }

    private void goToExerciseUploadActivity(String path) {
        Intent intent = new Intent();
        intent.setClass(this, ExerciseUploadActivity.class);
        intent.putExtra("filePath", path);
        startActivity(intent);
    }

    /**
     * Back never closes the screen directly; only the dialog's confirm action calls finish().
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    @Override
    public void onClickSmallReturnBtn() {
        onBackPressed();
    }

    private void startRecord() {
        mSuperPlayerView.startRecord();
    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void onRequestPerm(String perm) {
        checkPerm(perm);
    }

    /**
     * Collects the requested permission plus WRITE_EXTERNAL_STORAGE. If both are already held, or
     * the device is below M, it records at once; otherwise it asks for the missing ones and leaves
     * the decision to onRequestPermissionsResult.
     */
    private void checkPerm(String perm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(perm);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (mPermissionList.size() != 0) {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[0]), PERM_CODE);
            } else {
                startRecord();
            }
        } else {
            startRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERM_CODE) {
            // Any single denial blocks recording. An empty grantResults array also blocks it.
            boolean bAllGranted = grantResults.length > 0;

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    bAllGranted = false;
                }
            }

            if (bAllGranted) {
                startRecord();
            }
            else {
                // Shown on any denial; the message asks for microphone and external storage
                // access.
                Tips.show("录制视频失败！请开启麦克风和读写外部存储权限");
            }
        }
    }

    private void showDialog() {
        HintDialog dialog = new HintDialog(this);
        dialog.setText("退出练习提醒", "确认要退出当前练习吗?", "退出", "取消");
        dialog.setCallback(new HintDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onDo() {
                dialog.dismiss();

                // Converts elapsed milliseconds to minutes and adds 0.5 before rounding. 90 s
                // gives 1.5 + 0.5 = 2, 30 s gives 1, and exactly 120 s gives 2.5, which rounds to
                // 3.
                long time = Math.round((System.currentTimeMillis() - m_startTime)/60000.0 + 0.5);

                // 停止练习
                if (bExerciseStarted) {
                    m_viewModel.stopExercise(m_joinId, (int)time);
                }

                // 如果是学生
                MySelfInfo myselfInfo = getMyselfInfo();
                if (myselfInfo != null && myselfInfo.getApp_user_type() != null
                        && myselfInfo.getApp_user_type().equals("student")) {
                    // 如果有录像，录像传入上传页面
                    String path = mSuperPlayerView.getRecordFilePath();
                    // A null path means nothing was recorded. Otherwise the recording is stopped
                    // before its path is passed to the upload screen.
                    if (path != null) {
                        mSuperPlayerView.stopRecord();
                        goToExerciseUploadActivity(path);
                    }
                }

                // Reached on every confirm, whether or not the user is a student and whether or
                // not a recording exists.
                finish();
            }
        });

        dialog.show();
    }

    @Override
    public void setDeviceList(List<ClingDevice> devices) {

    }

    @Override
    public void setSearchDevice() {
        showScreenCastTips();
    }

    @Override
    public void setTvConnectUI() {

    }

    @Override
    public void setTvPlayUI() {

    }

    @Override
    public void setTvPauseUI() {

    }

    @Override
    public void setTvErrorUI(int code) {

    }

    @Override
    public void onClick(View view) {
        // The next-step button advances the tips. When showTips reports the tips are done, the
        // mask is hidden, the lesson is joined and the start time is recorded; the mask click
        // branch does nothing.
        int id = view.getId();

        if (id == R.id.tv_next_step) {
            boolean bContinue = showTips();
            if (!bContinue) {
                m_frameLayout.setVisibility(View.INVISIBLE);

                m_viewModel.joinExercise(m_lessonId);
                m_startTime = System.currentTimeMillis();
            }
        }
        else if (id == R.id.mask_layout) {
        }
        else if (id == R.id.cb_no_tip) {
            // The choice is saved at once but is read only in initView, so it takes effect the
            // next time the screen opens.
            if (((CheckBox)view).isChecked()) {
                SPUtils.getInstance().put("page_exercise_hide_tip", true);
            }
            else {
                SPUtils.getInstance().put("page_exercise_hide_tip", false);
            }
        }
    }

    private void showScreenCastTips() {
        HintDialog dialog = new HintDialog(this);
        dialog.setContentGravity(Gravity.LEFT);
        String message = "1.请您先使用系统的镜像投屏功能将手机屏幕投射到可用的大屏上；\n"
                + "2.投屏成功后返回当前界面继续练习！";

        // Cancel is hidden and the confirm button is labelled action_cancel, so the dialog only
        // informs; both callbacks just dismiss it.
        dialog.hideCancelBtn();
        dialog.setText("投屏提示", message, getResources().getString(R.string.action_cancel),
                getResources().getString(R.string.action_cancel));

        dialog.setCallback(new HintDialog.DialogCallback() {

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onDo() {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Checks whether any activity answers ACTION_CAST_SETTINGS. If one does, the confirm button
     * opens it; if not, an information-only dialog is shown.
     */
    private void gotoCastSettingsActivity() {
        HintDialog dialog = new HintDialog(this);
        dialog.setContentGravity(Gravity.LEFT);
        boolean activityExists = false;
        Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
        // MATCH_DEFAULT_ONLY limits the match to activities that startActivity would launch for
        // this implicit intent.
        ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            activityExists = true;
        }

        String message;

        if (activityExists) {
            message = "1.请确保手机已经连接上WIFI网络\n"
                    + "2.点击\"确定\"按钮将前往投屏设置界面\n"
                    + "3.在设备列表中选择可用的设备进行投屏\n"
                    + "4.投屏成功后返回当前界面继续练习！";

            dialog.setText("投屏提示", message, getResources().getString(R.string.action_ok),
                    getResources().getString(R.string.action_cancel));

            dialog.setCallback(new HintDialog.DialogCallback() {

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onDo() {
                    dialog.dismiss();

                    startActivity(intent);
                }
            });
        }
        else {
            dialog.hideCancelBtn();
            message = "无法为你跳转到投屏界面，请您先通过手机系统的投屏功能将屏幕投射到大屏上，投屏成功后再返回到该界面开始练习！";
            dialog.setText("投屏提示", message, getResources().getString(R.string.action_cancel),
                    getResources().getString(R.string.action_cancel));

            dialog.setCallback(new HintDialog.DialogCallback() {

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onDo() {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }
}
