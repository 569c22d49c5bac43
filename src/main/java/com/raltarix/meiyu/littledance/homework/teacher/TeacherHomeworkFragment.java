/*
 * Shows the signed-in teacher's own homework as a paged list with pull-to-refresh and load-more.
 * Requests go out through TeacherMainViewModel.requestMyHomework, and every page comes back
 * through one LiveData observer. That observer either replaces the list (page 1) or appends to it
 * (later pages). curPage and totalPageSize are shared by refreshData, loadMore and that observer.
 * mList mirrors the adapter rows, so a click position can be turned into a homework item. Tapping
 * a row opens its review screen, and the two row buttons open editing or student reminders. A
 * successful edit triggers a fresh reload.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail;
import com.raltarix.meiyu.littledance.homework.model.HwkPagesResult;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TeacherHomeworkFragment extends BaseFragment implements CustomSwipeRefreshLayout.OnRefreshCallback {
    
    /**
     * These three request codes are distinct so a returning activity can be told apart in
     * onActivityResult, though only the edit code is checked there.
     */
    public static final int ACTIVITY_EDITHOMEWORK_REQ = 0x1022; // 编辑作业
    public static final int ACTIVITY_REVIEW_HOMEWORK_REQ = 0x1023; // 进入查看作业
    public static final int ACTIVITY_DO_REMIND_REQ = 0x1024; // 给学生提醒
    
    
    private View view;
    private TeacherMainViewModel mViewModel;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvHomework;
    
    private TeacherHomeworkAdapter mAdapter;
    
    /**
     * curPage is set by refreshData and loadMore; totalPageSize is taken from last_page in each
     * response.
     */
    private int totalPageSize = 0;
    private int curPage = 1;
    /**
     * Kept index-aligned with the adapter rows: cleared on page 1 and appended in the same order
     * as the adapter data.
     */
    private List<HwkDetail> mList = new ArrayList<>(); // 当前在用的作业数据列表
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated only once, so later calls hand back the same view and its widgets.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_teacher_homework, container, false);
        }
        return view;
    }
    
    
    @Override
    public void initViews() {
        // This relies on onCreateView having set the view already.
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        rvHomework = view.findViewById(R.id.homeworkView);
        rvHomework.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before the view model, because the observer writes to mAdapter;
        // autoRefresh comes last because it needs both.
        initAdapter();
        initViewModel();
        autoRefresh();
    }
    
    private void initAdapter() {
        mAdapter = new TeacherHomeworkAdapter();
        mAdapter.setAnimationEnable(true);
        rvHomework.setAdapter(mAdapter);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // Load-more is not triggered when the first page does not fill the screen.
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                
                Intent intent = new Intent();
                // The whole HwkDetail goes in the intent under "hmwkInfo", so putExtra needs it to
                // be Serializable or Parcelable.
                intent.putExtra("hmwkInfo", mList.get(position));
                intent.setClass(getActivity(), ReviewHomeworkActivity.class);
                startActivityForResult(intent, ACTIVITY_REVIEW_HOMEWORK_REQ);
                
            }
        });
        // Only these two child views report to the child-click listener below.
        mAdapter.addChildClickViewIds(R.id.tv_operation, R.id.tv_count);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                int id = view.getId();
                
                if (id == R.id.tv_operation) {
                    
                    // Editing receives only the homework id; its outcome comes back under
                    // ACTIVITY_EDITHOMEWORK_REQ.
                    int hmwkId = mList.get(position).getId();
                    Intent intent = new Intent();
                    intent.putExtra("hwkId", hmwkId);
                    intent.setClass(getActivity(), EditHomeworkActivity.class);
                    startActivityForResult(intent, ACTIVITY_EDITHOMEWORK_REQ);
                    
                } else if (id == R.id.tv_count) {
                    
                    Intent intent = new Intent();
                    intent.putExtra("hmwkInfo", mList.get(position));
                    intent.setClass(getActivity(), RemindStudentActivity.class);
                    startActivityForResult(intent, ACTIVITY_DO_REMIND_REQ);
                    
                }
            }
        });
        
        // This view is displayed while the adapter holds no rows, for example when page 1 comes
        // back empty.
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(empty);
    }
    
    private void initViewModel() {
        // The owner is this fragment, so the view model and its LiveData are scoped to it.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(TeacherMainViewModel.class);
        mViewModel.getMyHomeworkData().observe(this, new Observer<HwkPagesResult>() {
            @Override
            public void onChanged(HwkPagesResult pagesResult) {
                // Every response stops the spinner and turns load-more back on, undoing onRefresh.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
            
                // A null value is what the view model posts when the request fails.
                if (null == pagesResult) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
            
                totalPageSize = pagesResult.getLast_page();
                List<HwkDetail> hwkList = pagesResult.getList();
            
                // An empty later page ends load-more and keeps the current rows; an empty page 1
                // falls through and replaces the list.
                if (null == hwkList || hwkList.isEmpty()) {
                    if (curPage != 1) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                        return;
                    }
                }
            
                // For example, a refresh (curPage 1) swaps in the new rows, while loadMore's page
                // 2 is added after the existing ones.
                if (curPage == 1) {
                    mList.clear();
                    mAdapter.setNewInstance(hwkList);
                } else {
                    mAdapter.addData(hwkList);
                }
                // hwkList can be null here only on page 1, which still cleared mList above.
                if (hwkList != null) {
                    mList.addAll(hwkList);
                }
            
                // With last_page 3, pages 1 and 2 call loadMoreComplete and page 3 calls
                // loadMoreEnd.
                if (curPage >= totalPageSize) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    mAdapter.getLoadMoreModule().loadMoreComplete();
                }
            
            }
        });
    }
    
    private void autoRefresh() {
        // Registers this fragment as the layout's refresh callback, then asks the layout to start
        // a refresh.
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }
    
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Load-more stays off while page 1 loads, so a scroll cannot request the next page while
        // curPage is being reset.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }
    
    public void loadMore() {
        // From curPage 3 with totalPageSize 3, curPage becomes 4, which exceeds 3, so no request
        // is sent.
        curPage += 1;
        if (curPage > totalPageSize) {
            return;
        }
    
        mViewModel.requestMyHomework(curPage, 0);
    }
    
    public void refreshData() {
        curPage = 1;
    
        // The second argument becomes last_days; 0 is always passed here.
        mViewModel.requestMyHomework(curPage,0);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the edit screen returns result code 4097 with extra "result"
        // equal to 1; a missing extra reads as -1.
        if (requestCode == ACTIVITY_EDITHOMEWORK_REQ &&
                resultCode == 4097) {
            if (null == data) {
                return;
            }
        
            int result = data.getIntExtra("result", -1);
            if (result == 1) {
                autoRefresh();
            }
        }
    }
    
}
