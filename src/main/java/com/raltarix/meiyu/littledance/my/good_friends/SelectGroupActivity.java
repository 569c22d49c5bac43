/*
 * Shows the user's groups as checkable rows and returns the chosen ones to the caller. The groups
 * observer copies the response into mList and pre-checks ids from the "groups" extra. It then
 * gives mList itself to the adapter, so row positions index mList directly. Checkbox clicks write
 * each row's state back into its GroupInfo. confirmClick gathers the checked groups into
 * "group_ids" and a comma-joined "group_names".
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupActivity extends BaseActivity implements
        View.OnClickListener {

    private RecyclerView mRecyclerView;
    private MyGroupsAdapter mAdapter;
    private MyGroupsViewModel mViewModel;
    private List<GroupInfo> mList = new ArrayList<>();
    /**
     * Result code set only when at least one group was confirmed.
     */
    public static final int ACTIVITY_SELECT_GROUP_RESULT = 4097;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_select_group);
        // initView must come first because initAdapter attaches the adapter to mRecyclerView.
        initView();
        initAdapter();
        initViewModel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }

    }


    /**
     * Reuses the launching intent as the result, so its original extras travel back too. With
     * groups "A" and "B", groupNames builds ",A,B" and the leading comma is cut to "A,B". If
     * nothing is checked, setResult is skipped and the caller gets the default cancelled result.
     */
    public void confirmClick(View view){
        ArrayList<GroupInfo> list = mAdapter.getCheckedGroups();
        ArrayList<Integer> ids = new ArrayList<>();
        String groupNames = "";
        for (GroupInfo groupInfo : list) {
            groupNames += ("," + groupInfo.getTag_name());
            ids.add(groupInfo.getId());
        }
        if (ids.size() > 0){
            Intent intent = getIntent();
            intent.putIntegerArrayListExtra("group_ids",ids);
            intent.putExtra("group_names",groupNames.startsWith(",") ? groupNames.substring(1) : groupNames);
            setResult(ACTIVITY_SELECT_GROUP_RESULT,intent);
        }
        finish();
    }

    private void initViewModel(){
        mViewModel = new ViewModelProvider(this,new ViewModelProvider.NewInstanceFactory()).get(MyGroupsViewModel.class);
        mViewModel.getGroupsLiveData().observe(this, new Observer<List<GroupInfo>>() {
            @Override
            public void onChanged(List<GroupInfo> groupInfos) {
                // Cleared first, so a null or empty response leaves the adapter empty and its
                // empty view shows.
                mList.clear();
                if (groupInfos != null && !groupInfos.isEmpty()){
                    mList.addAll(groupInfos);
                    ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("groups");
                    if (ids != null) {//如果有已选分组
                        for (GroupInfo groupInfo : mList) {
                            // Linear scan of the preselected ids for each group. A match only sets
                            // the flag; unmatched groups keep whatever checked state the model
                            // delivered.
                            int index = ids.indexOf(groupInfo.getId());
                            if (index >= 0) {
                                groupInfo.setChecked(true);
                            }
                        }
                    }
                }
                // The adapter receives mList itself, which keeps position-based lookups in the
                // child click handler aligned with the rows.
                mAdapter.setNewInstance(mList);
                mAdapter.notifyDataSetChanged();
            }
        });
        mViewModel.requestMyGroups();
    }

    private void initAdapter(){
        mAdapter = new MyGroupsAdapter(true);
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        // cb_item must be registered so checkbox taps reach the child listener.
        mAdapter.addChildClickViewIds(R.id.cb_item);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.cb_item){
                    // The CheckBox has already toggled, so its current state is copied into the
                    // model that getCheckedGroups reads on confirm.
                    CheckBox checkBox = (CheckBox) view;
                    GroupInfo info = mList.get(position);
                    info.setChecked(checkBox.isChecked());
                }
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.empty_view,null);
        mAdapter.setEmptyView(view);
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.title_select_groups);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
