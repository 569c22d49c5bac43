/*
 * Shows incoming friend invitations as a paged list with pull-to-refresh. A refresh or a scroll to
 * the end asks MyFriendsViewModel for a page number. The observer of the invitation LiveData then
 * replaces or appends the adapter data, mirrors the rows in mList and uses last_page to decide
 * whether more pages remain. Tapping a row opens AuditFriendActivity for a result; tapping the
 * agree button sends an approval through GoodFriendsViewModel. Both paths end by changing one
 * row's status in mList and refreshing that single adapter item.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.Invitation;
import com.raltarix.meiyu.littledance.my.model.InvitationResult;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友
 */
public class NewFriendsActivity extends BaseActivity implements CustomSwipeRefreshLayout.OnRefreshCallback {
    /**
     * Request code that onActivityResult matches to recognise the audit screen's reply.
     */
    public static final int ACTIVITY_AUDIT_REQ = 1001;
    /**
     * Mirrors the adapter's rows, so click positions from the adapter index this list directly.
     */
    private List<Invitation> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private DividerItemDecoration mDivider;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last page number reported by the server; it stays 0 until the first response arrives.
     */
    private int totalPageSize = 0;
    /**
     * One-based page number of the most recently requested page.
     */
    private int curPage = 1;
    private NewFriendsAdapter mAdapter;
    private MyFriendsViewModel mViewModel;
    private GoodFriendsViewModel gfViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_new_friends);
        // initView must run before initAdapter, which attaches the adapter to mRecyclerView.
        // initViewModel must run before autoRefresh, because the refresh requests data through
        // mViewModel.
        initData();
        initView();
        initAdapter();
        initViewModel();
        autoRefresh();
    }

    private void autoRefresh() {
        // The callback is registered first so that a refresh started by autoRefresh can be routed
        // to onRefresh.
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    private void initViewModel() {
        mViewModel  = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(MyFriendsViewModel.class);
        mViewModel.getInvitationData().observe(this, new Observer<InvitationResult>() {
            @Override
            public void onChanged(InvitationResult invitationResult) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Re-enables load-more, which onRefresh switched off while page 1 was loading.
                mAdapter.getLoadMoreModule().setEnableLoadMore(true);
                // A null result ends paging and leaves the current rows untouched.
                if(invitationResult == null){
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                totalPageSize = invitationResult.getLast_page();
                List<Invitation> list = invitationResult.getList();
                // An empty later page just ends paging. An empty first page falls through, so the
                // old rows are replaced and the empty view can appear.
                if (list == null || list.isEmpty()){
                    if (curPage != 1) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                        return;
                    }
                }
                if (curPage == 1) {
                    mList.clear();
                    mAdapter.setNewInstance(list);
                } else {
                    mAdapter.addData(list);
                }
                // The list can still be null here when page 1 came back empty.
                if (list != null) {
                    mList.addAll(list);
                }
                // With last_page 3, pages 1 and 2 call loadMoreComplete and page 3 calls
                // loadMoreEnd.
                if (curPage >= totalPageSize) {
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    mAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });

        gfViewModel  = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(GoodFriendsViewModel.class);
        gfViewModel.getAuditResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                // On success, the row saved at click time is marked status 1. On failure, the
                // result's data is shown as the error message.
                if (baseResult.isSuccess()) {
                    Tips.show(getResources().getString(R.string.friend_audit_ok));
                    mList.get(lastClickPosition).setStatus(1);
                    mAdapter.notifyItemChanged(lastClickPosition);
                } else {
                    Tips.show((String) baseResult.getData());
                }

            }
        });
    }

    /**
     * Set by the agree button and read when the audit result arrives; only one pending approval is
     * tracked at a time.
     */
    private int lastClickPosition;
    private void initAdapter() {
        mAdapter = new NewFriendsAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // Load-more does not trigger when the first page does not fill the screen.
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage (false);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Passes the invitation id; the audit screen returns it under the same key,
                // together with a "result" status.
                bundle.putInt("invitationId", mList.get(position).getId());
                ActivityTool.startActivityForResult(NewFriendsActivity.this, AuditFriendActivity.class,
                        bundle, ACTIVITY_AUDIT_REQ);
            }
        });
        // The adapter shows this view whenever its data is empty.
        View view = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(view);

        // Registering agree_btn is what makes the child-click listener below fire for that button.
        mAdapter.addChildClickViewIds(R.id.agree_btn);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener(){

            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.agree_btn) {
                    lastClickPosition = position;
                    gfViewModel.sendAudition(mList.get(position).getId(), true, "", null);
                }
            }
        });
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.friend_invite_new);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Opaque light-gray divider drawn between rows.
        mDivider.setDrawable(new ColorDrawable(0xffe0e0e0));
        mRecyclerView.addItemDecoration(mDivider);
    }

    private void initData() {
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Turning load-more off stops a scroll from requesting another page while page 1 reloads.
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshData();
    }
    public void loadMore () {
        // The page is incremented before the check. For example, with totalPageSize 2 and curPage
        // 2, curPage becomes 3, which is greater than 2, so no request is sent.
        if (++curPage > totalPageSize) {
            return;
        }
        mViewModel.requestInvitations(curPage);
    }

    public void refreshData() {
        // Resetting to 1 makes the observer replace the rows instead of appending to them.
        curPage = 1;
        mViewModel.requestInvitations(curPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_AUDIT_REQ) {
            // Only result code 4096 with extras is handled. The id must be positive and the status
            // must be 1 or 2; anything else is ignored.
            if (resultCode == 4096) {
                if (data == null) {
                    return;
                }
                int id = data.getIntExtra("invitationId", -1);
                int status = data.getIntExtra("result", -1);
                if (id > 0) {
                    if (status == 1 || status == 2) {
                        updateItemStatus(id, status);
                    }
                }
            }
        }
    }

    private void updateItemStatus(int id, int status) {
        // Scans every row, so each row with a matching id is updated.
        for (int i = 0; i < mList.size(); i++) {
            Invitation invitation = mList.get(i);
            if (invitation.getId() == id) {
                invitation.setStatus(status);
                mAdapter.notifyItemChanged(i);
            }
        }
    }
}
