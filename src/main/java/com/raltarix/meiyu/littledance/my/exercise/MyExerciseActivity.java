/*
 * Shows the user's exercise records for one chosen year as a paged list grouped under month
 * headers. A pull or automatic refresh resets to page 1 and asks MyExerciseViewModel for data, and
 * the load-more callback asks for the next page. Both answers come back through one LiveData
 * observer, which either replaces or appends the adapter's nodes and sets the load-more state.
 * mList keeps the raw ExerciseDetail records next to the adapter's nodes, so a tapped row can be
 * mapped back to its full record by id. Picking a year in the popup clears both and refreshes.
 */
package com.raltarix.meiyu.littledance.my.exercise;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.model.ExecPagesResult;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.student.ViewCommentActivity;
import com.raltarix.meiyu.littledance.my.exercise.model.ItemNode;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyExerciseActivity extends BaseActivity implements View.OnClickListener, CustomSwipeRefreshLayout.OnRefreshCallback {

    public static final int ACTIVITY_VIEW_COMMENT_REQ = 0x1022;
    private TextView mDropdownTv;
    private MyExerciseViewModel mViewModel;

    //以下是关于SwipeRefreshLayout的变量
    private CustomSwipeRefreshLayout swiperLayout;
    private RecyclerView mRecyclerView;
    private MyExerciseAdapter execAdapter;
    /**
     * Page count reported by the last response; loadMore stops requesting once it is passed.
     */
    private int totalPageSize = 0;
    private int curPage = 1;

    private PopupWindow popWindow;
    /**
     * Year sent with every request and shown in the dropdown; initView sets it to the current
     * year.
     */
    private int mYear = 0;
    /**
     * Every ExerciseDetail received since the last refresh or year change, in arrival order;
     * getExerciseById searches it.
     */
    private List<ExerciseDetail> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_my_exercise);
        // initView must run first because initAdapter attaches to the RecyclerView it finds. The
        // observer set up in initViewModel uses the adapter, so the first request from autoRefresh
        // only starts once both exist.
        initView();
        initAdapter();
        initViewModel();
        autoRefresh();
    }
    
    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MyExerciseViewModel.class);
        mViewModel.getMyExceData().observe(this, new Observer<ExecPagesResult>() {
                    @Override
                    public void onChanged(ExecPagesResult data) {
                        // Any answer, including a failed one, stops the refresh spinner and
                        // re-enables the load-more that onRefresh turned off.
                        swiperLayout.setRefreshing(false);
                        execAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        // The view model posts null when a request fails, and that is treated as
                        // no more pages.
                        if (data == null) {
                            execAdapter.getLoadMoreModule().loadMoreEnd();
                            return;
                        }
                        totalPageSize = data.getLast_page();
                        List<ExerciseDetail> result = data.getExecList();
                        if (result == null || result.isEmpty()) {
                            // An empty first page changes nothing here; an empty later page ends
                            // load-more.
                            if (MyExerciseActivity.this.curPage != 1) {
                                execAdapter.getLoadMoreModule().loadMoreEnd();
                            }
                        } else {
                            // curPage still holds the page that was requested, so page 1 replaces
                            // the list and any later page is appended.
                            if (MyExerciseActivity.this.curPage == 1) {
                                mList.clear();
                                execAdapter.addNewData(mYear, result);
                            } else {
                                execAdapter.appendData(mYear, result);
                            }
                            mList.addAll(result);
                            // For example, with last_page 3, pages 1 and 2 complete normally and
                            // page 3 ends load-more.
                            if (MyExerciseActivity.this.curPage >= totalPageSize) {
                                execAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                execAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        }
                    }
                });
    }

    private void initAdapter() {
        execAdapter = new MyExerciseAdapter();
        execAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(execAdapter);
        execAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        execAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Headers are nodes too, so only ItemNode rows open the comment screen.
                BaseNode node = execAdapter.getData().get(position);
                if (node instanceof ItemNode) {
                    int taskId = ((ItemNode) node).getItemId();
                    Intent intent = new Intent();
                    // The record is looked up in mList by id; it is null if no stored record has
                    // that id.
                    intent.putExtra("ExerciseData", getExerciseById(taskId));
                    intent.setClass(MyExerciseActivity.this, ViewCommentActivity.class);
                    startActivityForResult(intent, ACTIVITY_VIEW_COMMENT_REQ);
                }
            }
        });
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        execAdapter.setEmptyView(emptyView);
    }


    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.my_exercise);
        ImageView backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(this);
        mDropdownTv = findViewById(R.id.tvDropdown);
        mDropdownTv.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        swiperLayout = findViewById(R.id.swipe_refresh_layout);
        // The dropdown starts on the current calendar year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        mYear = year;
        mDropdownTv.setText(String.format("%d年", year));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tvDropdown:
                initPopWindow(v);
                break;
        }
    }

    private void autoRefresh() {
        swiperLayout.setCallback(this);
        swiperLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while page 1 is loading, so the list cannot ask for a next
        // page in the meantime; the observer turns it back on.
        swiperLayout.setRefreshing(true);
        execAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }

    /**
     * curPage is advanced before the check, so once it passes totalPageSize no request is sent
     * until refreshData sets it back to 1.
     */
    public void loadMore() {
        curPage++;
        if (curPage > totalPageSize) {
            return;
        }
        mViewModel.requestMyExecData(mYear, curPage);
    }

    public void refreshData() {
        curPage = 1;
        mViewModel.requestMyExecData(mYear, 1);
    }


    private void initPopWindow(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_popup_year, null, false);
        ArrayList<String> years = new ArrayList<>();
        // Offers five fixed years, one per row, starting from 2020.
        for (int i=0; i<5; i++) {
            years.add(String.format("%d年", 2020+i));
        }
        ListView lvProvince = (ListView) view.findViewById(R.id.father_lv);
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(this, R.layout.list_item1, years);
        lvProvince.setAdapter(provinceAdapter);
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight to the year; for example, position 3 gives 2023.
                mYear = 2020 + position;

                // Both the raw records and the adapter nodes are cleared before the refresh, so
                // entries from the old year do not stay visible.
                mList.clear();
                execAdapter.clearData();;
                mDropdownTv.setText(String.format("%d年", mYear));
                autoRefresh();
                popWindow.dismiss();
            }
        });
        // The popup is 400 pixels wide and 425 pixels tall, and is created focusable.
        popWindow = new PopupWindow(view, 400, 425, true);
        popWindow.setFocusable(true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to the popup's normal handling.
                return false;
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Drops the popup below the dropdown text, shifted 100 pixels to the left.
        popWindow.showAsDropDown(v, -100, 0);
    }


    /**
     * Walks mList in a linear search and returns the first record with the id, or null when none
     * matches.
     */
    private ExerciseDetail getExerciseById(int id) {
        for (ExerciseDetail exercise : mList) {
            if (exercise.getId() == id) return exercise;
        }
        return null;
    }
}
