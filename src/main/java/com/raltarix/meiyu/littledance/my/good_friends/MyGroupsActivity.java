/*
 * Lists the user's friend groups and opens EditGroupActivity to add or edit one. onCreate must run
 * initView, initAdapter, initViewModel and autoRefresh in that order, since each step uses fields
 * set by the ones before it. A refresh calls requestMyGroups, and the group LiveData observer
 * copies the reply into mList, hands it to the adapter and closes the refresh indicator. When the
 * editor returns result code 1000 with a result extra of 1, the list is refreshed again.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyGroupsActivity extends BaseActivity implements CustomSwipeRefreshLayout.OnRefreshCallback {
    /**
     * New and edit use separate request codes, but onActivityResult treats both the same way.
     */
    public static final int ACTIVITY_NEWGROUP_REQ = 1011;
    public static final int ACTIVITY_EDITGROUP_REQ = 1012;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private MyGroupsViewModel mViewModel;
    private MyGroupsAdapter mAdapter;
    private List<GroupInfo> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_my_groups);

        initView();
        initAdapter();
        initViewModel();
        autoRefresh();
    }

    /**
     * Registers this activity so the layout's refresh reaches onRefresh, then starts one; it runs
     * at start-up and again after a successful edit.
     */
    private void autoRefresh() {
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    private void initViewModel() {
        // Scoped to this activity, so the ViewModel and its LiveData outlive a configuration
        // change and the observer receives the last list again.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MyGroupsViewModel.class);
        mViewModel.getGroupsLiveData().observe(MyGroupsActivity.this, new Observer<List<GroupInfo>>() {
            @Override
            public void onChanged(List<GroupInfo> list) {
                // A failed request (null) and an empty reply both leave mList empty, so the empty
                // view shows, and the indicator is closed either way.
                mList.clear();
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                }
                // The adapter gets mList itself, and the click handler indexes mList by adapter
                // position, so the two must keep the same rows in the same order.
                mAdapter.setNewInstance(mList);
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.closeRefresh();
            }
        });
    }

    private void initAdapter() {
        mAdapter = new MyGroupsAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                int groupId = mList.get(position).getId();
                String groupName = mList.get(position).getTag_name();
                editGroup(groupId, groupName, ACTIVITY_EDITGROUP_REQ);
            }
        });

        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(emptyView);
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.title_my_groups);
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

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        mViewModel.requestMyGroups();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the result code expected from the editor. With no data, or with a result extra
        // other than 1 (the default is -1), the list is left as it is.
        if ((requestCode == ACTIVITY_NEWGROUP_REQ || requestCode == ACTIVITY_EDITGROUP_REQ) && resultCode == 1000) {
            if (data == null) {
                return;
            }
            int result = data.getIntExtra("result", -1);
            if (result == 1) {
                autoRefresh();
            }
        }
    }

    public void newGroupClick(View view) {
        // Passes id 0 and an empty name, whereas a row tap passes the tapped group's id and
        // tag_name.
        editGroup(0, "", ACTIVITY_NEWGROUP_REQ);
    }

    private void editGroup(int groupId, String groupName, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("groupId", groupId);
        bundle.putString("groupName", groupName);
        // The keys groupId and groupName carry the values to EditGroupActivity through the bundle.
        ActivityTool.startActivityForResult(this, EditGroupActivity.class, bundle, requestCode);
    }
}
