/*
 * Shows a vertical list of basic-skills practice videos below the banner inherited from
 * BannerFragment, and opens a preview screen for the tapped video. initViews sets up the swipe
 * layout, the list, the adapter and a LianxiViewModel, then starts an automatic refresh. Each
 * refresh reloads the banner and calls requestJibengong. The LiveData observer then puts the
 * returned page list into the adapter.
 */
package com.raltarix.meiyu.littledance.exercise;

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
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.VideoPagesResult;
import com.raltarix.meiyu.littledance.exercise.model.ZxwVideoInfo;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

public class ExecJbgongFragment extends BannerFragment implements CustomSwipeRefreshLayout.OnRefreshCallback {

    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private JbgongAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private LianxiViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new ExerciseObserver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first inflated view is kept in the inherited view field, so later calls reuse it
        // instead of inflating the layout again.
        if (view != null) return view;
        view = inflater.inflate(R.layout.fragment_exec_jbgong, container, false);
        return view;
    }

    @Override
    public void initViews() {
        super.initViews();
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter must exist before the observer is registered, because the observer writes
        // into mAdapter. The automatic refresh comes last, so a result always finds both in place.
        initAdapter();
        initViewModel();

        autoRefresh();
    }

    private void initAdapter() {
        mAdapter = new JbgongAdapter();
        mAdapter.setAnimationEnable(true);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent();
                //获取item的数据
                ZxwVideoInfo info = mAdapter.getItem(position);
                intent.putExtra("lessonId", info.getId());
                intent.setClass(getActivity(), PreviewExerciseActivity.class);
                startActivity(intent);
            }
        });

        // The adapter shows this in place of rows when the list is empty, for example when a
        // refresh returns no videos.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(view);
    }

    private void initViewModel() {
        // The provider is scoped to this fragment, so the ViewModel and its LiveData outlive view
        // re-creation.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(LianxiViewModel.class);
        mViewModel.getJbgongData().observe(this, new Observer<VideoPagesResult>() {
            @Override
            public void onChanged(VideoPagesResult videoPagesResult) {
                // The spinner is stopped before the null check, so a null result still ends the
                // refresh and leaves the current rows untouched.
                mSwipeRefreshLayout.setRefreshing(false);
                if (videoPagesResult == null) {
                    return;
                }
                mAdapter.setNewInstance(videoPagesResult.getList());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reloads the banner and the video list together; the list observer later clears the
        // spinner.
        mSwipeRefreshLayout.setRefreshing(true);
        mBannerViewModel.getBannerData();
        mViewModel.requestJibengong();
    }

    private void autoRefresh() {
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }
}
