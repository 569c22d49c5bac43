/*
 * Shows a paged, pull-to-refresh list of articles for one topic id and opens the reader screen
 * when an item is tapped. Swipe refresh and the adapter's load-more module both call
 * FoundViewModel.requestArticles with the shared curPage counter. One LiveData observer then uses
 * curPage to decide whether the returned page replaces or extends the list. mList mirrors the
 * adapter's contents so a click position can be mapped back to an article id. initViews reads the
 * cached root view, so it needs onCreateView to have run first.
 */
package com.raltarix.meiyu.littledance.found;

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
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.found.model.ArticleInfo;
import com.raltarix.meiyu.littledance.found.model.ArticlesResult;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现：资讯
 */
public class ArticleFragment extends BaseFragment implements CustomSwipeRefreshLayout.OnRefreshCallback {

    /**
     * Root view is inflated only while this is null, so later onCreateView calls return the same
     * widgets.
     */
    private View view;

    /**
     * Request code passed to startActivityForResult when opening ReadArticleActivity.
     */
    public static final int ACTIVITY_READ_ARTICLE_REQ = 4130;

    private CustomSwipeRefreshLayout swiperLayout;
    private RecyclerView mRecyclerView;

    private FoundViewModel mViewModel;
    private FoundArticleAdapter mAdapter;

    /**
     * last_page from the most recent response; 0 until the first page arrives.
     */
    private int totalPageSize = 0;
    /**
     * 1-based index of the page last requested; refreshData sets it to 1 and loadMore raises it.
     */
    private int curPage = 1;
    /**
     * Sent as topic_id with every list request; stays 0 when the no-argument constructor is used.
     */
    private int mFragmentId;
    /**
     * Holds the same items in the same order as the adapter, so onItemClick can look up an article
     * by position.
     */
    private List<ArticleInfo> mList = new ArrayList<>();

    public ArticleFragment(){
    }
    public ArticleFragment(int id){
        mFragmentId = id;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_found_small, container, false);
        }
        return view;
    }

    @Override
    public void initViews() {
        swiperLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // 初始化 recyclerview
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initAdapter();

        // autoRefresh comes last because onRefresh uses both mAdapter and mViewModel, which must
        // already be set.
        initViewModel();
        autoRefresh();
    }

    // 初始化 adapter
    private void initAdapter() {
        mAdapter = new FoundArticleAdapter();
        mAdapter.setAnimationEnable(true);  // 开启列表项动画
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // position indexes mList, which matches the adapter only because the observer
                // below updates both together.
                int articleId = mList.get(position).getId();
                intent.putExtra("articleId", articleId);
                intent.setClass(getActivity(), ReadArticleActivity.class);
                startActivityForResult(intent, ACTIVITY_READ_ARTICLE_REQ);
            }
        });
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // 无数据
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(emptyView);
    }

    // 初始化 ViewModel
    private void initViewModel() {
        // With this fragment as owner, each ArticleFragment gets its own FoundViewModel.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(FoundViewModel.class);
        mViewModel.getArticleData().observe(this, new Observer<ArticlesResult>() {
            @Override
            public void onChanged(ArticlesResult result) {
                // Every response, success or failure, stops the refresh spinner and re-enables
                // load-more, which onRefresh turned off.
                swiperLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // The ViewModel posts null when a request fails; loading is then marked as ended
                // so no more pages are asked for.
                if (null == result) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                totalPageSize = result.getLast_page();
                List<ArticleInfo> list = result.getList();
                if (null != list && !list.isEmpty()) {
                    // Page 1 replaces everything; later pages append. Example: with curPage 2 and
                    // 10 new items, the adapter and mList grow from 10 to 20 entries.
                    if (curPage == 1) {
                        mList.clear();
                        mAdapter.setNewInstance(list);
                    } else {
                        mAdapter.addData(list);
                    }
                    mList.addAll(list);

                    // Example: with last_page 3, page 2 calls loadMoreComplete so the next scroll
                    // asks for page 3; page 3 gives 3 >= 3 and calls loadMoreEnd.
                    if (curPage >= totalPageSize) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else {
                    // An empty first page leaves the old items and load state as they were; an
                    // empty later page ends loading.
                    if (curPage != 1) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }
        });
    }

    /**
     * Called once from initViews, after the adapter and ViewModel exist.
     */
    private void autoRefresh() {
        swiperLayout.setCallback(this);
        swiperLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        swiperLayout.setRefreshing(true);
        // Load-more is turned off while page 1 reloads so a scroll cannot request a later page at
        // the same time.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }

    public void loadMore() {
        // The page is raised before the check. Example: with totalPageSize 3 and curPage 3,
        // curPage becomes 4 and no request is sent.
        curPage++;
        if (curPage > totalPageSize) {
            return;
        }
        mViewModel.requestArticles(curPage, mFragmentId);
    }

    public void refreshData() {
        // Resetting to 1 makes the observer replace the list instead of appending.
        curPage = 1;
        mViewModel.requestArticles(curPage, mFragmentId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
