/*
 * Shows a user's exercise statistics: three counters taken from the launching intent, an area
 * chart of learning time for a chosen period, and a paged list of video lessons joined within that
 * chart's time span. onCreate reads the extras, builds the views and the adapter, then creates the
 * view model and asks it for chart data. When chart data arrives, the window runs from the first
 * point's start to the last point's end, and a swipe refresh loads page 1 of lessons for that
 * window. A range reported by the chart through onChecked replaces the window and reloads page 1.
 * Scrolling to the end fetches further pages until curPage passes the server's last page.
 */
package com.raltarix.meiyu.littledance.my.exercise.data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.raltarix.meiyu.littledance.my.exercise.model.VideoLesson;
import com.raltarix.meiyu.littledance.my.exercise.model.VideoLessonInfo;
import com.raltarix.meiyu.littledance.my.exercise.model.ZheXianInfo;
import com.raltarix.meiyu.littledance.my.share.ShareActivity;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.view.AreaChartView;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ExerciseDataActivity extends BaseActivity implements View.OnClickListener, CustomSwipeRefreshLayout.OnRefreshCallback, AreaChartView.Callback {

    private AreaChartView mAreaChartView;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ExerciseVideoAdapter mAdapter;
    private List<VideoLesson> mList = new ArrayList<>();
    private RadioGroup mDataRg;
    private TextView mMTv, mDTv, mCTv;
    /**
     * Counters from the intent extras; they stay 0 when there are no extras, and Bundle.getInt
     * also gives 0 for a missing key.
     */
    private int learn_m, learn_d, joinCount;
    /**
     * Period sent as "type" for the chart request; the radio group switches it between "day",
     * "week" and "month".
     */
    private String mType = "day";
    /**
     * Lesson time window. It stays 0 until a chart response or onChecked sets it, and it is sent
     * as decimal strings.
     */
    private long startTime;
    private long endTime;
    private ExerciseDataViewModel mViewModel;
    /**
     * Last page number reported by the latest lesson response; curPage counts from 1.
     */
    private int totalPageSize = 0;
    private int curPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_exercise_data);
        // Order matters: initView finds the RecyclerView that initAdapter binds, and the observers
        // registered in initViewModel use both mAdapter and mSwipeRefreshLayout.
        initData();
        initView();
        initAdapter();
        initViewModel();
    }

    private void initData() {
        Bundle data = getIntent().getExtras();
        if(data != null) {
            learn_m = data.getInt("learn_minutes");
            learn_d = data.getInt("learn_days");
            joinCount = data.getInt("join_count");
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_exercise_data);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ImageView rImageView = findViewById(R.id.iv_right);
        rImageView.setVisibility(View.VISIBLE);
        rImageView.setOnClickListener(this);

        mAreaChartView = (AreaChartView) findViewById(R.id.area_view);
        mAreaChartView.setCallback(this);
        mDataRg = (RadioGroup) findViewById(R.id.rg_data);
        mMTv = (TextView) findViewById(R.id.tv_exercise_minute);
        mDTv = (TextView) findViewById(R.id.tv_exercise_day);
        mCTv = (TextView) findViewById(R.id.tv_subscribe_lesson);

        mMTv.setText(String.valueOf(learn_m));
        mDTv.setText(String.valueOf(learn_d));
        mCTv.setText(String.valueOf(joinCount));

        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each new selection only reloads the chart; the lesson list follows once the chart
        // response has set a new window.
        mDataRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rb_day:
                        mType = "day";
                        requestZheXianData();
                        break;
                    case R.id.rb_week:
                        mType = "week";
                        requestZheXianData();
                        break;
                    case R.id.rb_month:
                        mType = "month";
                        requestZheXianData();
                        break;
                }
            }
        });
    }

    /**
     * The refresh callback is registered only once chart data has supplied a window, and then the
     * layout is told to refresh automatically.
     */
    private void autoRefresh() {
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    private void initViewModel() {
        // NewInstanceFactory builds ExerciseDataViewModel through its no-argument constructor, and
        // the instance is scoped to this activity.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
        mViewModel = viewModelProvider.get(ExerciseDataViewModel.class);
        mViewModel.getVideoLessonLiveData().observe(this, new Observer<VideoLessonInfo>() {
            @Override
            public void onChanged(VideoLessonInfo videoLessonInfo) {
                // Stops the spinner and re-enables load-more, which onRefresh and onChecked turned
                // off before requesting page 1.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // The view model posts null when a request fails, so a failure ends paging and
                // keeps the rows already shown.
                if(videoLessonInfo == null) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                totalPageSize = videoLessonInfo.getLast_page();
                List<VideoLesson> data = videoLessonInfo.getList();
                // An empty page after the first means there is no more data. An empty first page
                // still goes to setNewInstance, so the empty view appears.
                if((data == null || data.isEmpty()) && curPage != 1) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                // Page 1 replaces the adapter's contents and later pages append. mList is rebuilt
                // alongside the adapter.
                if(curPage == 1) {
                    mList.clear();
                    mAdapter.setNewInstance(data);
                } else {
                    mAdapter.addData(data);
                }
                if(data != null)
                mList.addAll(data);

                // With last_page 3, pages 1 and 2 end with loadMoreComplete, so scrolling can
                // trigger the next page, and page 3 ends with loadMoreEnd.
                if(curPage >= totalPageSize) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    mAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
        mViewModel.getZheXianLiveData().observe(this, new Observer<List<ZheXianInfo>>() {
            @Override
            public void onChanged(List<ZheXianInfo> zheXianInfos) {
                // A null or empty result, which includes a failed request, leaves both the chart
                // and the list unchanged.
                if(zheXianInfos != null && !zheXianInfos.isEmpty()) {
                    mAreaChartView.refreshChart(zheXianInfos);
                    // If the first point's span is 1000–2000 and the last point's is 5000–6000,
                    // the window becomes 1000–6000. If either span is null, the chart is drawn but
                    // the list is not reloaded.
                    ZheXianInfo.TimeBetween timeBetween = zheXianInfos.get(0).getTime_between();
                    if (timeBetween == null) return;
                    startTime = timeBetween.getStart();
                    timeBetween = zheXianInfos.get(zheXianInfos.size() - 1).getTime_between();
                    if (timeBetween == null) return;
                    endTime = timeBetween.getEnd();
                    autoRefresh();
                }
            }
        });

        requestZheXianData();
    }

    private void requestZheXianData() {
        mViewModel.requestZheXianData(mType);
    }

    private void initAdapter() {
        mAdapter = new ExerciseVideoAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
            }
        });
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // Stops the load-more module from firing when the first page does not fill the screen.
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                ActivityTool.startActivity(this, ShareActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Turning load-more off while page 1 reloads keeps a scroll-triggered request from
        // overlapping the refresh; the lesson observer turns it back on.
        mSwipeRefreshLayout.setRefreshing(true);
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }

    @Override
    public void onChecked(long start, long end) {
        this.startTime = start;
        this.endTime = end;
        mSwipeRefreshLayout.setRefreshing(true);
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }

    /**
     * curPage advances before the check. With totalPageSize 2 and curPage 2, it becomes 3 and no
     * request is sent; refreshData later resets it to 1.
     */
    public void loadMore() {
        curPage++;
        if (curPage > totalPageSize) {
            return;
        }
        mViewModel.requestVideoLessonData(startTime, endTime, curPage);
    }

    public void refreshData() {
        curPage = 1;
        mViewModel.requestVideoLessonData(startTime, endTime, curPage);
    }
}
