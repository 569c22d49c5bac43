/*
 * Shows one homework assignment, passed in through the launching intent, and a paged list of the
 * answers submitted to it. The header (teacher, times, content, media grid and submission counts)
 * is filled once from the intent's HwkDetail_Stu. The answer list is filled through
 * StuMainViewModel: refresh and load-more send page requests, and the observer in initViewModel
 * puts each returned page into both the adapter and mList, which the click handlers index by
 * position. Likes go through the view model and are then applied locally by modifyLikeState. Audio
 * in the header grid and in every bound answer item is stopped on pause and released on destroy,
 * and tapping one audio stops the others.
 */
package com.raltarix.meiyu.littledance.homework.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.raltarix.meiyu.littledance.homework.model.HwkDetail_Stu;
import com.raltarix.meiyu.littledance.homework.model.MediaBanner;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;
import com.raltarix.meiyu.littledance.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

/*
* 作业详情页（包括教师作业详情以及学生的回答）
* */
public class HomeworkDetailActivity  extends BaseActivity implements View.OnClickListener, CustomSwipeRefreshLayout.OnRefreshCallback {
    /**
     * Request codes passed to startActivityForResult; onActivityResult acts only on
     * ACTIVITY_DOHOMEWORK_REQ.
     */
    public static final int ACTIVITY_VIEW_COMMENT_REQ = 4130;
    public static final int ACTIVITY_VIEW_MEDIA_REQ = 4131;
    public static final int ACTIVITY_DOHOMEWORK_REQ = 4132;

    /**
     * Operations for setExecAudioPlayerStatus, which maps STOP, PAUSE, RESUME and RELEASE to the
     * matching call on each item's media grid.
     */
    public static final int ACTION_PLAYER_STOP = 0;
    public static final int ACTION_PLAYER_PLAY = 1;
    public static final int ACTION_PLAYER_PAUSE = 2;
    public static final int ACTION_PLAYER_RESUME = 3;
    public static final int ACTION_PLAYER_RELEASE = 4;

    private TextView tvDoHmwk;
    private StuExerciseAdapter2 execAdapter;
    /**
     * Homework shown on this screen, read from the "hmwkInfo" intent extra. It is also handed to
     * DoHomeworkActivity and updated locally after a submission.
     */
    private HwkDetail_Stu hwkDetail;
    /**
     * Paging state: curPage is 1-based and is reset to 1 by refreshData, while totalPageSize is
     * the last page number from the latest response.
     */
    private int totalPageSize = 0, curPage = 1;
    private StuMainViewModel stuModel;
    /**
     * Holds the same answers, in the same order, as the adapter, so a click position can look up
     * its ExerciseDetail here.
     */
    private List<ExerciseDetail> mList = new ArrayList<>();

