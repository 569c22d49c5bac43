/*
 * Shows a friend's details and lets the user rename them, change their groups or delete them. The
 * friend id comes in as the "friendId" string extra. When the detail arrives, the screen is filled
 * and the full group list is requested; showGroups then maps the friend's tag ids to group names.
 * Group picks are written into friendInfo in memory and only sent when saveClick runs. A
 * successful save or delete both go through onEditFriendOk, which returns result code 0x1000 and
 * closes the screen.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.FriendInfo;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.HintDialog;

import java.util.ArrayList;
import java.util.List;

public class EditFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same request code value, 0x1010, as AuditFriendActivity uses for the group picker.
     */
    public static final int ACTIVITY_SELECT_GROUP_REQ = 0x1010;
    /**
     * 0x1000, or 4096, is returned for both a save and a delete; the "friend_name" extra tells
     * them apart.
     */
    public static final int ACTIVITY_EDIT_FRIEND_RESULT = 0x1000;
    private FriendInfo friendInfo;
    /**
     * Cleared on every group-list update and used only to turn the friend's tag ids into names.
     */
    private List<GroupInfo> allGroups = new ArrayList<>();
    private EditText tv_memo;
    private TextView tv_group;

    private MyFriendsViewModel mViewModel;
    /**
     * Kept as the original string extra and used for the detail request and deletion, whereas the
     * result reports friendInfo's int user id.
     */
    private String friendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_edit_friend);
        initView();
        initViewModel();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("好友详情");
        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_memo = findViewById(R.id.tv_memo);
        tv_group = findViewById(R.id.tv_group);
        tv_group.setOnClickListener(this);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(MyFriendsViewModel.class);
        mViewModel.getFriendDetail().observe(this, new Observer<FriendInfo>() {
            @Override
            public void onChanged(FriendInfo friendInfo) {
                if (friendInfo != null) {
                    EditFriendActivity.this.friendInfo = friendInfo;
                    updateUI();
                    // Groups are requested only after the detail arrives, so showGroups always has
                    // friendInfo's tags to match against.
                    mViewModel.requestMyGroups();
                }
            }
        });
        mViewModel.getGroupsLiveData().observe(this, new Observer<List<GroupInfo>>() {
            @Override
            public void onChanged(List<GroupInfo> groupInfos) {
                // Cleared before the empty check, so a null or empty list empties allGroups but
                // leaves the group label showing its old text.
                allGroups.clear();
                if (groupInfos == null || groupInfos.isEmpty())
                    return;
                allGroups.addAll(groupInfos);
                showGroups();
            }
        });
        mViewModel.getEditFriendResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                if (result.isSuccess()) {
                    String msg = getResources().getString(R.string.friend_edit_ok);
                    Tips.show(msg);

                    // The memo is read again from the box at success time and returned to the
                    // caller as the new name.
                    String memo = tv_memo.getText().toString().trim();
                    onEditFriendOk(memo);
                } else {
                    String msg = (String) result.getData();
                    Tips.show(msg);
                }
            }
        });
        mViewModel.getDelFriendResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                if (result.isSuccess()) {
                    String msg = getResources().getString(R.string.friend_delete_ok);
                    Tips.show(msg);

                    // This fixed marker in "friend_name" tells the caller the friend was deleted
                    // rather than renamed, so the caller has to match this exact string.
                    String friend_name = "$-delete--friend-$";
                    onEditFriendOk(friend_name);
                } else {
                    String msg = (String) result.getData();
                    Tips.show(msg);
                }
            }
        });
        friendId = getIntent().getStringExtra("friendId");
        if (!TextUtils.isEmpty(friendId))
            mViewModel.requestFriend(friendId);
    }

    private void onEditFriendOk(String friend_name) {
        Intent intent = getIntent();
        // Put as an int extra, unlike the incoming "friendId", which was read as a string.
        intent.putExtra("friendId", friendInfo.getUser_id());
        intent.putExtra("friend_name", friend_name);
        setResult(ACTIVITY_EDIT_FRIEND_RESULT, intent);
        finish();
    }

    private void updateUI() {
        if (friendInfo == null)
            return;
        GlideUtils.getInstance().loadRoundImage(this, friendInfo.getAvatar(), (ImageView) findViewById(R.id.iv_user));
        ((TextView) findViewById(R.id.tv_username)).setText(friendInfo.getNickname());
        // Any type other than "teacher" is shown as student.
        if (friendInfo.getApp_user_type().equals("teacher"))
            ((TextView) findViewById(R.id.tv_identity)).setText("用户身份：老师");
        else
            ((TextView) findViewById(R.id.tv_identity)).setText("用户身份：学生");
        // The memo box starts with the nickname, so saving without edits stores the nickname as
        // the memo.
        tv_memo.setText(friendInfo.getNickname());
    }

    /**
     * Builds a comma-joined label in allGroups order. For example, tags [3,7] against groups with
     * ids 1, 3 and 7 named A, B and C give ",B,C", which becomes "B,C".
     */
    private void showGroups() {
        ArrayList<Integer> tags = friendInfo.getTags_id();
        String gpNames = "";
        for (GroupInfo info : allGroups) {
            int index = tags.indexOf(info.getId());
            if (index < 0)
                continue;
            gpNames += "," + info.getTag_name();
        }
        // Only a leading comma can occur, since each name is prefixed with one.
        if (gpNames.startsWith(","))
            gpNames = gpNames.substring(1);
        tv_group.setText(gpNames);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_group && friendInfo != null) {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("groups", friendInfo.getTags_id());
            intent.setClass(this, SelectGroupActivity.class);
            startActivityForResult(intent, ACTIVITY_SELECT_GROUP_REQ);
        }
    }

    public void saveClick(View v) {
        String memo = tv_memo.getText().toString().trim();
        // An empty or blank memo is rejected with a hint before anything is sent.
        if (TextUtils.isEmpty(memo)) {
            String msg = getResources().getString(R.string.friend_name_hint);
            Tips.show(msg);
            return;
        }
        if (friendInfo == null)
            return;
        // These tags already include any picks from onActivityResult, because those overwrite
        // friendInfo's tag list.
        ArrayList<Integer> tags = friendInfo.getTags_id();
        int user_id = friendInfo.getUser_id();
        mViewModel.saveFriendInfo(user_id, memo, tags);
    }

    public void deleteClick(View v) {
        if (friendInfo == null)
            return;
        HintDialog dialog = new HintDialog(this);
        dialog.setText("删除提醒",
                getResources().getString(R.string.friend_delete_hint),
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
                // Deletes by the id taken from the intent, not by friendInfo's user id.
                mViewModel.deleteFriend(friendId);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4097: result code returned by SelectGroupActivity
        if (requestCode == ACTIVITY_SELECT_GROUP_REQ
                && resultCode == 4097) {
            if (data == null)
                return;
            ArrayList<Integer> groupIds = data.getIntegerArrayListExtra("group_ids");
            // The picked ids overwrite friendInfo's tags only in memory; the server sees them only
            // on the next saveClick.
            friendInfo.setTags_id(groupIds);
            showGroups();
        }
    }
}
