/*
 * Lists the accompany lessons for one date given through setValue, and lets the user open a
 * lesson's detail screen or reserve it from the list. A refresh calls requestData with that date.
 * The list observer copies the result into mList, the same list the adapter shows, so click
 * positions index it directly. A reservation goes through DetailViewModel, and subscribePosition
 * remembers the row until the result toggles its is_reserved flag. onResume reloads the list after
 * the user returns from details, or when the shared preference flag asks for it.
 */
package com.raltarix.meiyu.littledance.exercise;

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
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.exercise.details.accompany.DetailViewModel;
import com.raltarix.meiyu.littledance.exercise.details.accompany.ExerciseDetailActivity;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExerciseSmallFragment extends BaseFragment implements CustomSwipeRefreshLayout.OnRefreshCallback {

    private View view;

    /**
     * The day this page shows. It must be set through setValue before the first refresh, because
     * onRefresh passes it straight to requestData.
     */
    private Date mDate;

    // 是否需要刷新 用于从其他页面返回时使用
    private boolean refresh = false;

    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private AccompanyAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private AccompanyViewModel mViewModel;
    private DetailViewModel mDetailViewModel;

    /**
     * The row whose reserve request is pending, or -1 when there is none. A result that arrives
     * while it is -1 changes no row.
     */
    private int subscribePosition = -1;

    /**
     * The same list instance the adapter shows, so mList.get(position) returns the tapped row.
     */
    private List<AccompanyInfo> mList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new ExerciseObserver());
    }

    public void setValue(Date date) {
        mDate = date;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) return view;
        view = inflater.inflate(R.layout.fragment_exercise_small, container, false);
        return view;
    }

    @Override
    public void initViews() {
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        initAdapter();
        initViewModel();

        autoRefresh();
    }

    private void initAdapter() {
        mAdapter = new AccompanyAdapter();
        mAdapter.setAnimationEnable(true);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AccompanyInfo info = mList.get(position);
                // Rows flagged is_del == 1 stay in the list but only show a tip instead of opening
                // details.
                if(info.getIs_del() == 1){
                    Tips.show("内容丢失了，请查看其它课程");
                    return;
                }
                startDetails(info);
            }
        });

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(view);

        mAdapter.addChildClickViewIds(R.id.rb_zan, R.id.btn_reserve);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.btn_reserve) {
                    AccompanyInfo info = mList.get(position);
                    // Remembered so the subscribe result can find its row. A second tap before the
                    // result arrives overwrites it.
                    subscribePosition = position;
                    mDetailViewModel.subscribe(info.getId());
                }
            }
        });
    }

    private void startDetails(AccompanyInfo info) {
        // Marks the page for a reload in onResume, so the list is fetched again when the user
        // comes back.
        refresh = true;
        Bundle bundle = new Bundle();
        bundle.putInt("lessonId", info.getId());
        bundle.putInt("status", info.getStatus());
        ActivityTool.startActivity(getActivity(), ExerciseDetailActivity.class, bundle);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(AccompanyViewModel.class);
        mViewModel.getExerciseLiveData().observe(this, new Observer<List<AccompanyInfo>>() {
            @Override
            public void onChanged(List<AccompanyInfo> list) {
                mList.clear();
                // A new list drops any pending reserve row, because its index may now point at a
                // different lesson.
                subscribePosition = -1;
                // A null or empty result leaves mList empty, which makes the adapter show the
                // empty view.
                if(list != null && !list.isEmpty()){
                    mList.addAll(list);
                }
                mAdapter.setNewInstance(mList);
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.closeRefresh();
            }
        });

        mViewModel.getZanLiveData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                if (baseResult.isSuccess() == false) {
                    Tips.show("操作失败");
                }
            }
        });

        mDetailViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(DetailViewModel.class);
        mDetailViewModel.getSubscribeResultLiveData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                if (baseResult.isSuccess()) {
                    // With no remembered row, for example after a reload cleared it, the success
                    // is not applied to any item.
                    if (subscribePosition == -1) return;
                    AccompanyInfo info = mList.get(subscribePosition);
                    int oldIsReserved = info.getIs_reserved();
                    // Flips the local value instead of reading it back from the server: 1 becomes
                    // 0, and any other value becomes 1.
                    info.setIs_reserved(oldIsReserved == 1 ? 0 : 1);
                    mList.set(subscribePosition, info);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Tips.show("操作失败");
                }
                subscribePosition = -1;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either trigger reloads the list. Afterwards the local flag and the stored
        // "key_flush_accompany_list" value are both reset, so the next resume does not reload
        // again.
        if (refresh || SPUtils.getInstance().getString("key_flush_accompany_list", "0").equals("1")) {
            autoRefresh();
            refresh = false;
            SPUtils.getInstance().put("key_flush_accompany_list", "0");
        }
    }

    private void autoRefresh() {
        // The callback is registered before the automatic refresh starts, so that refresh reaches
        // onRefresh and loads mDate's lessons.
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        mViewModel.requestData(mDate);
    }
}
