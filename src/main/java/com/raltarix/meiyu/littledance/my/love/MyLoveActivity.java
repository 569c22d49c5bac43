/*
 * Shows the user's favorites as a paged list with pull-to-refresh, load-more, row clicks and an
 * un-favorite button. onCreate wires the views, adapter and view models, then starts a refresh;
 * onRefresh resets to page 1 and asks MyLoveViewModel for data, and loadMore asks for the next
 * page. Results arrive through the view model's LiveData, and its observer replaces or appends
 * rows and decides whether more pages remain. mList mirrors the adapter rows so click handlers can
 * read the item at a given position. curPage and totalPageSize are the paging state that these
 * methods share.
 */
package com.raltarix.meiyu.littledance.my.love;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.exercise.ExerciseVideoViewModel;
import com.raltarix.meiyu.littledance.exercise.details.video.VideoDetailActivity;
import com.raltarix.meiyu.littledance.found.ReadArticleActivity;
import com.raltarix.meiyu.littledance.my.model.MyLoveInfo;
import com.raltarix.meiyu.littledance.my.model.MyLoveResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.ToastTool;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class MyLoveActivity extends BaseActivity implements CustomSwipeRefreshLayout.OnRefreshCallback {
    private MyLoveViewModel myLoveViewModel;
    private ExerciseVideoViewModel mExerciseViewModel;

    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private MyLoveAdapter mAdapter;
    private List<MyLoveInfo> mList = new ArrayList<>();
    /**
     * Last page number reported by the server; it stays 0 until the first result arrives.
     */
    private int totalPageSize = 0;
    private int curPage = 1; // 当前页
    // The pending later-page request, dropped when a refresh starts again from page 1.
    private Disposable mLoadMoreRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_my_love);
        initData();
        initView();
        initAdapter();
        initViewModel();
        // Runs last because the refresh callback uses the adapter and view model set up above.
        autoRefresh();
    }

    private void autoRefresh() {
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    private void initViewModel() {
        // The observer is tied to this activity's lifecycle, so it only fires while the activity
        // is at least started and is removed on destroy.
        myLoveViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MyLoveViewModel.class);
        myLoveViewModel.getMyLiveLiveData().observe(this, new Observer<MyLoveResult>() {
            @Override
            public void onChanged(MyLoveResult myLoveInfos) {
                // Every result, including a null one, stops the spinner and turns load-more back
                // on after onRefresh switched it off.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                if (myLoveInfos == null) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }

                // Example: with last_page 3 and curPage 3, load-more ends below; with curPage 2
                // this load is marked complete, so the next scroll to the end asks for page 3.
                totalPageSize = myLoveInfos.getLast_page();
                List<MyLoveInfo> newList = myLoveInfos.getList();

                // An empty later page means nothing more to show. An empty first page still takes
                // the replace branch, so the list is cleared and the empty view appears.
                if ((newList == null || newList.isEmpty()) && curPage != 1) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    // Page 1 replaces both the adapter data and mList, and later pages are
                    // appended to both, which keeps positions in mList aligned with the adapter
                    // rows.
                    if (curPage == 1) {
                        mList.clear();
                        mAdapter.setNewInstance(newList);
                    } else {
                        mAdapter.addData(newList);
                    }

                    if (newList != null) {
                        mList.addAll(newList);
                    }
                    if (curPage >= totalPageSize) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }
        });


        // Used only for the favorite and un-favorite calls in the swipe and child-click handlers.
        mExerciseViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ExerciseVideoViewModel.class);
    }

    private void initAdapter() {
        mAdapter = new MyLoveAdapter();
        mAdapter.setAnimationEnable(true);
        // Swipe directions are set for both horizontal ways, but swiping itself is switched off
        // here, so the swipe listener below acts only once swiping is enabled.
        mAdapter.getDraggableModule().setSwipeEnabled(false);
        mAdapter.getDraggableModule().getItemTouchHelperCallback().setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        mAdapter.getDraggableModule().setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                // The server call here sends collect_id, whereas the cancel button sends the item
                // id.
                mExerciseViewModel.collectVideoLesson(mList.get(pos).getCollect_id());
                mList.remove(pos);
                SPUtils.getInstance().put("key_flush_video_list", "1");
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                // Paints the area behind the moving row in the light golden color.
                canvas.drawColor(getResources().getColor(R.color.light_golden));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        BaseLoadMoreModule loadMoreModule = mAdapter.getLoadMoreModule();
        loadMoreModule.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // Load-more fires automatically near the end of the list, but not when the rows do not
        // fill the screen.
        loadMoreModule.setAutoLoadMore(true);
        loadMoreModule.setEnableLoadMoreIfNotFullPage(false);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                MyLoveInfo info = mList.get(position);
                if (info == null) {
                    return;
                }

                // A collect_id of 0 marks content that is no longer available; the adapter shows a
                // placeholder cover for it, and a tap only shows a toast.
                if (info.getCollect_id() == 0) {
                    ToastTool.show("内容已下架！", MyLoveActivity.this);
                    return;
                }

                // Type 3 rows open the article reader and every other type opens the video detail
                // screen, and both screens receive collect_id as the id.
                if (info.getType() == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("articleId", mList.get(position).getCollect_id());
                    intent.setClass(getApplicationContext(), ReadArticleActivity.class);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("lessonId", mList.get(position).getCollect_id());
                    ActivityTool.startActivity(getApplicationContext(), VideoDetailActivity.class, bundle);
                }
            }
        });

        // Taps on the cancel-love button inside a row go to the child-click listener instead of
        // the row click.
        mAdapter.addChildClickViewIds(R.id.tv_cancel_love);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Removes the row from mList and resets the adapter to a copy of mList so that
                // positions stay aligned and later pages are added to mList only once.
                mExerciseViewModel.unCollectVideoLesson(mList.get(position).getId());
                mList.remove(position);
                SPUtils.getInstance().put("key_flush_video_list", "1");
                mAdapter.setNewInstance(new ArrayList<>(mList));
                mAdapter.notifyDataSetChanged();
            }
        });

        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(emptyView);
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title_my_love);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {

    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Load-more is off during a refresh so that a later-page request cannot start before page
        // 1 arrives; the observer turns it back on.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }

    public void loadMore() {
        // curPage is advanced before the check, so with last_page 2 and curPage 2 it becomes 3 and
        // no request is sent.
        curPage++;
        if (curPage > totalPageSize) {
            return;
        }

        // The Disposable is kept so that a following refresh can cancel this request.
        mLoadMoreRequest = myLoveViewModel.requestData(curPage);
    }

    public void refreshData() {
        this.curPage = 1;
        if (mLoadMoreRequest != null) {
            mLoadMoreRequest.dispose();
        }
        myLoveViewModel.requestData(curPage);
    }
}
