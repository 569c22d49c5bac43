/*
 * Lets the user pick friends from a checkable list and hands them back to the launching screen.
 * onCreate builds the views, then the adapters, then the view model. The friends LiveData rebuilds
 * the list as a group-selector header plus user rows, and pre-checks users whose ids arrived in
 * the "groupUser" extra. Tapping the header's right text opens a popup backed by groupList, which
 * the groups LiveData refills. Picking a different group there refetches friends for that group.
 * The confirm button returns the checked users under "friends" with ACTIVITY_SELECT_USER_RESULT.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.FriendLink;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendsActivity extends BaseActivity implements
        View.OnClickListener {

    private RecyclerView mRecyclerView;
    private DividerItemDecoration mDivider;
    private MyFriendsAdapter mAdapter;
    private MyFriendsViewModel mViewModel;
    private PopGroupsAdapter groupAdapter;
    private PopupWindow popWindow;
    private FriendLink myGroupsLink;
    private List<GroupInfo> groupList = new ArrayList<>();
    /**
     * Id of the group currently listed; -1 matches the first fixed entry added to groupList, so
     * the first fetch asks for that entry's members. The popup click compares against it to skip a
     * refetch when the same group is picked again.
     */
    private int mGroupId = -1;
    private CheckBox cbCheckAll;
    /**
     * Result code passed to setResult on confirm, so the caller can tell this screen's result
     * apart.
     */
    public static final int ACTIVITY_SELECT_USER_RESULT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_select_friends);
        // Order matters: initAdapter uses mRecyclerView from initView, and initViewModel's
        // observers write into mAdapter.
        initView();
        initAdapter();
        initViewModel();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.person_of_contacts);
        findViewById(R.id.iv_back).setOnClickListener(this);
        cbCheckAll = findViewById(R.id.cb_checkbox);
        cbCheckAll.setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(mDivider);
    }

    private void initAdapter(){
        mAdapter = new MyFriendsAdapter(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setAnimationEnable(true);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles the tapped user in place and redraws. The select-all box is then synced
                // from isAllChecked, so clearing any row unticks it and checking the last one
                // ticks it.
                List<BaseNode> list = mAdapter.getData();
                BaseNode node = list.get(position);
                if (node instanceof UserInfoItem){
                    UserInfoItem userInfoItem = (UserInfoItem) node;
                    userInfoItem.setChecked(!userInfoItem.isChecked());
                    list.set(position,userInfoItem);
                    mAdapter.notifyDataSetChanged();
                    boolean isAllChecked = mAdapter.isAllChecked();
                    cbCheckAll.setChecked(isAllChecked);
                }
            }
        });
        // tv_right must be registered for the child listener to fire. Only the header link of type
        // TYPE_MY_GROUP reacts, and the tapped view becomes the popup's anchor.
        mAdapter.addChildClickViewIds(R.id.tv_right);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.tv_right){
                    List<BaseNode> list = mAdapter.getData();
                    BaseNode node = list.get(position);
                    if (node instanceof FriendLink){
                        FriendLink firendLink = (FriendLink) node;
                        if (firendLink.getType() == FriendLink.LinkType.TYPE_MY_GROUP){//选择分组
                            initPopWindow(view);
                        }
                    }
                }
            }
        });

        // One groups adapter is kept for the activity and reattached to the RecyclerView of each
        // newly built popup.
        groupAdapter = new PopGroupsAdapter();
        groupAdapter.setAnimationEnable(true);
        groupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                List<GroupInfo> tempList = groupAdapter.getData();
                GroupInfo info = tempList.get(position);
                int groupId = info.getId();
                // A refetch happens only when the choice changes, but the header text is updated
                // first so the rebuilt list shows the new group name. The popup closes in every
                // case.
                if (mGroupId != groupId){
                    mGroupId = groupId;
                    myGroupsLink.setRightText(info.getTag_name());
                    mViewModel.requestMyFriends(mGroupId);
                }
                popWindow.dismiss();
            }
        });
        // groupList stays empty until the groups observer first runs, so a popup opened before
        // then shows this empty view.
        View view = LayoutInflater.from(this).inflate(R.layout.empty_view,null);
        groupAdapter.setEmptyView(view);
    }


    private void initViewModel(){
        // The header node is created before the observers because buildListviewData puts it in
        // every rebuilt list. Its right text starts with the same label as the id -1 entry and
        // later shows the chosen group.
        myGroupsLink = new FriendLink("我的分组",R.drawable.friend_tag, FriendLink.LinkType.TYPE_MY_GROUP);
        myGroupsLink.setRightText("全部人员");
        Intent intent = getIntent();
        // Read once and captured by the observer, so the same preselection is applied again to
        // every refetched list. Each user costs a linear indexOf scan.
        ArrayList<Integer> ids = intent.getIntegerArrayListExtra("groupUser");
        mViewModel = new ViewModelProvider(this,new ViewModelProvider.NewInstanceFactory()).get(MyFriendsViewModel.class);
        mViewModel.getFriendsData().observe(this, new Observer<List<UserInfoItem>>() {
            @Override
            public void onChanged(List<UserInfoItem> list) {
                if (list == null) return;
                if (ids != null){ //原来就有人员的，做出勾选
                    for (UserInfoItem item : list) {
                        if (ids.indexOf(item.getUser_id()) >= 0){
                            item.setChecked(true);
                        }
                    }
                }
                List<BaseNode> nodes = mViewModel.buildListviewData(list,myGroupsLink);
                // Replaces the adapter's whole data set with the new header-plus-users nodes.
                mAdapter.setNewInstance(nodes);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Requests are issued only after the observer is registered.
        mViewModel.requestMyFriends(mGroupId);
        mViewModel.getGroupsLiveData().observe(this, new Observer<List<GroupInfo>>() {
            @Override
            public void onChanged(List<GroupInfo> list) {
                // Rebuilt from scratch each time: two fixed entries with ids -1 and 0 always come
                // first, then any groups from the server. The popup adapter shares this same list,
                // so the next open shows the update.
                groupList.clear();
                groupList.add(new GroupInfo(-1,"全部人员",0));
                groupList.add(new GroupInfo(0,"未分组人员",0));
                if (list != null && !list.isEmpty()){
                    groupList.addAll(list);
                }
            }
        });
        mViewModel.requestMyGroups();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.cb_checkbox:
                // The click listener runs after the CheckBox has toggled itself, so isChecked is
                // already the new state that is pushed to every row.
                boolean b = cbCheckAll.isChecked();
                mAdapter.setAllChecked(b);
                break;
            case R.id.tv_sure:
                // This intent is never started. setResult returns it to the caller, who reads the
                // "friends" parcelable list from its extras.
                Intent intent = new Intent(this,EditGroupActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<UserInfoItem> friends = mAdapter.getCheckedUsers();
                bundle.putParcelableArrayList("friends",friends);
                intent.putExtras(bundle);
                setResult(ACTIVITY_SELECT_USER_RESULT,intent);
                finish();
                break;
        }
    }


    /**
     * 显示所有分组的弹框
     */
    private void initPopWindow(View view){
        View popView = LayoutInflater.from(this).inflate(R.layout.item_popup_group,null,false);
        // Caps visible rows at six, so with 2 fixed plus 5 server groups count is 6 and height is
        // 60 + 6 × 118 = 768 pixels. With only the two fixed entries it is 60 + 2 × 118 = 296.
        int count = Math.min(6,groupList.size());
        int height = 60 + count * 118;
        // A new focusable popup is built on every open, replacing the previous reference held in
        // popWindow.
        popWindow = new PopupWindow(popView, 400,height,true);
        RecyclerView recyclerView = popView.findViewById(R.id.rv_groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(groupAdapter);
        groupAdapter.setNewInstance(groupList);
        groupAdapter.notifyDataSetChanged();
        popWindow.setAnimationStyle(R.anim.anim_pop);
        //自定义view添加触摸事件
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false consumes nothing, so touches reach the popup's own views.
                return false;
            }
        });
        // Colour 0 is fully transparent ARGB, so the popup's layout provides all visible
        // background.
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Shifts the popup 180 pixels left of the anchor's left edge, directly below it.
        popWindow.showAsDropDown(view, -180, 0);
    }
}
