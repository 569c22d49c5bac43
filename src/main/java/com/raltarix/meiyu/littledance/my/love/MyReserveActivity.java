/*
 * Shows the user's reservations with pull-to-refresh and paging, and lets the user toggle a
 * reservation from each row. A refresh sets curPage to 1 and asks MyReserveViewModel for that
 * page, while load-more increments curPage and asks for the next one; both results reach one
 * observer, which replaces or appends rows and sets the load-more state from last_page. Tapping a
 * row's reserve button stores its index in subscribePosition and calls DetailViewModel.subscribe,
 * and the result observer flips that row's is_reserved flag. mList mirrors the adapter's rows and
 * is the list that click and swipe positions index into.
 */
package com.raltarix.meiyu.littledance.my.love;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.exercise.details.accompany.DetailViewModel;
import com.raltarix.meiyu.littledance.exercise.details.accompany.ExerciseDetailActivity;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;
import com.raltarix.meiyu.littledance.my.model.MyReserveResult;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class MyReserveActivity extends BaseActivity implements CustomSwipeRefreshLayout.OnRefreshCallback {
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private MyReserveViewModel mViewModel;
    private DetailViewModel mDetailViewModel;
    private MyReserveAdapter mAdapter;
    /**
     * Must stay in step with the adapter's rows, because the position from every click or swipe is
     * looked up here.
     */
    private List<AccompanyInfo> mList = new ArrayList<>();
    /**
     * -1 means no row is waiting for a subscribe result; it is reset on a page-1 reload because
     * old indices no longer point at the same rows.
     */
    private int subscribePosition = -1;
    private int totalPageSize = 0;//总页数
    private int curPage = 1;//当前页数
    // The pending later-page request, dropped when a refresh starts again from page 1.
    private Disposable mLoadMoreRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_my_love);
        initView();
        initAdapter();
        initViewModel();
        // Runs last because the refresh path uses mAdapter and mViewModel, which the earlier init
        // calls create.
        autoRefresh();
    }

    private void autoRefresh() {
        // The callback is registered before autoRefresh so that the initial refresh is routed to
        // onRefresh.
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();//进入页面时自动刷新
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(MyReserveViewModel.class);
        mViewModel.getMyLiveLiveData().observe(this, new Observer<MyReserveResult>() {
            @Override
            public void onChanged(MyReserveResult myLoveResult) {
                //隐藏刷新动画
                mSwipeRefreshLayout.setRefreshing(false);
                // Turns load-more back on after onRefresh turned it off, on both success and
                // failure.
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // The ViewModel sets null on error, so the rows already shown stay and paging
                // stops; for example, a failed page 3 leaves pages 1 and 2 on screen.
                if (myLoveResult == null) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }

                //获取列表数据
                totalPageSize = myLoveResult.getLast_page();
                List<AccompanyInfo> list = myLoveResult.getList();
                // An empty later page only ends paging, but an empty page 1 still goes on and
                // replaces the list, so the empty view appears.
                if ((list == null || list.isEmpty()) && curPage != 1) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }

                //将数据加入到显示列表中
                if (curPage == 1) {
                    mList.clear();
                    subscribePosition = -1;
                    mAdapter.setNewInstance(list);
                } else {
                    mAdapter.addData(list);
                }
                // list can still be null here when page 1 came back without items.
                if (list != null) {
                    mList.addAll(list);
                }

                // Example: with last_page 3, loading page 2 reports complete so scrolling asks for
                // page 3, and loading page 3 gives 3 >= 3 and ends paging.
                if (curPage >= totalPageSize) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    mAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });

        mDetailViewModel  = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(DetailViewModel.class);
        mDetailViewModel.getSubscribeResultLiveData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                // On failure the row is left unchanged and only a toast is shown.
                if(!baseResult.isSuccess()){
                    Tips.show("操作失败");
                    return;
                }
                // A result with no tapped row recorded, such as one started by a swipe, gets only
                // the failure check above.
                if(subscribePosition == -1){
                    return;
                }
                AccompanyInfo info = mList.get(subscribePosition);
                // Maps 1 to 0 and any other value to 1, which switches the row's button text
                // between cancel and reserve when the adapter rebinds it.
                info.setIs_reserved(info.getIs_reserved() == 1?0:1);
                mList.set(subscribePosition,info);
                // mList and the adapter hold the same AccompanyInfo objects, so changing the flag
                // in place shows up once every row is rebound.
                mAdapter.notifyDataSetChanged();//刷新列表显示
                SPUtils.getInstance().put("key_flush_accompany_list","1");//通知刷新列表
            }
        });
    }


    private void initAdapter() {
        mAdapter = new MyReserveAdapter();
        mAdapter.setAnimationEnable(true);

        //设置侧滑
        mAdapter.getDraggableModule().setSwipeEnabled(false);//关闭侧滑
        mAdapter.getDraggableModule().getItemTouchHelperCallback()
                .setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        mAdapter.getDraggableModule().setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                //滑动后提交预约操作并移除该项
                mDetailViewModel.subscribe(mList.get(pos).getReserve_id());
                mList.remove(pos);
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                          boolean isCurrentlyActive) {
                //滑动过程中绘制背景色
                canvas.drawColor(getResources().getColor(R.color.light_golden));
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                MyReserveActivity.this.loadMore();
            }
        });
        // Auto load fires when scrolling nears the end, but never while the first page is too
        // short to fill the screen.
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                AccompanyInfo info = mList.get(i);
                // A row with is_del 1 only shows a toast and does not open the detail screen.
                if (info.getIs_del() == 1) {
                    Tips.show("内容丢失了，请查看其它课程");
                    return;
                }
                Bundle bundle = new Bundle();
                // The detail screen receives the row's reserve_id under the key lessonId, together
                // with its status.
                bundle.putInt("lessonId", info.getReserve_id());
                bundle.putInt("status", info.getStatus());
                ActivityTool.startActivity(getApplicationContext(), ExerciseDetailActivity.class,
                        bundle);
            }
        });


        View view = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(view);

        // Registering btn_reserve sends taps on that button to the child-click listener below, not
        // to the item-click listener.
        mAdapter.addChildClickViewIds(R.id.btn_reserve);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                if(view.getId() == R.id.btn_reserve){
                    AccompanyInfo info = mList.get(i);
                    // The position is saved before the request so the result observer knows which
                    // row to flip.
                    subscribePosition = i;
                    mDetailViewModel.subscribe(info.getReserve_id());
                }
            }
        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_my_reserve);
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

    /**
     * 下拉刷新回调，重新加载第一页
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Load-more stays off while page 1 loads so it cannot increment curPage during the
        // refresh; the result observer turns it back on.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }

    //加载更多数据监听
    public void loadMore() {
        curPage++;
        // Past the last page no request is sent.
        if (curPage > totalPageSize) {
            return;
        }

        // Kept so that refreshData can cancel it.
        mLoadMoreRequest = mViewModel.requestData(curPage);
    }

    //刷新数据
    public void refreshData() {
        curPage = 1;
        // The observer chooses between replace and append by curPage, so a late later-page reply
        // arriving after curPage is back to 1 would replace the fresh list; cancelling it prevents
        // that.
        if (mLoadMoreRequest != null) {
            mLoadMoreRequest.dispose();
        }
        mViewModel.requestData(curPage);
    }

}
