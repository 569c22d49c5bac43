/*
 * Drives the student home screen: a horizontal list of new homework and a vertical, paged list of
 * the student's submitted exercises, both filled by observing a StuMainViewModel. A swipe refresh
 * resets to page one and re-requests both lists, and scrolling to the end requests the next page.
 * Each exercise page either replaces the adapter's data (page one) or is appended to it, while
 * mList keeps a parallel copy used to hand the tapped item to ViewCommentActivity. Refreshes also
 * follow a successful exercise upload, and on resume when a shared-preferences flag is set, which
 * onRefresh clears.
 */
package com.raltarix.meiyu.littledance.homework.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.exercise.upload.ExerciseUploadActivity;
import com.raltarix.meiyu.littledance.homework.model.ExecPagesResult;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.NewHomeworkInfo;
import com.raltarix.meiyu.littledance.setting.message.NotificationHandler;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class StudentMainFragment extends BaseFragment implements View.OnClickListener,
    CustomSwipeRefreshLayout.OnRefreshCallback {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; only the
     * upload code leads to any action.
     */
    public static final int ACTIVITY_COMMIT_EXERCISE_REQ = 4128;
    public static final int ACTIVITY_VIEW_COMMENT_REQ = 4130;
    private View view;
    private RecyclerView rvHomework;
    private RecyclerView rvExercise;
    private StuNewhomeworkAdapter hwkAdapter;
    private StuExerciseAdapter execAdapter;
    private StuMainViewModel stuModel;
    /**
     * Last page number reported by the server. It stays 0 until the first result arrives, so
     * loadMore sends nothing before then.
     */
    private int totalPageSize = 0;
    /**
     * The 1-based page last requested. Page 1 tells the observer to replace the list rather than
     * append to it.
     */
    private int curPage = 1;
    /**
     * Holds the exercise adapter's items in the same order, so a click position indexes the
     * matching ExerciseDetail.
     */
    private List<ExerciseDetail> mList = new ArrayList<ExerciseDetail>();
    private CustomSwipeRefreshLayout swiperLayout;
    private NotificationHandler mNotification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so a later call returns the same hierarchy
        // instead of inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_student_main, container, false);
        }
        return view;
    }

    @Override
    public void initViews() {
        view.findViewById(R.id.iv_right).setOnClickListener(this);
        swiperLayout = view.findViewById(R.id.swipe_refresh_layout);
        rvHomework = view.findViewById(R.id.rv_new_homework);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvHomework.setLayoutManager(manager);

        rvExercise = view.findViewById(R.id.rv_near_exercise);
        rvExercise.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Adapters must exist before the observers fire. autoRefresh runs last because onRefresh
        // touches both execAdapter and stuModel.
        initAdapter();
        initViewModel();
        autoRefresh();
    }

    private void initViewModel() {
        // The view model is scoped to this fragment through its ViewModelStore.
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        stuModel = new ViewModelProvider(this, factory).get(StuMainViewModel.class);
        stuModel.getHomeworkData().observe(this, new Observer<List<NewHomeworkInfo>>() {
            @Override
            public void onChanged(List<NewHomeworkInfo> homeworkInfos) {
                hwkAdapter.setNewInstance(homeworkInfos);
                hwkAdapter.notifyDataSetChanged();
            }
        });
        // Homework is requested once here at setup; later requests come from onRefresh.
        stuModel.requestNewHomework();

        stuModel.getMyExceData().observe(this, new Observer<ExecPagesResult>() {
            @Override
            public void onChanged(ExecPagesResult result) {
                // Any result, even null, stops the spinner and turns load-more back on after
                // onRefresh turned it off.
                swiperLayout.setRefreshing(false);
                execAdapter.getLoadMoreModule().setEnableLoadMore(true);

                if (result == null) {
                    execAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                totalPageSize = result.getLast_page();

                List<ExerciseDetail> array = result.getExecList();
                // An empty later page ends paging. An empty first page also empties both the
                // adapter and mList.
                if (array == null || array.isEmpty()) {
                    if (curPage == 1) {
                        mList.clear();
                        execAdapter.setNewInstance(new ArrayList<ExerciseDetail>());
                    }
                    execAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }

                if (curPage == 1) {
                    mList.clear();
                    execAdapter.setNewInstance(array);
                } else {
                    execAdapter.addData(array);
                }
                // mList is appended after the adapter, so both hold the same items in the same
                // order.
                mList.addAll(array);

                // Example with last_page 3: after page 2, loadMoreComplete lets the next scroll
                // ask for page 3; after page 3, 3 >= 3 ends paging.
                if (curPage >= totalPageSize) {
                    execAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    execAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
    }

    private void initAdapter() {
        hwkAdapter = new StuNewhomeworkAdapter();
        rvHomework.setAdapter(hwkAdapter);
        execAdapter = new StuExerciseAdapter();
        rvExercise.setAdapter(execAdapter);

        hwkAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A zy_id of 0 opens the full homework list. Any other id is formatted into a JSON
                // message (id 57 gives {"target_type": "zy_show","id": 57}) and handed to
                // NotificationHandler.
                if (hwkAdapter.getItem(position).getZy_id() == 0) {
                    ActivityTool.startActivity(getActivity(), StuHomeworkListActivity.class);
                } else {
                    String message = String.format("{\"target_type\": \"zy_show\",\"id\": %d}",
                                                    hwkAdapter.getItem(position).getZy_id());
                    mNotification = new NotificationHandler(getActivity());
                    mNotification.handleNotification(message);
                }
            }
        });
        // Gives the homework adapter an empty view whose tappable hint also opens the homework
        // list.
        showNoHomeworkTip();

        execAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        execAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent();
                // position indexes mList, which mirrors execAdapter's items.
                intent.putExtra("ExerciseData", mList.get(position));
                intent.setClass(getActivity(), ViewCommentActivity.class);
                startActivityForResult(intent, ACTIVITY_VIEW_COMMENT_REQ);
            }
        });
    }

    private void autoRefresh() {
        swiperLayout.setCallback(this);
        // Registers this fragment as the layout's OnRefreshCallback before starting the automatic
        // refresh.
        swiperLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        swiperLayout.setRefreshing(true);
        // Load-more is off while page one reloads, so a scroll cannot request a later page during
        // the reset. The exercise observer turns it back on.
        execAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
        stuModel.requestNewHomework();
        // Clears the flag that onResume reads, so resuming does not refresh again unless the flag
        // is set to true once more.
        SPUtils.getInstance().put("page_stu_homepage", false);
    }

    public void loadMore() {
        // curPage advances before the check. Example with totalPageSize 2 and curPage 2: curPage
        // becomes 3, which is past the last page, so no request is sent.
        curPage++;
        if (curPage > totalPageSize) {
            return;
        }
        stuModel.requestMyExecData(curPage);
    }

    public void refreshData() {
        // Resetting to page 1 makes the observer replace the list instead of appending to it.
        curPage = 1;
        stuModel.requestMyExecData(curPage);
    }

    private void showNoHomeworkTip() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_empty_hint);
        tvEmpty.setTextColor(getContext().getResources().getColor(R.color.goldenTextColor));
        tvEmpty.setText("~没有新作业，点击查看历史作业~");
        tvEmpty.setPadding(0, 40, 0, 40);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTool.startActivity(getActivity(), StuHomeworkListActivity.class);
            }
        });
        hwkAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExerciseUploadActivity.class);
                startActivityForResult(intent, ACTIVITY_COMMIT_EXERCISE_REQ);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_COMMIT_EXERCISE_REQ:
                // Only result code 4097 with a commitState of 1 in the returned intent causes a
                // refresh. A missing extra reads as 0.
                if (resultCode != 4097) {
                    break;
                }
                if (data == null) {
                    break;
                }
                int state = data.getIntExtra("commitState", 0);
                XLog.d("onActivityResult commitState == " + state);
                if (state == 1) {
                    autoRefresh();
                }
                break;
            case ACTIVITY_VIEW_COMMENT_REQ:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing key reads as false. When the flag is true, the same refresh as a swipe runs.
        boolean isNeedUpdate = SPUtils.getInstance().getBoolean("page_stu_homepage", false);
        if (isNeedUpdate) {
            autoRefresh();
        }
    }
}
