/*
 * Shows the student's homework as a paged list with pull-to-refresh and load-more. A refresh sets
 * curPage to 1 and requests page 1, and load-more increments curPage before requesting that page.
 * The observer in initViewModel replaces or appends adapter data depending on curPage and ends
 * load-more once curPage reaches the server's last_page. mList mirrors the adapter data so that a
 * tap can pass the item at that position, as a Parcelable, to the detail or do-homework screen. A
 * refresh starts on creation, after a qualifying result from the detail screen, and on resume when
 * the "page_stu_homework_list" preference is true.
 */
package com.raltarix.meiyu.littledance.homework.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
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
import com.raltarix.meiyu.littledance.homework.model.HwkDetail_Stu;
import com.raltarix.meiyu.littledance.homework.model.StuHwkPagesResult;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生作业列表页Activity
 */
public class StuHomeworkListActivity extends BaseActivity implements View.OnClickListener, CustomSwipeRefreshLayout.OnRefreshCallback {

    /**
     * Both request codes hold the same value, so the ACTIVITY_HMWKDETAIL_REQ check in
     * onActivityResult also matches results from DoHomeworkActivity.
     */
    public static final int ACTIVITY_HMWKDETAIL_REQ = 0x1022;
    public static final int ACTIVITY_DOHOMEWORK_REQ = 0x1022;

    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private HomeworkListAdapter mAdapter;
    private StuHomeworkListVModel mViewModel;
    private RecyclerView hmwkView;

    /**
     * Holds last_page from the latest response; it stays 0 until the first page arrives.
     */
    private int totalPageSize = 0;
    /**
     * The page most recently requested. The observer reads it to decide between replacing and
     * appending data.
     */
    private int curPage = 1;

    /**
     * Kept in the same order as the adapter data, because the click listeners index it with the
     * adapter position.
     */
    private List<HwkDetail_Stu> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_stu_homework_list);
        // initView must run first because initAdapter attaches the adapter to hmwkView. The view
        // model must exist before autoRefresh, since the refresh path requests data through
        // mViewModel.
        initView();
        initAdapter();
        initViewModel();
        autoRefresh();
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(StuHomeworkListVModel.class);
        mViewModel.getMyHomeworkData().observe(this, new Observer<StuHwkPagesResult>() {
            @Override
            public void onChanged(StuHwkPagesResult stuHwkPagesResult) {
                // Stops the spinner and turns load-more back on; onRefresh turned it off while
                // page 1 was being fetched.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // The view model posts null when the request fails, so load-more is ended rather
                // than retried.
                if (stuHwkPagesResult == null) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    totalPageSize = stuHwkPagesResult.getLast_page();
                    List<HwkDetail_Stu> data_list = stuHwkPagesResult.getList();
                    // An empty later page ends loading. An empty first page falls through instead,
                    // so setNewInstance clears the list and the empty view can show.
                    if ((data_list == null || data_list.isEmpty()) && curPage != 1) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        if (curPage == 1) {
                            mList.clear();
                            mAdapter.setNewInstance(data_list);
                        } else {
                            mAdapter.addData(data_list);
                        }
                        if (data_list != null) {
                            mList.addAll(data_list);
                        }
                        // With last_page 3: page 1 replaces the data and completes, page 2 appends
                        // and completes, and page 3 appends and then ends load-more because 3 >=
                        // 3.
                        if (curPage >= totalPageSize) {
                            mAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            mAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                }
            }
        });
    }

    private void initAdapter() {

        mAdapter = new HomeworkListAdapter();
        mAdapter.setAnimationEnable(true);
        hmwkView.setAdapter(mAdapter);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Load-more starts automatically near the end of the list, but only when the list is
        // taller than the screen.
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        //如果rv内容未填满屏幕，是否自动加载
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // The id must be registered, or the child click listener below never fires for tv_do_hmwk.
        mAdapter.addChildClickViewIds(R.id.tv_do_hmwk);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                if (view.getId() == R.id.tv_do_hmwk) {
                    Intent intent = new Intent();
                    // i is the adapter position, and this lookup depends on mList staying aligned
                    // with the adapter data.
                    intent.putExtra("hmwkInfo", (Parcelable) mList.get(i));
                    intent.setClass(StuHomeworkListActivity.this, DoHomeworkActivity.class);
                    startActivityForResult(intent, ACTIVITY_DOHOMEWORK_REQ);
                }
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                Intent intent = new Intent();
                intent.putExtra("hmwkInfo", (Parcelable) mList.get(i));
                intent.setClass(StuHomeworkListActivity.this, HomeworkDetailActivity.class);
                startActivityForResult(intent, ACTIVITY_HMWKDETAIL_REQ);
            }
        });
        // Inflated with no parent; the adapter shows it when its data is empty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(emptyView);
    }

    private void initView() {
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.title_homework);
        findViewById(R.id.iv_back).setOnClickListener(this);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        hmwkView = findViewById(R.id.recycler_view);
        hmwkView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }


    private void autoRefresh() {
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Load-more is turned off during a refresh so a page request cannot overlap the page-1
        // request. The observer turns it back on.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
        SPUtils spUtils = SPUtils.getInstance();
        // Clears the flag that onResume checks, so a completed refresh is not repeated on the next
        // resume.
        spUtils.put("page_stu_homework_list", false);
    }

    public void loadMore() {
        // curPage is raised before the check. With totalPageSize 2 and curPage 2, it becomes 3 and
        // the method returns without a request; curPage stays at 3 until refreshData resets it.
        curPage++;
        if (curPage > totalPageSize) {
            return;
        }
        mViewModel.requestMyHomework(curPage);
    }

    public void refreshData() {
        curPage = 1;
        mViewModel.requestMyHomework(curPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh happens only for result code 4097 with an hmwkId above 0. A missing extra
        // reads as -1, so it is skipped.
        if (requestCode == ACTIVITY_HMWKDETAIL_REQ && resultCode == 4097) {
            if (data == null) return;
            int operated_hmwk_id = data.getIntExtra("hmwkId", -1);
            if (operated_hmwk_id > 0) {
                autoRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SPUtils spUtils = SPUtils.getInstance();
        // onResume also runs right after onCreate, so a true flag at launch starts a second
        // refresh.
        boolean needRefresh = spUtils.getBoolean("page_stu_homework_list", false);
        if (needRefresh) {
            autoRefresh();
        }
    }
}
