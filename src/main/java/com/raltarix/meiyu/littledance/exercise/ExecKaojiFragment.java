/*
 * Shows exam practice videos in a two-column grid below the inherited banner, and opens the exam
 * preview screen for the tapped video. initViews builds the grid with a custom span rule, then the
 * adapter and a LianxiViewModel, and starts an automatic refresh. onRefresh reloads the banner and
 * calls requestKaoji. The observer replaces the adapter list with each non-null result.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.VideoPagesResult;
import com.raltarix.meiyu.littledance.exercise.model.ZxwVideoInfo;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

public class ExecKaojiFragment extends BannerFragment implements CustomSwipeRefreshLayout.OnRefreshCallback{

    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private KaojiItemAdapter mAdapter;
    private GridLayoutManager mLayoutManager;

    private LianxiViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new ExerciseObserver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) return view;
        view = inflater.inflate(R.layout.fragment_exec_kaoji, container, false);
        return view;
    }

    @Override
    public void initViews() {
        super.initViews();
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        int gridNum = 2;
        mLayoutManager = new GridLayoutManager(getActivity(), gridNum);
        // Items are laid out in runs of five: two rows of half-width cells, then one full-width
        // cell. The lookup reads mAdapter, which initAdapter assigns right after this, before any
        // layout pass asks for spans.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // postion is the item's 1-based place, so every fifth item (positions 4, 9, …)
                // normally spans the whole row.
                int postion = position + 1;
                if (postion % 5 == 0) {
                    // When that fifth item is second to last, it stays half width and shares its
                    // row with the final item. With 6 items, position 4 gets span 1 and the rows
                    // are 0-1, 2-3, 4-5.
                    if (postion == mAdapter.getItemCount() - 1) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else if (position == mAdapter.getItemCount() - 1) {
                    // lenth is the last item's place within its run of five. A single item fills
                    // the row. lenth 3 means the last item would sit alone after one pair, so it
                    // goes full width: with 8 items, the rows are 0-1, 2-3, 4, 5-6, 7.
                    int lenth = mAdapter.getItemCount() % 5;
                    if (mAdapter.getItemCount() == 1) {
                        return 2;
                    } else if (lenth % 2 != 0 && lenth != 1) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        initAdapter();
        initViewModel();

        autoRefresh();
    }

    private void initAdapter() {
        mAdapter = new KaojiItemAdapter();
        mAdapter.setAnimationEnable(true);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent();
                //获取item的数据
                ZxwVideoInfo info = mAdapter.getItem(position);
                intent.putExtra("lessonId", info.getId());
                intent.setClass(getActivity(), PreviewKaojiExerciseActivity.class);
                startActivity(intent);
            }
        });

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(view);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(LianxiViewModel.class);
        mViewModel.getJbgongData().observe(this, new Observer<VideoPagesResult>() {
            @Override
            public void onChanged(VideoPagesResult videoPagesResult) {
                // A null result returns before the spinner is stopped, so the indicator stays on
                // until a non-null result arrives.
                if (videoPagesResult == null) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setNewInstance(videoPagesResult.getList());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        mBannerViewModel.getBannerData();
        mViewModel.requestKaoji();
    }

    private void autoRefresh() {
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }
}
