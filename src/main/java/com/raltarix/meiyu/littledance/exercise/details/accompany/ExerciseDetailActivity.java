/*
 * Shows one accompaniment lesson: its teacher, cover, title, series tag, description and start
 * time, plus a bottom button whose label and action follow the lesson status. onCreate reads the
 * lesson id from the intent, binds views, creates DetailViewModel and asks it for the detail. The
 * detail observer fills the screen, and the labels set in changeSubscribeStatus decide what later
 * clicks do. The bottom button reserves or cancels through the view model. Once the lesson is
 * live, it instead passes a camera permission check, records the join and opens the live stream
 * full screen.
 */
package com.raltarix.meiyu.littledance.exercise.details.accompany;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;
import com.raltarix.meiyu.littledance.exercise.model.ExerciseDetailInfo;
import com.raltarix.meiyu.littledance.my.exercise.data.FullScreenVideoActivity;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ViewUtil;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ExerciseDetailActivity extends BaseActivity implements CustomSwipeRefreshLayout.OnRefreshCallback, View.OnClickListener {

    public static final int PERM_CODE = 101;

    private CircleImageView mUserImage;
    private TextView mTeacherNameTv;
    private TextView mTeacherDescTv;
    private TextView mTeachTimeTv;
    private ImageView mCoverIv;
    private TextView mTitleTv;
    private TextView mTitleTagTv;
    private TextView mTitleContentTv;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private DetailAdapter mAdapter;
    private List<ExerciseDetailInfo> mList = new ArrayList<>();
    private RelativeLayout mBottomLayout;
    private Button mSubscribeBtn;
    private RadioButton mLoveRb;
    /**
     * Read from the intent extras; it stays 0 when there are none and is then sent as the id of
     * every request.
     */
    private int lessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, false, android.R.color.black);
        setContentView(R.layout.activity_exercise_detail);

        // initData must precede initViewModel, which requests the detail with lessonId. initView
        // must precede initAdapter and the observers, which use the bound views.
        initData();
        initView();
        initAdapter();
        initViewModel();
        // Starts the refresh indicator; onRefresh is empty, so the detail load itself comes from
        // initViewModel.
        autoRefresh();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        lessonId = bundle.getInt("lessonId");
        status = bundle.getInt("status");
    }

    private void initView() {
        mUserImage = findViewById(R.id.iv_detail_teacher);
        mTeacherNameTv = findViewById(R.id.tv_teacherName);
        mTeacherDescTv = findViewById(R.id.tv_tv_teacherDesc);
        mTeachTimeTv = findViewById(R.id.tv_start_time);
        mTitleTv = findViewById(R.id.tv_title);
        mTitleTagTv = findViewById(R.id.tv_tag);
        mTitleContentTv = findViewById(R.id.tv_content);
        mBottomLayout = findViewById(R.id.rl_bottom);
        mSubscribeBtn = findViewById(R.id.bottom_btn);
        mLoveRb = findViewById(R.id.rb_love);
        mCoverIv = findViewById(R.id.img_cover);
        mPlayIv = findViewById(R.id.img_play);
        mPlayIv.setOnClickListener(this);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mLoveRb.setOnClickListener(this);
        mSubscribeBtn.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    private void initAdapter() {
        mAdapter = new DetailAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(DetailViewModel.class);
        mViewModel.getDetailInfoLiveData().observe(this, new Observer<AccompanyInfo>() {
            @Override
            public void onChanged(AccompanyInfo detailInfo) {
                // Kept so that later reserve results can toggle its flag and redraw without a new
                // request.
                mAccompanyInfo = detailInfo;
                if (mAccompanyInfo != null) {
                    updateUI(mAccompanyInfo);
                }
            }
        });
        mViewModel.requestDetailData(lessonId);

        mViewModel.getSubscribeResultLiveData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                if (baseResult.isSuccess()) {
                    if (mAccompanyInfo != null) {
                        // toggle the local reservation flag after a successful reserve/cancel
                        mAccompanyInfo.setIs_reserved(mAccompanyInfo.getIs_reserved() == 1 ? 0 : 1);
                        // For example, is_reserved 1 becomes 0 and, while status is still 1, the
                        // button goes back to the plain subscribe label.
                        changeSubscribeStatus(mAccompanyInfo);
                    }

                } else {
                    // Failure shows a generic toast and leaves the local flag and the button
                    // unchanged.
                    Tips.show("操作失败");
                }
            }
        });

        mViewModel.getLoveLiveData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                // Only failures are reported; a successful collect changes nothing on screen.
                if (!baseResult.isSuccess()) {
                    Tips.show("操作失败");
                }
            }
        });
    }

    private int status;
    private String className;

    /**
     * Redraws the time line, play icon, bottom button and counter from status: 0 is not started
     * and disabled; 1 is open, labelled by is_reserved; 2 is join, with the play icon shown; 3 is
     * ended and disabled. Any other status leaves the button label and enabled state as they were,
     * with the play icon hidden.
     */
    private void changeSubscribeStatus(AccompanyInfo info) {
        int statusType = info.getStatus();
        String startDate = info.getShort_start_date() == null ? "" : info.getShort_start_date();
        String startTime = info.getStart_time() == null ? "" : info.getStart_time();
        // The time view is hidden only when both parts are empty. Otherwise it shows the date and
        // time separated by a space, with a null part replaced by an empty string.
        if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(startTime)){
            mTeachTimeTv.setVisibility(View.GONE);
        }
        mTeachTimeTv.setText(startDate + " " + startTime);
        // Hidden up front so that only status 2 ends with the play icon visible.
        mPlayIv.setVisibility(View.GONE);
        if (statusType == 0) {
            mSubscribeBtn.setText(getResources().getString(R.string.subscribe_not_start));
            unEnable(mSubscribeBtn);
            updateIcon(true, info);
        } else if (statusType == 1) {
            // The label shows the action the next click performs: cancel when already reserved,
            // reserve otherwise.
            if (info.getIs_reserved() == 1) {
                mSubscribeBtn.setText(getResources().getString(R.string.cancel_subscribe));
            } else {
                mSubscribeBtn.setText(getResources().getString(R.string.subscribe));
            }
            enable(mSubscribeBtn);
            updateIcon(true, info);
        } else if (statusType == 2) {
            mSubscribeBtn.setText(getResources().getString(R.string.exercise_join));
            mPlayIv.setVisibility(View.VISIBLE);
            enable(mSubscribeBtn);
            updateIcon(false, info);
        } else if (statusType == 3) {
            mSubscribeBtn.setText(getResources().getString(R.string.exercise_end));
            unEnable(mSubscribeBtn);
            updateIcon(false, info);
        }
    }

    /**
     * Before the lesson runs (statuses 0 and 1), the counter shows reserve_count with the reserve
     * icon. For 2 and 3 it shows join_count with the play icon.
     */
    private void updateIcon(boolean subscribe, AccompanyInfo item) {
        if (subscribe) {
            ViewUtil.setDrawableTop(this, mLoveRb, R.drawable.detail_resevse);
            mLoveRb.setText(String.valueOf(item.getReserve_count()));
        } else {
            ViewUtil.setDrawableTop(this, mLoveRb, R.drawable.detail_play);
            mLoveRb.setText(String.valueOf(item.getJoin_count()));
        }
    }

    /**
     * Null text fields from the server become empty strings, and an empty cover URL leaves the
     * cover view as it was. className and liveUrl are stored for the later jump to the video
     * screen.
     */
    private void updateUI(@NonNull AccompanyInfo item) {
        AccompanyInfo.MainTeacher teacher = item.getMain_teacher();
        if (teacher != null) {
            mTeacherNameTv.setText(teacher.getReal_name() == null ? "" : teacher.getReal_name());
            GlideUtils.getInstance().loadRoundImage(this, teacher.getAvatar(), mUserImage);
            mTeacherDescTv.setText(teacher.getTeacher_title() == null ? "" : teacher.getTeacher_title());
        }
        String coverUrl = item.getCover_url();
        if (!TextUtils.isEmpty(coverUrl)) {
            GlideUtils.getInstance().loadRoundImage(this, coverUrl, mCoverIv);
        }
        changeSubscribeStatus(item);

        AccompanyInfo.Clazz clazz = item.getApp_class();
        if (clazz != null) {
            className = clazz.getName();
            mTitleTv.setText(clazz.getName() == null ? "" : clazz.getName());
            if (!TextUtils.isEmpty(clazz.getSeries_name())) {
                mTitleTagTv.setText(clazz.getSeries_name());
                mTitleTagTv.setVisibility(View.VISIBLE);
            } else {
                mTitleTagTv.setVisibility(View.GONE);
            }
            mTitleContentTv.setText(clazz.getDescription() == null ? "" : clazz.getDescription());
        }
        // May be null or empty; toExercise checks it before any playback.
        liveUrl = item.getLive_url();
    }

    private void autoRefresh() {
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    private DetailViewModel mViewModel;
    private AccompanyInfo mAccompanyInfo;
    private String liveUrl;

    @Override
    public void onRefresh() {

    }

    private ImageView mPlayIv;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.bottom_btn:
                // The action is chosen by comparing the button label with the join string, which
                // changeSubscribeStatus sets only for status 2. Any other label sends a reserve
                // toggle.
                if (mSubscribeBtn.getText().toString().equals(getResources().getString(R.string.exercise_join))) {
                    toExercise();
                    return;
                }

                mViewModel.subscribe(lessonId);
                break;
            case R.id.img_play:
                toExercise();
                break;
        }
    }

    /**
     * An empty liveUrl stops here with a toast, so neither the join call nor the permission
     * request happens.
     */
    private void toExercise() {
        if (TextUtils.isEmpty(liveUrl)) {
            Tips.show("视频丢失了，请查看其它直播视频。");
            return;
        }
        checkPerm();

    }

    /**
     * The join is posted without waiting for its result before the video screen opens. The title
     * may be null when the detail had no app_class.
     */
    private void jump() {
        mViewModel.join(lessonId);
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", liveUrl);
        bundle.putString("videoTitle", className);
        ActivityTool.startActivity(getApplicationContext(), FullScreenVideoActivity.class, bundle);
    }


    private void checkPerm() {
        // Below Android 6.0, permissions are granted at install time, so the video opens directly.
        // From 6.0 on, camera access is requested only if it is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permList.add(Manifest.permission.CAMERA);
            }
            if (permList.size() != 0) {
                // The result arrives in onRequestPermissionsResult under PERM_CODE.
                String[] permArray = permList.toArray(new String[]{});
                ActivityCompat.requestPermissions(this, permArray, PERM_CODE);
            } else {
                jump();
            }
        } else {
            jump();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERM_CODE) {
            // Only the first result is checked, matching the single camera permission requested.
            // An empty array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                jump();

            } else {
                Tips.show("参与练习需要开启摄像头权限");
            }
        }
    }
}
