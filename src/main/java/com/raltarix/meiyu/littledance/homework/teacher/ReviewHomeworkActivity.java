/*
 * Shows one homework assignment to a teacher or a supervisor, with its details and attached media
 * at the top and a paged list of student submissions below. The intent's homework parcel and
 * supervisor flag are read first, and they set the title, the adapter's mode and the empty-list
 * hint. A swipe refresh then asks TeacherMainViewModel for page 1, and its observer fills both the
 * adapter and mList, which the click handlers index by position. Tapping a submission opens either
 * the comment preview or the commenting screen. Tapping the count or the empty-list link opens the
 * reminder screen, and a returned comment reloads the list.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.HmwkBrowserActivity;
import com.raltarix.meiyu.littledance.homework.model.ExecPagesResult;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail;
import com.raltarix.meiyu.littledance.homework.model.MediaBanner;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.homework.student.ViewCommentActivity;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;
import com.raltarix.meiyu.littledance.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

public class ReviewHomeworkActivity extends BaseActivity implements View.OnClickListener, CustomSwipeRefreshLayout.OnRefreshCallback, ImageGridView.HwkMediaCallback {

    /**
     * Request codes for the screens this activity starts; onActivityResult only checks
     * ACTIVITY_DO_REVIEW_REQ.
     */
    public static final int ACTIVITY_DO_REVIEW_REQ = 4130;
    public static final int ACTIVITY_DO_REMIND_REQ = 4131;
    public static final int ACTIVITY_VIEW_MEDIA_REQ = 4132;
    public static final int ACTIVITY_VIEW_COMMENT_REQ = 4133;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvStuAnswers;
    private ExerciseDataAdapter mAdapter;
    private TeacherMainViewModel mViewModel;
    private HwkDetail hwkDetail;
    /**
     * When true the screen is view-only: there is no commenting and no reminding, and the
     * operation button only opens commented submissions.
     */
    private boolean isSuperVisor = false;
    /**
     * Last page number reported by the latest response; loadMore stops sending requests once
     * curPage passes it.
     */
    private int totalPageSize = 0;
    /**
     * 1-based page of the most recent request; page 1 replaces the rows and later pages append to
     * them.
     */
    private int curPage = 1;
    /**
     * Mirror of the adapter's rows, kept in the same order so click positions can be looked up
     * here.
     */
    private List<ExerciseDetail> mList = new ArrayList<>();
    private ImageGridView imgListview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_review_homework);
        // Order matters: initView finds the RecyclerView and reads isSuperVisor, and initAdapter
        // needs both. The observer set up in initViewModel uses mAdapter. autoRefresh comes last
        // so the first response has an adapter to fill.
        initView();
        initAdapter();
        initViewModel();
        autoRefresh();
    }

    private void initView() {
        // Callers must pass the homework under this key, because its fields are read straight away
        // below.
        hwkDetail = getIntent().getParcelableExtra("hmwkInfo");
        isSuperVisor = getIntent().getBooleanExtra("isSuperVisor", false);
        if (isSuperVisor) {
            ((TextView) findViewById(R.id.tv_title)).setText("作业详情");
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_review_homework);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_count).setOnClickListener(this);

        imgListview = findViewById(R.id.rv_hmwkImages);
        imgListview.initAdapter(false);
        imgListview.updateData(hwkDetail.getFiles());
        imgListview.setHwkMediaCallback(this);

        ((TextView) findViewById(R.id.tv_create_time)).setText(hwkDetail.getCtime());
        ((TextView) findViewById(R.id.tv_end_time)).setText(hwkDetail.getEnd_time());
        ((TextView) findViewById(R.id.tv_content)).setText(hwkDetail.getContent());
        // The class name only shows when the homework is bound to a class (positive id); otherwise
        // the label is blank.
        String cls_name = hwkDetail.getClass_id() > 0 ? hwkDetail.getClass_name() : "";
        ((TextView) findViewById(R.id.tv_class)).setText(cls_name);
        ((TextView) findViewById(R.id.tv_content)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the text content opens the same media browser as tapping a non-audio
                // media item.
                onMediaItemClick();
            }
        });
        // Shows submitted over total, so 12 of 30 students gives "12/30"; for teachers, tapping it
        // opens the reminder screen.
        String count_str = String.format("%d/%d", hwkDetail.getSubmit_student_count(), hwkDetail.getStudent_count());
        ((TextView) findViewById(R.id.tv_count)).setText(count_str);
        rvStuAnswers = findViewById(R.id.rv_answers);
        rvStuAnswers.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(TeacherMainViewModel.class);
        mViewModel.getAnswerData().observe(this, new Observer<ExecPagesResult>() {
            @Override
            public void onChanged(ExecPagesResult execPagesInfo) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Turns load-more back on; onRefresh switched it off while page 1 was loading.
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // A null result ends paging so the footer stops asking for more.
                if (null == execPagesInfo) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                totalPageSize = execPagesInfo.getLast_page();
                List<ExerciseDetail> infoList = execPagesInfo.getExecList();
                if (null == infoList || infoList.isEmpty()) {
                    // An empty first page leaves the adapter untouched, so whatever it showed
                    // before, rows or the empty view, stays on screen.
                    if (curPage == 1) {
                        return;
                    }
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                // mList is cleared and refilled together with the adapter so their positions stay
                // aligned.
                if (curPage == 1) {
                    mList.clear();
                    mAdapter.setNewInstance(infoList);
                } else {
                    mAdapter.addData(infoList);
                }
                mList.addAll(infoList);
                // Example: with last_page 3, pages 1 and 2 finish with loadMoreComplete and page 3
                // finishes with loadMoreEnd.
                if (curPage >= totalPageSize) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    mAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new ExerciseDataAdapter(isSuperVisor);
        rvStuAnswers.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A row opens the view-only preview when it already has a comment or the viewer is
                // a supervisor; otherwise the teacher goes straight to commenting.
                if (mList.get(position).isCommented() || isSuperVisor) {
                    gotoPreviewPage(position);
                } else {
                    gotoCommentPage(position);
                }
            }
        });
        mAdapter.addChildClickViewIds(R.id.tv_operation);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.tv_operation) {
                    // For supervisors the button does nothing on uncommented rows, while teachers
                    // always go to the commenting screen.
                    if (isSuperVisor) {
                        if (mList.get(position).isCommented()) {
                            gotoPreviewPage(position);
                        }
                    } else {
                        gotoCommentPage(position);//跳转到批语页面
                    }
                }
            }
        });
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Must run after mAdapter is created, since it sets the adapter's empty view.
        loadRemindTip();
    }

    private void loadRemindTip() {
        View empView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        TextView empTip = empView.findViewById(R.id.tv_empty_hint);
        // Supervisors get plain text. Teachers get a hint whose span from index 11 to 15 covers
        // the four characters before the closing tilde, and tapping that span opens the reminder
        // screen.
        if (isSuperVisor) {
            empTip.setText("~还没有学生提交作业~");
        } else {
            String tipText = "~还没有学生提交作业，点击提醒~";
            SpannableStringBuilder ssb = new SpannableStringBuilder(tipText);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.goldenTextColor));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    gotoRemindPage();
                }
            }, 11, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
            // highlight hides the pressed-state background.
            empTip.setMovementMethod(LinkMovementMethod.getInstance());
            empTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
            empTip.setText(ssb);
        }
        mAdapter.setEmptyView(empView);
    }

    private void gotoPreviewPage(int index) {
        Intent intent = new Intent();
        // Passes the tapped submission and the supervisor flag so the preview can adapt to the
        // viewer.
        intent.putExtra("ExerciseData", mList.get(index));
        intent.putExtra("isSuperVisor", isSuperVisor);
        intent.setClass(this, ViewCommentActivity.class);
        startActivityForResult(intent, ACTIVITY_VIEW_COMMENT_REQ);
    }

    /**
     * Opens the commenting screen; its result comes back through onActivityResult under
     * ACTIVITY_DO_REVIEW_REQ.
     */
    private void gotoCommentPage(int index) {
        Intent intent = new Intent();
        intent.putExtra("ExerciseData", mList.get(index));
        intent.setClass(this, TeacherCommentActivity.class);
        startActivityForResult(intent, ACTIVITY_DO_REVIEW_REQ);
    }

    private void gotoRemindPage() {
        Intent intent = new Intent();
        intent.putExtra("hmwkInfo", hwkDetail);
        intent.setClass(this, RemindStudentActivity.class);
        startActivityForResult(intent, ACTIVITY_DO_REMIND_REQ);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_count:
                // Supervisors cannot send reminders, so for them the count is display-only.
                if (!isSuperVisor) {
                    gotoRemindPage();
                }
                break;
        }
    }

    private void autoRefresh() {
        // The callback is registered before the layout's refresh is triggered, so onRefresh is in
        // place to load page 1.
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Load-more is paused while page 1 loads so a later-page request does not run alongside
        // the reset; the observer turns it back on.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }

    public void loadMore() {
        // curPage advances before the check: with totalPageSize 3 and curPage 3, it becomes 4 and
        // no request is sent.
        curPage++;
        if (curPage > totalPageSize) return;
        mViewModel.requestHmwkAnswers(curPage, hwkDetail.getId());
    }

    public void refreshData() {
        curPage = 1;
        mViewModel.requestHmwkAnswers(1, hwkDetail.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only for a review result with code 4097 whose commentId is
        // positive, so the newly commented row shows its new state.
        if (requestCode == ACTIVITY_DO_REVIEW_REQ) {
            if (resultCode == 4097) {
                if (data == null) return;
                int cmtID = data.getIntExtra("commentId", -1);
                if (cmtID > 0) {//批改成功，则更新页面
                    autoRefresh();
                }
            }
        }
    }

    /**
     * Opens the homework media in the browser in view mode (isEditModel false), with the banner
     * built from the homework and labelled with the signed-in user's nickname and avatar.
     */
    public void onMediaItemClick() {
        Intent intent = new Intent();
        MySelfInfo myselfInfo = getMyselfInfo();
        MediaBanner bannerInfo = new MediaBanner(hwkDetail);
        bannerInfo.setNickname(myselfInfo.getNickname());
        bannerInfo.setAvatar(myselfInfo.getAvatar());
        intent.putExtra("BannerInfo", bannerInfo);
        intent.putExtra("isEditModel", false);
        intent.setClass(this, HmwkBrowserActivity.class);
        startActivityForResult(intent, ACTIVITY_VIEW_MEDIA_REQ);
    }

    @Override
    public void onMediaItemClick(ImageView v, MediaFileInfo file) {
        // Audio items do nothing here; only other media open the browser.
        if (file.getIsAudio()) return;
        onMediaItemClick();
    }

    @Override
    protected void onPause() {
        // Stops the media grid's audio when the screen leaves the foreground; onDestroy later
        // releases the player.
        if (imgListview != null) {
            imgListview.stopAudio();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (imgListview != null) {
            imgListview.releaseAudioPlayer();
        }
        super.onDestroy();
    }
}