    private RecyclerView rvExercise;
    private ImageGridView imgListview;
    private CustomSwipeRefreshLayout swiperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_homework_detail);

        // Order matters: initAdapter needs rvExercise from initView, the observers set in
        // initViewModel use execAdapter and swiperLayout, and autoRefresh comes last because a
        // refresh requests data through stuModel.
        initView();
        initAdapter();
        initViewModel();
        autoRefresh();
    }

    private void initViewModel(){
        ViewModelProvider viewModelProvider1 = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
        stuModel = viewModelProvider1.get(StuMainViewModel.class);
        // A like request answers with the exercise id in its data. On success only that local item
        // is flipped, and the page is not reloaded.
        stuModel.getLikeData().observe(this, new Observer<BaseResult>() {
            @Override public void onChanged(BaseResult baseResult) {
                if(baseResult.isSuccess())
                {
                    int id = Integer.valueOf(baseResult.getData().toString());
                    modifyLikeState(id);
                }
                else{
                    Tips.show("点赞失败");
                }
            }
        });

        stuModel.getAnswerData().observe(this, new Observer<ExecPagesResult>(){

            @Override
            public void onChanged(ExecPagesResult result) {
                // Ends the refresh spinner and turns load-more back on, since onRefresh disables
                // it while page 1 is loading.
                swiperLayout.setRefreshing(false);
                execAdapter.getLoadMoreModule().setEnableLoadMore(true);

                if(result == null){
                    execAdapter.getLoadMoreModule().loadMoreEnd();;
                    return;
                }

                // Example: last_page 3 with curPage 3 means this was the final page, so load-more
                // is ended below. With curPage 2 it is only marked complete, and the next scroll
                // asks for page 3.
                totalPageSize = result.getLast_page();
                List<ExerciseDetail> dataList = result.getExecList();

                if(dataList != null && !dataList.isEmpty()) {
                    // Page 1 replaces what is shown and later pages append. In the page-1 case
                    // mList is cleared first, so after the addAll it matches the adapter again.
                    if (curPage == 1) {
                        mList.clear();
                        execAdapter.setNewInstance(dataList);
                    } else {
                        execAdapter.addData(dataList);
                    }

                    mList.addAll(dataList);

                    if(curPage >= totalPageSize){
                        execAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                    else{
                        execAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
                else{
                    // An empty later page ends paging; an empty first page empties the list so the
                    // adapter's empty view appears.
                    if(curPage != 1) {
                        execAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                    else {
                        mList.clear();
                        execAdapter.setNewInstance(new ArrayList<ExerciseDetail>());
                    }
                }
            }
        });
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.title_homework_detail);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvDoHmwk = (TextView)findViewById(R.id.tv_do_hmwk);
        tvDoHmwk.setOnClickListener(this);

        // The intent must carry this extra, because hwkDetail is used right away for the media
        // grid and the header fields.
        hwkDetail = (HwkDetail_Stu) getIntent().getParcelableExtra("hmwkInfo");

        imgListview = findViewById(R.id.rv_hmwkImages);
        imgListview.initAdapter(false);
        imgListview.updateData(hwkDetail.getFiles());
        imgListview.setHwkMediaCallback(new ImageGridView.HwkMediaCallback() {
            @Override public void onMediaItemClick(ImageView v, MediaFileInfo item) {
                // Audio in the header grid stops the audio of every answer item (skip position -1
                // skips none). An image or video opens the browser with the teacher shown as
                // author.
                if(item.getIsAudio()) {
                    //audio
                    setExecAudioPlayerStatus(-1, ACTION_PLAYER_STOP);
                }
                else if(HomeworkDetailActivity.this.hwkDetail != null){
                    //image,video
                    MediaBanner bannerInfo = new MediaBanner(HomeworkDetailActivity.this.hwkDetail);
                    bannerInfo.setNickname(HomeworkDetailActivity.this.hwkDetail.getTeacher_nickname());
                    bannerInfo.setAvatar(HomeworkDetailActivity.this.hwkDetail.getTeacher_avatar());
                    showMediaPlayerActivity(bannerInfo, false);
                }
            }
        });

        GlideUtils.getInstance().loadImage(this, hwkDetail.getTeacher_avatar(), findViewById(R.id.iv_user));
        ((TextView)findViewById(R.id.tv_username)).setText(hwkDetail.getTeacher_nickname());//作业发布人

        ((TextView)findViewById(R.id.tv_create_time)).setText(hwkDetail.getCtime());//作业发布时间
        ((TextView)findViewById(R.id.tv_end_time)).setText(hwkDetail.getEnd_time());//作业截止日期
        ((TextView)findViewById(R.id.tv_content)).setText(hwkDetail.getContent());//作业内容
        ((TextView)findViewById(R.id.tv_content)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(HomeworkDetailActivity.this.hwkDetail != null){
                    //image,video
                    MediaBanner bannerInfo = new MediaBanner(HomeworkDetailActivity.this.hwkDetail);
                    bannerInfo.setNickname(HomeworkDetailActivity.this.hwkDetail.getTeacher_nickname());
                    bannerInfo.setAvatar(HomeworkDetailActivity.this.hwkDetail.getTeacher_avatar());
                    showMediaPlayerActivity(bannerInfo, false);
                }
            }
        });
        // Needs tvDoHmwk, so it runs after that view is looked up above.
        showCountInfo();

        rvExercise = (RecyclerView)findViewById(R.id.recycler_view);
        rvExercise.setLayoutManager(new LinearLayoutManager(this));

        swiperLayout = (CustomSwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
    }

    private void initAdapter() {
        execAdapter = new StuExerciseAdapter2();
        rvExercise.setAdapter(execAdapter);

        execAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                showExerciseMediaFiles(position);
            }
        });
        execAdapter.setMediaItemCallback(new StuExerciseAdapter2.MediaItemCallback() {
            @Override public void onMediaItemClick(int position, ImageView mediaView, MediaFileInfo info) {
                // Playing audio in one answer stops the header audio and every other answer's
                // audio. The tapped position is skipped, so its own playback is left to its grid.
                if(info.getIsAudio()) {
                    //audio
                    imgListview.stopAudio();
                    setExecAudioPlayerStatus(position, ACTION_PLAYER_STOP);
                }
                else{
                    //image,video
                    showExerciseMediaFiles(position);
                }
            }
        });

        execAdapter.addChildClickViewIds(R.id.tv_comment, R.id.tv_zan);
        execAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                int res_id = view.getId();
                if(res_id == R.id.tv_comment){
                    Intent intent = new Intent();
                    // Position indexes mList, which the answer observer keeps in step with the
                    // adapter data.
                    intent.putExtra("ExerciseData", (Parcelable)(mList.get(position)));
                    intent.setClass(HomeworkDetailActivity.this,ViewCommentActivity.class);
                    startActivityForResult(intent,ACTIVITY_VIEW_COMMENT_REQ);
                }
                else if(res_id == R.id.tv_zan){
                    // Only sends the request; the like state changes when getLikeData reports
                    // success.
                    stuModel.doLikeRequest(mList.get(position).getId());
                }
            }
        });

        execAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore() {
                loadMore();
            }
        });

        // The adapter shows this view whenever its data list is empty, for example after an empty
        // first page.
        View rootView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        execAdapter.setEmptyView(rootView);
    }

    /**
     * Finds the first item with this id and toggles it: a liked item with 5 likes becomes unliked
     * with 4, and an unliked one with 5 becomes liked with 6. Only that row is redrawn.
     */
    private void modifyLikeState(int exerciseId){
        for(int i=0; i<mList.size(); i++){
            ExerciseDetail detail = mList.get(i);
            if(detail.getId() == exerciseId){
                if(detail.isliked()){
                    detail.setIs_liked(0);
                    detail.setLike_count(detail.getLike_count() - 1);
                }
                else{
                    detail.setIs_liked(1);
                    detail.setLike_count(detail.getLike_count() + 1);
                }

                //notify update item
                execAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_back){
            finish();
        }
        else if(id == R.id.tv_do_hmwk){
            // Hands the homework to the submission screen; its result is handled in
            // onActivityResult under ACTIVITY_DOHOMEWORK_REQ.
            Intent intent = new Intent();
            intent.putExtra("hmwkInfo", hwkDetail);
            intent.setClass(this, DoHomeworkActivity.class);
            startActivityForResult(intent, ACTIVITY_DOHOMEWORK_REQ);
        }
    }

    private void autoRefresh() {
        // Registers this activity as the layout's refresh callback before asking the layout to
        // start refreshing.
        swiperLayout.setCallback(this);
        swiperLayout.autoRefresh();
    }

    @Override public void onRefresh() {
        swiperLayout.setRefreshing(true);
        execAdapter.getLoadMoreModule().setEnableLoadMore(false);//刷新期间不可以loadmore
        refreshData();
    }

    //加载更多
    public void loadMore(){
        // The page number is advanced before the bound check. Example: totalPageSize 2 and curPage
        // 2 gives 3, which exceeds 2, so no request is sent.
        ++curPage;
        if(curPage > totalPageSize){
            return;
        }

        stuModel.requestHomeworkAnswers(curPage, hwkDetail.getZy_id());
    }

    public void refreshData(){
        // Resetting to 1 makes the answer observer replace the list instead of appending to it.
        curPage = 1;
        stuModel.requestHomeworkAnswers(curPage, hwkDetail.getZy_id());
    }

    private void showExerciseMediaFiles(int position){
        ExerciseDetail detail = mList.get(position);
        // Opens the media browser for one answer, with the student who submitted it shown as
        // author.
        MediaBanner bannerInfo = new MediaBanner(detail);
        bannerInfo.setNickname(detail.getStudent_nickname());
        bannerInfo.setAvatar(detail.getStudent_avatar());

        showMediaPlayerActivity(bannerInfo, false);
    }

    private void showMediaPlayerActivity(MediaBanner mediaBanner, boolean manualControl){
        Intent intent = new Intent();
        intent.putExtra("BannerInfo", mediaBanner);
        intent.putExtra("isEditModel", manualControl);
        intent.setClass(HomeworkDetailActivity.this,HmwkBrowserActivity.class);
        // Only edit mode expects a result. Every caller here passes false, so the browser is
        // started without a request code.
        if(manualControl) {
            startActivityForResult(intent, ACTIVITY_VIEW_MEDIA_REQ);
        }
        else{
            startActivity(intent);
        }
    }

    private void setExecAudioPlayerStatus(int skipPosition, int action){
        // With no items there is nothing to control. A skipPosition of -1 applies the action to
        // all items.
        if(execAdapter == null || execAdapter.getItemCount() <= 0){
            return;
        }

        //apply the action to the audio of the other items
        for(int i=0; i<execAdapter.getItemCount(); i++){
            if(i == skipPosition){
                continue;
            }
            // Only items with a bound view can be reached; for the others this returns null and
            // they are skipped.
            ImageGridView mediaGridView = (ImageGridView)execAdapter.getViewByPosition(i, R.id.rv_execImages);
            if(mediaGridView != null){
                if(action == ACTION_PLAYER_PAUSE){
                    mediaGridView.pauseAudio();
                }
                else if(action == ACTION_PLAYER_RESUME){
                    mediaGridView.resumeAudio();
                }
                else if(action == ACTION_PLAYER_STOP){
                    mediaGridView.stopAudio();
                }
                else if(action == ACTION_PLAYER_RELEASE){
                    mediaGridView.releaseAudioPlayer();
                }
            }
        }
    }

    private void showCountInfo(){
        // Shown as submitted/total students, for example 12 of 30 gives "12/30". The class name is
        // blank when class_id is not positive.
        String count = String.format("%d/%d", hwkDetail.getSubmit_student_count(), hwkDetail.getStudent_count());
        ((TextView)findViewById(R.id.tv_count)).setText(count);
        ((TextView)findViewById(R.id.tv_class)).setText(hwkDetail.getClass_id() > 0 ? hwkDetail.getClass_name() : "");

        // The button label appends my_submit_count, for example 交作业+2.
        String do_hmwk_count = String.format("交作业+%d", hwkDetail.getMy_submit_count());
        tvDoHmwk.setText(do_hmwk_count);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the submission screen returns result code 4097 with a positive hmwkId in
        // its data.
        if(requestCode == ACTIVITY_DOHOMEWORK_REQ && resultCode == 4097){
            if(data == null){
                return;
            }

            int hmwkId = data.getIntExtra("hmwkId", -1);
            if(hmwkId > 0){
                MySelfInfo mySelf = getMyselfInfo();
                // Records the submission on the local copy for the id from getMyselfInfo, then
                // redraws the counts and reloads the answers.
                hwkDetail.iCommitIt(mySelf.getId());//update homework submit info
                showCountInfo();

                autoRefresh();//作业情况刷新
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the header grid's player and then every bound answer item's player before the
        // activity is torn down.
        if(imgListview != null){
            imgListview.releaseAudioPlayer();
        }

        setExecAudioPlayerStatus(-1, ACTION_PLAYER_RELEASE);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops all playback when the screen leaves the foreground, so audio does not keep playing
        // behind another activity.
        if(imgListview != null){
            imgListview.stopAudio();
        }

        setExecAudioPlayerStatus(-1, ACTION_PLAYER_STOP);
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }
}
