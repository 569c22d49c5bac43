/*
 * Lists per-teacher homework statistics for a supervisor, filtered by a time period chosen from a
 * drop-down. The root view is inflated once and cached. initViews then sets up the views, the
 * summary and period adapters and the ViewModel in that order, and the first request goes out once
 * the observer is attached. Picking a period stores its id in mPeriodId, and refreshData maps that
 * id to a day offset for SuperVisorSummaryViewModel. Each response replaces the whole list, and
 * tapping a teacher opens that teacher's homework list.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.homework.model.SuperVisorSummaryInfo;
import com.raltarix.meiyu.littledance.my.good_friends.PopGroupsAdapter;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SuperVisorFragment extends BaseFragment implements View.OnClickListener, CustomSwipeRefreshLayout.OnRefreshCallback {

    /**
     * Cached root view; later onCreateView calls return it instead of inflating again.
     */
    private View view;
    private CustomSwipeRefreshLayout swiperLayout;
    private SuperVisorSummaryAdapter mAdapter;
    private TextView mDropdownTv;
    private PopupWindow popWindow;
    private RecyclerView mRecyclerView;
    private PopGroupsAdapter groupAdapter;
    private SuperVisorSummaryViewModel mViewModel;
    /**
     * Selected period, one of the PERIOD_ constants; it is also the id of the matching popup row.
     */
    private int mPeriodId = 0;

    private static final int PERIOD_ALL = 0;
    private static final int PERIOD_LAST_ONE_WEEK = 1;
    private static final int PERIOD_LAST_ONE_MONTH = 2;
    private static final int PERIOD_LAST_THREE_MONTH = 3;

    private List<SuperVisorSummaryInfo> mList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_supervisor_main, container, false);
        }
        return view;
    }

    public void initFragments() {
        // Reads from view, so onCreateView must already have inflated it.
        swiperLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swiperLayout.setCallback(this);
        mDropdownTv = (TextView) view.findViewById(R.id.tvDropdown);
        mDropdownTv.setOnClickListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void initViews() {
        // The ViewModel comes last because its observer uses swiperLayout and mAdapter, and it
        // fires the first request.
        initFragments();
        initAdapter();
        initViewModel();
    }

    private  void initAdapter(){
        mAdapter = new SuperVisorSummaryAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes the tapped teacher's id and name to the homework list screen.
                SuperVisorSummaryInfo info = mAdapter.getData().get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("teacher_id", info.getUser_id());
                bundle.putString("teacher_name", info.getNickname());
                ActivityTool.startActivity(getActivity(), TeacherHomeWorkListActivity.class, bundle);
            }
        });
        // Empty view for before any data arrives or when no teachers are returned.
        View empView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(empView);

        groupAdapter = new PopGroupsAdapter();
        groupAdapter.setAnimationEnable(true);
        groupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                GroupInfo groupInfo = groupAdapter.getData().get(position);
                int tag_id = groupInfo.getId();
                // Re-selecting the current period just closes the popup without reloading.
                if (mPeriodId == tag_id) {
                    popWindow.dismiss();
                    return;
                }
                mDropdownTv.setText(groupInfo.getTag_name());
                mPeriodId = tag_id;
                refreshData();
                popWindow.dismiss();
            }
        });
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(SuperVisorSummaryViewModel.class);
        mViewModel.getSuperVisorSummary().observe(this, new Observer<List<SuperVisorSummaryInfo>>() {
            @Override
            public void onChanged(List<SuperVisorSummaryInfo> infoList) {
                swiperLayout.setRefreshing(false);
                // A null response resets the empty view and keeps the current rows.
                if (null == infoList) {
                    View empView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
                    mAdapter.setEmptyView(empView);
                    return;
                }
                // Replaces all rows at once; this list is not paged.
                mAdapter.setNewInstance(infoList);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Initial load for the default period, PERIOD_ALL.
        refreshData();
    }

    @Override
    public void onRefresh() {
        swiperLayout.setRefreshing(true);
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }

    public void refreshData() {
        // Maps the period to the day offset passed to the ViewModel: 0 for all data, and -7, -30
        // or -90 for the last week, month or three months. Any other id sends no request.
        switch (mPeriodId) {
            case PERIOD_ALL:
                mViewModel.requestSuperVisorSummary(0);
                break;
            case PERIOD_LAST_ONE_WEEK:
                mViewModel.requestSuperVisorSummary(-7);
                break;
            case PERIOD_LAST_ONE_MONTH:
                mViewModel.requestSuperVisorSummary(-30);
                break;
            case PERIOD_LAST_THREE_MONTH:
                mViewModel.requestSuperVisorSummary(-90);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDropdown:
                initPopWindow(view);
                break;
        }
    }

    private void initPopWindow(View anchor) {
        // A new popup is built on every tap. It reuses groupAdapter, whose click handler dismisses
        // the popWindow stored here.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_popup_period, null, false);
        List<GroupInfo> periodList = new ArrayList<>();
        periodList.add(new GroupInfo(PERIOD_ALL,"全部数据", 0));
        periodList.add(new GroupInfo(PERIOD_LAST_ONE_WEEK,"最近一周", 0));
        periodList.add(new GroupInfo(PERIOD_LAST_ONE_MONTH,"最近一月", 0));
        periodList.add(new GroupInfo(PERIOD_LAST_THREE_MONTH,"最近三月", 0));
        // Height grows with the number of rows up to six; the four periods give 4 × 118 + 60 = 532
        // pixels.
        int v_height = Math.min(6, periodList.size()) * 118 + 60;
        popWindow = new PopupWindow(view, 400, v_height, true);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_groups);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(groupAdapter);
        groupAdapter.setNewInstance(periodList);
        groupAdapter.notifyDataSetChanged();

        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the popup's normal behaviour.
                return false;
            }
        });
        // Gives the focusable popup a transparent background drawable, which is what allows it to
        // be dismissed by touching outside.
        popWindow.setBackgroundDrawable(new ColorDrawable(0));

        popWindow.showAsDropDown(anchor, -183, 0);
    }
}
