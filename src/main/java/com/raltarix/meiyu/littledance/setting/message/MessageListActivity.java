/*
 * Lists the user's notices, with pull-to-refresh and an edit mode for deleting several at once. A
 * refresh fetches the server list through MessageListViewModel, which stores it in the local
 * database and republishes what the database holds. Only that second LiveData fills the adapter,
 * so the rows shown come from the database query, not straight from the server reply. Outside edit
 * mode a tap marks a row read and opens MessageDetailActivity with its id; in edit mode a tap
 * toggles the row's check. DbManager is opened in onCreate and destroyed in onDestroy.
 */
package com.raltarix.meiyu.littledance.setting.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.db.DbManager;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.setting.model.MessageInfo;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener
        , CustomSwipeRefreshLayout.OnRefreshCallback {
    private ImageView mBackIv;
    private TextView mEditTv;//编辑
    private TextView mDelTv;
    private TextView mCancelTv;

    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private MessageListAdapter mAdapter;

    /**
     * Rows currently shown. This list is what the adapter is given, so click positions index into
     * it.
     */
    private List<MessageInfo> mList = new ArrayList<>();
    private MySelfInfo selfInfo;
    private MessageListViewModel mViewModel;

    /**
     * True while rows can be checked. Only switchPageState sets it.
     */
    private boolean mIsEditable = false;
    /**
     * Whether every row is checked. It decides which way the right button toggles in edit mode.
     */
    private boolean mAllChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_message_list);
        // selfInfo must be set before initView, which reaches initViewModel and reads its id.
        selfInfo = getMyselfInfo();
        initView();
        initDB();
    }

    private void initDB() {
        // Paired with destroy in onDestroy, so database use is bounded by this activity's
        // lifetime.
        DbManager.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DbManager.getInstance().destroy();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(R.string.title_message);

        mBackIv = findViewById(R.id.iv_back);
        mBackIv.setOnClickListener(this);

        mEditTv = findViewById(R.id.tv_right);
        mEditTv.setOnClickListener(this);

        mDelTv = findViewById(R.id.tv_del);
        mDelTv.setOnClickListener(this);

        mCancelTv = findViewById(R.id.tv_left);
        mCancelTv.setText("取消");
        mCancelTv.setOnClickListener(this);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Called before initAdapter, which is why switchPageState checks mAdapter for null.
        switchPageState(false);
        initAdapter();
        initViewModel();
        // Starts a refresh with this activity as the callback. Its onRefresh sends the network
        // request.
        autoRefresh();
    }

    private void autoRefresh() {
        mSwipeRefreshLayout.setCallback(this);
        mSwipeRefreshLayout.autoRefresh();
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MessageListViewModel.class);
        mViewModel.setMyselfId(selfInfo.getId());
        mViewModel.getLiveData().observe(this, new Observer<List<MessageInfo>>() {
            @Override
            public void onChanged(List<MessageInfo> messageInfos) {
                // The server list, or null on error, is not shown directly but stored first. A
                // null list skips the insert, yet the stored messages are still queried and shown.
                mViewModel.addLocalData(messageInfos);
            }
        });

        mViewModel.getLocalLiveData().observe(this, new Observer<List<MessageInfo>>() {
            @Override
            public void onChanged(List<MessageInfo> localList) {
                //刷新完成
                mSwipeRefreshLayout.closeRefresh();
                // The rows are rebuilt from the database result each time. A null or empty result
                // leaves them empty, so the empty view appears.
                mList.clear();
                if (null != localList && !localList.isEmpty()) {
                    mList.addAll(localList);
                }
                mAdapter.setNewInstance(mList);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initAdapter() {
        mAdapter = new MessageListAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mIsEditable) {//编辑状态
                    // Toggles one row, then recomputes the right label: 清除 once every row is
                    // checked, otherwise 全选.
                    mList.get(position).setChecked(!mList.get(position).isChecked());
                    mAdapter.notifyItemChanged(position);
                    mEditTv.setText(isAllChecked() ? "清除" : "全选");
                    return;
                }
                //非编辑状态
                int id = mList.get(position).getId();
                // State 1 marks the row read, which the adapter draws grey. The same state is also
                // written through DbManager.setReadState.
                mList.get(position).setMsg_state(1);
                DbManager.getInstance().setReadState(id);
                mAdapter.notifyItemChanged(position);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                // Only the id is passed, so the detail request sends an empty batch_id.
                ActivityTool.startActivity(getApplicationContext(), MessageDetailActivity.class, bundle);
            }
        });
        // Shown by the adapter whenever its list is empty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and clears all checks; it closes the page only outside edit
        // mode.
        if (mIsEditable) {
            switchPageState(false);
            setAllChecked(false);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_left) {//cancel
            switchPageState(false);
            setAllChecked(false);
        } else if (id == R.id.tv_right) {
            if (!mIsEditable) {
                switchPageState(true);
                setAllChecked(false);
            } else {//编辑状态下切换全选/清除
                // In edit mode the right button flips between checking every row and clearing them
                // all.
                setAllChecked(!mAllChecked);
            }
        } else if (id == R.id.tv_del) {//删除
            doDelete();
        }
    }

    private void switchPageState(boolean isEditable) {
        mIsEditable = isEditable;
        mEditTv.setVisibility(View.VISIBLE);
        mEditTv.setText(mIsEditable ? "全选" : "编辑");
        mCancelTv.setVisibility(mIsEditable ? View.VISIBLE : View.GONE);
        mBackIv.setVisibility(mIsEditable ? View.GONE : View.VISIBLE);
        mDelTv.setVisibility(mIsEditable ? View.VISIBLE : View.GONE);
        if (null != mAdapter) {
            // setCheckable does not redraw by itself. Every caller that reaches this point with an
            // adapter runs setAllChecked next, and its notifyDataSetChanged shows or hides the
            // check icons.
            mAdapter.setCheckable(mIsEditable);
        }

        // Pull-to-refresh is off in edit mode, so a reload cannot replace the rows while they are
        // being checked.
        mSwipeRefreshLayout.setEnabled(!mIsEditable);
    }

    private void setAllChecked(boolean check) {
        mAllChecked = check;//勾选/取消
        if (mIsEditable) {//在可点击的状态下，切换 清除/全选 文本
            mEditTv.setText(check ? "清除" : "全选");
        }
        for (int i = 0; i < mList.size(); i++) {
            MessageInfo info = mList.get(i);
            info.setChecked(check);
            mList.set(i, info);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 判断是否全部勾选
     */
    private boolean isAllChecked() {
        int count = getCheckedCount();
        // count > 0 keeps an empty list from counting as all checked. With 3 rows, 3 checked gives
        // true and 2 checked gives false.
        mAllChecked = count > 0 && count == mList.size();
        return mAllChecked;
    }

    private int getCheckedCount() {
        if (mList.isEmpty()) return 0;
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            MessageInfo info = mList.get(i);
            if (info.isChecked()) {
                count++;
            }
        }
        return count;
    }

    private void doDelete() {
        // With nothing checked, the only effect is leaving edit mode.
        if (getCheckedCount() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                MessageInfo info = mList.get(i);
                if (info.isChecked()) {
                    // Deletes from the local database by id. The autoRefresh below then refetches
                    // and requeries it.
                    DbManager.getInstance().delete(info.getId());
                }
            }

            //删除后刷新UI
            autoRefresh();
        }

        //回到非checkable状态
        switchPageState(false);
        setAllChecked(false);
    }

    @Override
    public void onRefresh() {
        // The reply flows back through getLiveData and addLocalData before it reaches the adapter.
        mViewModel.requestData();
    }
}
