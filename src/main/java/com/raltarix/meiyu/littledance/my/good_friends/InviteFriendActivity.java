/*
 * Shows another user's profile and lets the current user send them a friend invitation with a
 * reason and a set of chosen groups. initViewModel registers two observers on GoodFriendsViewModel
 * and then asks it for the other user's info, using a key taken from the launching intent. The
 * profile observer stores the result in friendInfo, and inviteClick sends nothing until that is
 * set. Groups are chosen in SelectGroupActivity, whose reply replaces groupIds and the group
 * label. The invite-result observer picks its toast text from the cached self info and the
 * friend's type.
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

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;

import java.util.ArrayList;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_User;
    private TextView tv_username;
    private TextView tv_group;
    private GoodFriendsViewModel mViewModel;
    /**
     * Current group selection. It starts empty, is handed to SelectGroupActivity as "groups", is
     * replaced wholesale by the picker's reply, and is sent with the invite.
     */
    private ArrayList<Integer> groupIds = new ArrayList<>();
    /**
     * Stays null until the profile observer receives a non-null profile. inviteClick returns early
     * while it is null.
     */
    private MySelfInfo friendInfo;

    /**
     * Request code that onActivityResult matches to recognise the group picker's reply.
     */
    static public final int ACTIVITY_SELECT_GROUP_REQ = 0x1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_invite_friend);
        // initView runs first so the view fields are already set when the profile observer calls
        // updateFriendInfo.
        initView();
        initViewModel();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.friend_add_friend);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_User = findViewById(R.id.iv_user);
        tv_username = findViewById(R.id.tv_username);
        tv_group = findViewById(R.id.tv_group);
        tv_group.setOnClickListener(this);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(GoodFriendsViewModel.class);
        mViewModel.getFriendData().observe(this, new Observer<MySelfInfo>() {
            @Override
            public void onChanged(MySelfInfo friendInfo) {
                // A null profile shows the invalid-code tip and closes the screen instead of
                // showing an empty profile.
                if (friendInfo == null) {
                    Tips.show(getResources().getString(R.string.qrcode_invalid));
                    finish();
                    return;
                }
                InviteFriendActivity.this.friendInfo = friendInfo;
                updateFriendInfo(InviteFriendActivity.this.friendInfo);
            }
        });

        mViewModel.getInviteResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                if (result.isSuccess()) {
                    // The current user's profile is cached as JSON under "key_myself_info". A
                    // missing value, an empty value or a failed parse all leave isTeacher false.
                    String str = SPUtils.getInstance().getString("key_myself_info");
                    boolean isTeacher = false;
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            Gson gson = new Gson();
                            MySelfInfo mySelfInfo = gson.fromJson(str, MySelfInfo.class);
                            isTeacher = mySelfInfo.isSuperVisor();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A student friend always gets the student message. Otherwise a supervisor
                    // sees the teacher message and anyone else sees the teacher-send message. For
                    // example, a non-supervisor inviting a teacher gets
                    // friend_invite_teacher_send_ok.
                    if (isTeacher) {
                        Tips.show(getResources().getString(friendInfo.isStudent() ? R.string.friend_invite_student_ok : R.string.friend_invite_teacher_ok));
                    } else {
                        Tips.show(getResources().getString(friendInfo.isStudent() ? R.string.friend_invite_student_ok : R.string.friend_invite_teacher_send_ok));
                    }
                } else {
                    // On failure, the result's data is cast to String and shown as the tip text.
                    Tips.show((String) result.getData());
                }
            }
        });

        Intent intent = getIntent();
        String useKey = "";
        // When the intent carries a data URI, the key is read from its "userKey" query parameter.
        // Otherwise it comes from a string extra with the same name.
        if (intent.getData() != null) {
            useKey = intent.getData().getQueryParameter("userKey");
        } else {
            useKey = intent.getStringExtra("userKey");
        }
        mViewModel.requestOtherInfo(useKey);
    }

    private void updateFriendInfo(MySelfInfo info) {
        String avatar = info.getAvatar();
        // An empty avatar URL skips loading, so the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(avatar)) {
            GlideUtils.getInstance().loadRoundImage(this, avatar, iv_User);
        }
        // A null nickname is shown as empty text.
        tv_username.setText(info.getNickname() == null ? "" : info.getNickname());

        // Any user who is not a student gets the teacher label.
        String utypeStr = getResources().getString(info.isStudent() ? R.string.utype_student : R.string.utype_teacher);
        TextView textView = findViewById(R.id.tv_identity);

        textView.setText("用户类型：" + utypeStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_group:
                Intent intent = new Intent();
                intent.putExtra("groups", groupIds);
                intent.setClass(InviteFriendActivity.this, SelectGroupActivity.class);
                startActivityForResult(intent, ACTIVITY_SELECT_GROUP_REQ);
                break;
        }
    }

    /**
     * Sends the invite with the latest groupIds and the reason text as typed. The third argument
     * is always passed as an empty string.
     */
    public void inviteClick(View v) {
        if (friendInfo == null) {
            return;
        }
        EditText editText = findViewById(R.id.et_reason);
        String reason = editText.getText().toString();
        mViewModel.inviteFriend(friendInfo.getId(),
                groupIds,
                "",
                reason);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a reply carrying this request code and result code 4097 is used. Any other result
        // leaves the current selection and label unchanged.
        if (requestCode == ACTIVITY_SELECT_GROUP_REQ && resultCode == 4097) {
            if (data == null) {
                return;
            }
            groupIds = data.getIntegerArrayListExtra("group_ids");
            String str = data.getStringExtra("group_names");
            tv_group.setText(str);
        }
    }

}
