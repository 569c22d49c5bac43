/*
 * Shows a teacher's paged list of exercise entries, filled by LiveData observers on
 * TeacherMainViewModel. A refresh sets curPage to 1 and requests page one. Load-more raises
 * curPage and requests that page only while it stays within the last page count from the previous
 * result. Each result replaces or extends both mList and the adapter's rows, and the click
 * handlers look rows up in mList by adapter position. A tap opens the comment preview or the
 * comment page, or first fetches homework info and opens the homework review page once the
 * observer receives it.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.homework.model.ExecPagesResult;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail;
import com.raltarix.meiyu.littledance.homework.student.ViewCommentActivity;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TeacherDayDayFragment extends BaseFragment implements CustomSwipeRefreshLayout.OnRefreshCallback {
    private View view;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView execDataView;
    private ExerciseDataAdapter mAdapter;
    private TeacherMainViewModel mViewModel;
    /**
     * Request codes passed to startActivityForResult; onActivityResult only acts on
     * ACTIVITY_DO_REVIEW_REQ.
     */
    public static final int ACTIVITY_DO_REVIEW_REQ = 0x1022;
    public static final int ACTIVITY_VIEW_COMMENT_REQ = 0x1023;
    public static final int ACTIVITY_REVIEW_HOMEWORK_REQ = 0x1024;
    /**
     * Last page number from the most recent result. While it is 0 before any result arrives,
     * loadMore raises curPage to 2, which exceeds it, so no request is sent.
     */
    private int totalPageSize = 0;
    private int curPage = 1;
    /**
     * Mirrors the adapter's rows in the same order, because the click handlers index it by adapter
     * position; every setNewInstance or addData must be matched here.
     */
    private List<ExerciseDetail> mList = new ArrayList<>();
    /**
     * Set only when a row click asks for homework info. The homework-info observer opens the
     * review page only while this is true, so a value the LiveData delivers without a fresh click
     * does not open it.
     */
    private boolean mAwaitingHwkInfo = false;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once and keeps the view, so a later onCreateView returns the same view instead
        // of building a new one.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_teacher_day_day,container,false);
        }
        return view;
    }

    @Override
    public void initViews() {
        // The view model comes after the adapter because its observers use mAdapter. autoRefresh
        // comes last because onRefresh touches both the adapter and the view model.
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        execDataView = view.findViewById(R.id.recycler_view);
        execDataView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initAdapter();
        initViewModel();
        autoRefresh();
    }

    private void initAdapter(){
        mAdapter = new ExerciseDataAdapter();
        execDataView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick( BaseQuickAdapter<?, ?> adapter, View view, int position) {
                ExerciseDetail execData = mList.get(position);
                // A positive getZy_id() selects the homework branch. A commented row in either
                // branch opens the preview. An uncommented row with an id requests homework info
                // and waits for the observer. An uncommented row without an id opens the comment
                // page.
                boolean bHasZy = execData.getZy_id() > 0;
                if (bHasZy)
                {
                    if (execData.isCommented())
                        gotoPreviewPage(position);
                    else
                    {
                        mAwaitingHwkInfo = true;
                        mViewModel.requestHomeworkInfo(execData.getZy_id());
                    }
                }
                else
                {
                    if (execData.isCommented())
                        gotoPreviewPage(position);
                    else
                        gotoCommentPage(position);
                }
            }
        });
        // Tapping tv_operation always opens the comment page, whether or not the row is already
        // commented.
        mAdapter.addChildClickViewIds(R.id.tv_operation);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener(){
            @Override
            public void onItemChildClick( BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.tv_operation)
                {
                    gotoCommentPage(position);
                }
            }
        });
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() { loadMore(); }
        });
        // Shown by the adapter when it holds no rows, such as after an empty first page.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view,null);
        mAdapter.setEmptyView(emptyView);
    }

    private void gotoPreviewPage(int position) {
        Intent intent = new Intent();
        // The row goes to the opened activity as the "ExerciseData" extra; gotoCommentPage sends
        // it under the same key.
        intent.putExtra("ExerciseData",mList.get(position));
        intent.setClass(getActivity(), ViewCommentActivity.class);
        startActivityForResult(intent,ACTIVITY_VIEW_COMMENT_REQ);
    }

    private void gotoCommentPage(int position) {
        Intent intent = new Intent();
        intent.putExtra("ExerciseData",mList.get(position));
        intent.setClass(getActivity(), TeacherCommentActivity.class);
        startActivityForResult(intent,ACTIVITY_DO_REVIEW_REQ);
    }

    private void gotoHomeworkReviewPage(HwkDetail hwkInfo) {
        Intent intent = new Intent();
        intent.putExtra("hmwkInfo",hwkInfo);
        intent.setClass(getActivity(), ReviewHomeworkActivity.class);
        startActivityForResult(intent,ACTIVITY_REVIEW_HOMEWORK_REQ);
    }
    private void initViewModel() {
        // With this fragment as owner, the view model is kept per fragment, not shared with the
        // hosting activity.
        mViewModel = new ViewModelProvider(
                this,
                new ViewModelProvider.NewInstanceFactory()
        ).get(TeacherMainViewModel.class);
        mViewModel.getHomeworkInfo().observe(this, new Observer<HwkDetail>() {
            @Override
            public void onChanged(HwkDetail hwkDetail) {
                // Ignores null values and any value that no row click is waiting for; clearing the
                // flag first means one click opens the page at most once.
                if (hwkDetail == null || !mAwaitingHwkInfo)
                    return;
                mAwaitingHwkInfo = false;
                gotoHomeworkReviewPage(hwkDetail);
            }
        });
        mViewModel.getAnswerData().observe(this, new Observer<ExecPagesResult>() {
            @Override
            public void onChanged( ExecPagesResult result) {
                // Runs for every outcome, including null. It ends the refresh spinner and turns
                // load-more back on, since onRefresh turned it off.
                mSwipeRefreshLayout.setRefreshing(false);//结束刷新
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                if (result == null)
                {
                    mAdapter.getLoadMoreModule().loadMoreEnd();//加载更多完毕
                    return;
                }
                // Refreshed on each result so that loadMore and the end check below use the
                // server's latest page count.
                totalPageSize = result.getLast_page();
                List<ExerciseDetail> dataList = result.getExecList();//最新的这些数据
                // An empty first page clears the current rows. An empty later page ends
                // paging.
                if (dataList == null || dataList.isEmpty())
                {
                    if (curPage == 1)
                    {
                        mList.clear();
                        mAdapter.setNewInstance(new ArrayList<ExerciseDetail>());
                    }
                    else
                    {
                        mAdapter.getLoadMoreModule().loadMoreEnd();//加载更多完毕
                    }
                    return;
                }
                else if (curPage == 1)//第一页数据需要重新设置到数据源中去
                {
                    mList.clear();
                    mAdapter.setNewInstance(dataList);
                }
                else
                {
                    mAdapter.addData(dataList);
                }
                // Appends the same rows the adapter just received. On page one this follows the
                // clear, so both lists hold exactly the new rows.
                mList.addAll(dataList);
                // With last_page 3, pages 1 and 2 call loadMoreComplete so paging can continue,
                // and page 3 calls loadMoreEnd.
                if (curPage >= totalPageSize)
                {
                    mAdapter.getLoadMoreModule().loadMoreEnd();//加载更多完毕
                }
                else
                {
                    mAdapter.getLoadMoreModule().loadMoreComplete();//本页加载完成
                }
            }
        });
    }

    private void autoRefresh(){
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        // Load-more is disabled during a refresh so it cannot raise curPage while the page-one
        // request is pending.
        mSwipeRefreshLayout.setRefreshing(true);//既为刷新动作设置标识位
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);//刷新时禁止加载更多
        refreshData();
    }

    public void loadMore() {
        // curPage rises even when no request follows. With totalPageSize 2 and curPage 2 it
        // becomes 3 and nothing is sent; only refreshData brings it back to 1.
        curPage = curPage + 1;
        if (curPage <= totalPageSize)
        {
            mViewModel.requestDaydayData(curPage);
        }
    }

    public void refreshData() {
        curPage = 1;
        mViewModel.requestDaydayData(curPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh runs only when the comment page returns result code 4097 with a positive
        // "commentId" extra. autoRefresh sets the callback again and starts the refresh animation,
        // which leads to onRefresh.
        if (requestCode == ACTIVITY_DO_REVIEW_REQ && resultCode == 4097)
        {
            if(data == null)
                return;
            int commentId = data.getIntExtra("commentId",-1);
            if(commentId > 0)
            {
                autoRefresh();
            }
        }
    }
}
