/*
 * Lists the homework of one teacher, whose id and name come from the launching intent's extras,
 * with pull-to-refresh and load-more paging through TeacherMainViewModel. A refresh sets curPage
 * to 1 and requests page one. Load-more raises curPage and requests it while it stays within the
 * last page from the previous result. The observer replaces or extends both mList and the adapter,
 * and row clicks read mList by position to open ReviewHomeworkActivity in supervisor mode.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail;
import com.raltarix.meiyu.littledance.homework.model.HwkPagesResult;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TeacherHomeWorkListActivity extends BaseActivity  implements CustomSwipeRefreshLayout.OnRefreshCallback {
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvHomework;
    private TeacherHomeworkAdapter mAdapter;

    private TeacherMainViewModel mViewModel;
    private int totalPageSize = 0;
    private int curPage = 1;
    private List<HwkDetail> mList = new ArrayList<>();

    /**
     * Stays 0 when there are no extras or no "teacher_id" key; it is sent as the teacher id in
     * every page request.
     */
    private int mTeacherId;
    private String mTeacherName;
    @Override
    public void onRefresh() {
        // Load-more is disabled during a refresh so it cannot raise curPage while page one is
        // pending; the observer turns it back on.
        mSwipeRefreshLayout.setRefreshing(true);//既为刷新动作设置标识位
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);//刷新时禁止加载更多
        refreshData();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false,true,android.R.color.white);
        setContentView(R.layout.activity_homework_list_teacher);
        // Views must be found before the adapter is attached to rvHomework, and the view model
        // must exist before autoRefresh triggers onRefresh.
        initView();
        initAdapter();
        initViewModel();
        autoRefresh();
    }

    private void initView(){

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        mTeacherId = bundle.getInt("teacher_id",0);
        mTeacherName = bundle.getString("teacher_name","");
        }

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(mTeacherName+"的作业");
        View ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        rvHomework = findViewById(R.id.recycler_view);
        rvHomework.setLayoutManager(new LinearLayoutManager(this));
    }


    private void initAdapter(){
        // Passing true makes the adapter hide tv_operation on every row.
        mAdapter = new TeacherHomeworkAdapter(true);
        mAdapter.setAnimationEnable(true);
        rvHomework.setAdapter(mAdapter);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() { loadMore(); }
        });
        // Load-more starts automatically when scrolling nears the end, but not when the rows do
        // not fill the screen.
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // mList is kept in step with the adapter's rows, so the position picks the same
                // HwkDetail the user tapped.
                intent.putExtra("hmwkInfo",mList.get(position));
                intent.putExtra("isSuperVisor",true);
                intent.setClass(getApplicationContext(), ReviewHomeworkActivity.class);
                startActivity(intent);
            }
        });
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view,null);
        mAdapter.setEmptyView(emptyView);
    }

    private void initViewModel(){
        mViewModel = new ViewModelProvider(this,new ViewModelProvider.NewInstanceFactory()).get(TeacherMainViewModel.class);
        mViewModel.getMyHomeworkData().observe(this, new Observer<HwkPagesResult>() {
            @Override
            public void onChanged(HwkPagesResult result) {
                mSwipeRefreshLayout.setRefreshing(false);//结束刷新
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // A null result ends paging and shows no change in the rows.
                if (result == null)
                {
                    mAdapter.getLoadMoreModule().loadMoreEnd();//加载更多完毕
                    return;
                }
                totalPageSize = result.getLast_page();
                List<HwkDetail> dataList = result.getList();//最新的这些数据
                // Unlike an empty later page, which ends paging, an empty or null first page falls
                // into the page-one branch. That branch clears mList and passes dataList to
                // setNewInstance as it is.
                if ((dataList == null || dataList.isEmpty()) && curPage != 1)
                {
                    mAdapter.getLoadMoreModule().loadMoreEnd();//加载更多完毕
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
                // Guards addAll, because a null first page can reach this point.
                if (dataList != null)
                {
                    mList.addAll(dataList);
                }
                // On the last page reported, load-more is marked ended; otherwise this page is
                // marked complete so the next can load.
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void loadMore() {
        // curPage rises even when it passes totalPageSize and no request is sent; refreshData
        // resets it to 1.
        curPage = curPage + 1;
        if (curPage <= totalPageSize){
            mViewModel.requestHomeworkByTeacherId(curPage,0,mTeacherId);
        }
    }

    private void autoRefresh(){
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    public void refreshData() {
        curPage = 1;
        mViewModel.requestHomeworkByTeacherId(curPage,0,mTeacherId);
    }
}
