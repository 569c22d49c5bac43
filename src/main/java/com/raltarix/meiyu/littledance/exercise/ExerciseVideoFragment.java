/*
 * Shows a paged, pull-to-refresh list of video lessons and lets the user open a lesson, toggle its
 * collect state or toggle its like. A refresh or a scroll to the bottom asks the view model for a
 * page number, and the single list observer either replaces or appends rows and then ends or
 * completes load-more. curPage and totalPageSize are shared between the request side and the
 * observer, and mList mirrors the adapter rows so click handlers can index it by position.
 * initViews must create the adapter before observing the view model and auto-refreshing, because
 * the observer writes into mAdapter.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.exercise.details.video.VideoDetailActivity;
import com.raltarix.meiyu.littledance.exercise.model.ExerciseInfo;
import com.raltarix.meiyu.littledance.exercise.model.ExerciseVideoInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ViewUtil;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ExerciseVideoFragment extends BaseFragment implements CustomSwipeRefreshLayout.OnRefreshCallback{
    private View view;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ExerciseAdapter mAdapter;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private ExerciseVideoViewModel mExerciseViewModel;
    /**
     * Copy of the adapter's rows, kept in the same order by the list observer so an adapter
     * position indexes it directly.
     */
    private List<ExerciseInfo> mList = new ArrayList<>();
    /**
     * Last page number reported by the server; 0 until the first response arrives.
     */
    private int totalPageSize = 0;
    /**
     * One-based number of the page most recently requested; the observer reads it to choose
     * between replacing and appending.
     */
    private int curPage = 1;

    public ExerciseVideoFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new ExerciseObserver());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view hierarchy reuses the same layout and
        // its already-bound children.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_exercise_video,container,false);
        return view;
    }

    @Override
    public void initViews() {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        initAdapter();
        initViewModel();
        autoRefresh();
    }

    private void autoRefresh(){
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    private void initAdapter() {
        mAdapter = new ExerciseAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        // Only these child ids are routed to the child-click listener below; other taps inside a
        // row are ignored by it.
        mAdapter.addChildClickViewIds(R.id.layout_user_info, R.id.rb_love,R.id.rb_zan,R.id.iv_video_cover,R.id.img_play);

        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.layout_user_info:
                    case R.id.iv_video_cover:
                    case R.id.img_play:
                        Bundle bundle = new Bundle();
                        // The detail screen is keyed by the lesson id read from mList at the
                        // tapped position.
                        bundle.putInt("lessonId",mList.get(position).getId());
                        ActivityTool.startActivity(getActivity(), VideoDetailActivity.class,bundle);
                        break;
                    case R.id.rb_love:{
                        ExerciseInfo tmp = mList.get(position);
                        RadioButton rbLove = (RadioButton) mAdapter.getViewByPosition(position,R.id.rb_love);
                        int collectCount = tmp.getCollect_count();
                        // Optimistic toggle: the flag and count change on screen before the
                        // request is sent, e.g. collected with count 5 becomes uncollected with
                        // count 4.
                        if(tmp.getIs_collected() == 1){
                            collectCount -=1;
                            tmp.setIs_collected(0);
                            ViewUtil.setDrawableLeft(getActivity(),rbLove,R.drawable.love_def);
                        }else{
                            collectCount +=1;
                            tmp.setIs_collected(1);
                            ViewUtil.setDrawableLeft(getActivity(),rbLove,R.drawable.love_select);
                        }
                        // Clamps so a stale zero count on a collected item becomes 0 rather than
                        // -1.
                        collectCount = Math.max(0,collectCount);
                        tmp.setCollect_count(collectCount);
                        rbLove.setText(String.valueOf(collectCount));
                        mList.set(position,tmp);

                        // The server reply is reported only through the shared action LiveData,
                        // whose observer shows a toast on failure; the local flag and count set
                        // above stay as they are.
                        mExerciseViewModel.collectVideoLesson(tmp.getId());
                        break;
                    }
                    case R.id.rb_zan:{
                        ExerciseInfo tmp = mList.get(position);
                        RadioButton rbZan = (RadioButton) mAdapter.getViewByPosition(position,R.id.rb_zan);
                        int likeCount = tmp.getLike_count();
                        // Same toggle as collect: liked with count 3 becomes unliked with count 2,
                        // unliked with 3 becomes liked with 4, then clamped at zero.
                        if(tmp.getIs_liked() == 1){
                            likeCount -=1;
                            tmp.setIs_liked(0);
                            ViewUtil.setDrawableLeft(getActivity(),rbZan,R.drawable.zan_def);
                        }else{
                            likeCount +=1;
                            tmp.setIs_liked(1);
                            ViewUtil.setDrawableLeft(getActivity(),rbZan,R.drawable.zan_select);
                        }
                        likeCount = Math.max(0,likeCount);
                        tmp.setLike_count(likeCount);
                        rbZan.setText(String.valueOf(likeCount));
                        mList.set(position,tmp);
                        mExerciseViewModel.zanVideoLesson(tmp.getId());
                        break;}
                    default:
                        break;
                }
            }
        });

        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Load-more fires automatically at the end of the list, but not while the rows do not fill
        // the screen.
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // Shown by the adapter whenever it holds no rows, including after an empty first page.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view,null);
        mAdapter.setEmptyView(view);
    }

    private void initViewModel() {
        // Using this fragment as the owner keeps one view model across configuration changes for
        // this fragment.
        mExerciseViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(ExerciseVideoViewModel.class);

        mExerciseViewModel.getExerciseLiveData().observe(this, new Observer<ExerciseVideoInfo>() {
            @Override
            public void onChanged(ExerciseVideoInfo data) {
                // Any response, success or failure, stops the refresh spinner and re-enables the
                // load-more that onRefresh turned off.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // The view model posts null when the list request fails, so paging is marked
                // finished.
                if(data == null){
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                totalPageSize = data.getLast_page();
                List<ExerciseInfo> records = data.getList();
                // An empty page 1 clears both lists so the empty view appears; an empty later page
                // just ends paging.
                if(records == null || records.isEmpty()) {
                    if(curPage == 1){
                        mList.clear();
                        mAdapter.setNewInstance(new ArrayList<>());
                    }
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }

                // Page 1 replaces the rows and later pages are appended; mList is cleared first so
                // addAll leaves it equal to the adapter data.
                if(curPage == 1){
                    mList.clear();
                    mAdapter.setNewInstance(records);
                }else{
                    mAdapter.addData(records);
                }
                mList.addAll(records);
                // With last_page 3, page 2 completes normally and page 3 ends load-more, showing
                // the end footer.
                if(curPage >= totalPageSize){
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                }else{
                    mAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });

        mExerciseViewModel.getLoveLiveData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult data) {
                // This LiveData is shared by collect and like, so the message does not say which
                // action failed.
                if(!data.isSuccess()){
                    Tips.show("操作失败");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored "1" asks for a reload on return to this screen; resetting it to "0" makes the
        // reload happen once.
        boolean flush = SPUtils.getInstance().getString("key_flush_video_list","0").equals("1");
        if(flush){
            autoRefresh();
            SPUtils.getInstance().put("key_flush_video_list","0");
        }
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Load-more is disabled so no next-page request runs while page 1 is loading; the list
        // observer turns it back on.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }

    public void loadMore() {
        // The page is advanced before the check, e.g. with totalPageSize 3 and curPage 3 it
        // becomes 4 and no request is sent.
        curPage += 1;
        if (curPage > totalPageSize) {
           return;
        }
        mExerciseViewModel.requestData(curPage);
    }

    public void refreshData() {
        // Resetting to 1 makes the observer treat the coming response as a replacement of all
        // rows.
        curPage = 1;
        mExerciseViewModel.requestData(1);
    }
}
