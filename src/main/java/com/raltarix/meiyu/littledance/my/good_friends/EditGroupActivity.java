/*
 * Creates a new friend group or edits or deletes an existing one. A positive "groupId" extra
 * selects edit mode, which fills the name, shows the delete button and loads the group's members.
 * Without a positive id the screen creates a new group with id 0. Members sit in a five-column
 * UserListRecyclerView; its add item opens SelectFriendsActivity, whose returned list replaces the
 * grid. Save and delete requests both end in onEditGroupOk, which uses the action field set just
 * before the request to pick the message, then returns result code 1000.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.HintDialog;
import com.raltarix.meiyu.littledance.view.UserListRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EditGroupActivity extends BaseActivity implements View.OnClickListener, UserListRecyclerView.UlrvCallback {

    /**
     * These two codes are written in decimal (1011 and 1000), unlike the hex codes in the friend
     * screens.
     */
    public static final int ACTIVITY_SELECT_USER_REQ = 1011;
    public static final int ACTIVITY_RESULT_CODE = 1000;
    /**
     * These values, 0 for new, 1 for edit and 2 for delete, only choose which success message
     * onEditGroupOk shows.
     */
    private static int ACTION_NEW = 0;
    private static int ACTION_EDIT = 1;
    private static int ACTION_DELETE = 2;

    private EditText gpnameBox;
    private UserListRecyclerView mRecyclerView;

    /**
     * 0 means a new group and a positive value means an existing one; saveGroupClick and
     * deleteClick both branch on this.
     */
    private int groupId;
    /**
     * Defaults to 0 (new) until saveGroupClick or deleteClick sets it.
     */
    private int action;
    private MyGroupsViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_edit_group);
        initView();
        initViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        // This title is overwritten in initViewModel for each mode; it stays only when the intent
        // has no extras.
        title.setText(R.string.title_edit_group);
        findViewById(R.id.iv_back).setOnClickListener(this);
        View deleteIcon = findViewById(R.id.iv_delete);
        deleteIcon.setOnClickListener(this);

        gpnameBox = (EditText) findViewById(R.id.et_gpname);
        mRecyclerView = (UserListRecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        // The grid reports taps on its add and remove items back through onAddItemClicked and
        // onRemoveItemClicked.
        mRecyclerView.setUlrvCallback(this);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(MyGroupsViewModel.class);
        // A successful edit and a successful delete share onEditGroupOk; failures show the data
        // cast to String and keep the screen open.
        mViewModel.getEditGroupResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                if (result.isSuccess()) {
                    onEditGroupOk();
                } else {
                    String msg = (String) result.getData();
                    Tips.show(msg);
                }
            }
        });
        mViewModel.getDelGroupResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                if (result.isSuccess()) {
                    onEditGroupOk();
                } else {
                    String msg = (String) result.getData();
                    Tips.show(msg);
                }
            }
        });
        mViewModel.getFriendsLiveData().observe(this, new Observer<List<UserInfoItem>>() {
            @Override
            public void onChanged(List<UserInfoItem> userInfoItems) {
                if (userInfoItems == null) return;
                mRecyclerView.updateData(userInfoItems);
            }
        });

        Bundle extras = getIntent().getExtras();
        // Without extras groupId stays 0, so a save creates a new group, while the title keeps its
        // edit text.
        if (extras == null)
            return;
        groupId = extras.getInt("groupId");
        if (groupId > 0) {
            String gpname = extras.getString("groupName");
            gpnameBox.setText(gpname);
            View view = findViewById(R.id.btnDelete);
            view.setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.tv_title);
            title.setText(R.string.title_edit_group);
            mViewModel.requestUserOfGroup(groupId);
        } else {
            // A zero or negative id is forced to 0, so saveGroupClick sends 0 and picks the
            // new-group action.
            groupId = 0;
            View view = findViewById(R.id.btnDelete);
            view.setVisibility(View.GONE);
            TextView title = (TextView) findViewById(R.id.tv_title);
            title.setText(R.string.title_new_group);
        }
    }

    private void onEditGroupOk() {
        Intent intent = getIntent();
        // For example, after deleteClick sets action to 2, this chain shows the group_delete_ok
        // message.
        if (action == ACTION_NEW) {
            String msg = getResources().getString(R.string.group_add_ok);
            Tips.show(msg);
        } else if (action == ACTION_DELETE){
            String msg = getResources().getString(R.string.group_delete_ok);
            Tips.show(msg);
        } else {
            String msg = getResources().getString(R.string.group_edit_ok);
            Tips.show(msg);
        }
        // All three actions return the same result=1, so the caller only learns that something
        // changed.
        intent.putExtra("result", 1);
        setResult(ACTIVITY_RESULT_CODE, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_delete) {
            // The clear icon only empties the name box; nothing is sent.
            gpnameBox.setText("");
        }
    }

    public void deleteClick(View view) {
        if (groupId <= 0)
            return;
        // Set before the dialog opens, so after a cancel it stays at delete until the next save
        // resets it.
        action = ACTION_DELETE;
        HintDialog dialog = new HintDialog(this);
        dialog.setText("删除提示",
                getResources().getString(R.string.group_delete_confirm),
                getResources().getString(R.string.action_ok),
                getResources().getString(R.string.action_cancel));
        dialog.setCallback(new HintDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onDo() {
                dialog.dismiss();
                mViewModel.deleteGroup(groupId);
            }
        });
        dialog.show();
    }

    public void saveGroupClick(View view) {
        // The action is chosen before the name check, so a blank name returns with the action
        // already updated; the next save sets it again.
        action = groupId > 0 ? ACTION_EDIT : ACTION_NEW;
        String gpname = gpnameBox.getText().toString().trim();
        if (TextUtils.isEmpty(gpname)) {
            String msg = getResources().getString(R.string.group_name_hint);
            Tips.show(msg);
            return;
        }
        // Sends whatever members the grid holds at this moment, and groupId 0 for a new group.
        ArrayList<Integer> userIds = mRecyclerView.getUserIds();
        mViewModel.editGroup(groupId, gpname, userIds);
    }

    @Override
    public void onAddItemClicked(int position) {
        // The current member ids go to the picker as "groupUser".
        ArrayList<Integer> userIds = mRecyclerView.getUserIds();
        Intent intent = new Intent();
        intent.setClass(this, SelectFriendsActivity.class);
        intent.putIntegerArrayListExtra("groupUser", userIds);
        startActivityForResult(intent, ACTIVITY_SELECT_USER_REQ);
    }

    /**
     * Does nothing here; saving still reads the member ids from the grid, so whatever it holds
     * then is sent.
     */
    @Override
    public void onRemoveItemClicked(int position) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000: result code returned by SelectFriendsActivity
        if (requestCode == ACTIVITY_SELECT_USER_REQ
                && resultCode == 1000) {
            if (data == null)
                return;
            Bundle extras = data.getExtras();
            // The picker's "friends" list replaces the grid data wholesale rather than adding to
            // it.
            ArrayList<UserInfoItem> usersInfo = extras.getParcelableArrayList("friends");
            mRecyclerView.updateData(usersInfo);
        }
    }
}
