/*
 * Shows one friend invitation and lets the user accept or reject it. onCreate builds the views
 * first and then wires the view model, which loads the invitation whose id arrives as the
 * "invitationId" extra. When the invitation arrives, updateFriendInfo fills the screen. A pending
 * invitation gets both buttons; any other status turns the screen read-only with a single back
 * button. Choosing groups goes through SelectGroupActivity, and the returned ids are kept in
 * groupIds. agreeClick and rejectClick send the decision, and the audit result observer reports
 * back to the caller and closes the screen.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.Invitation;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;

import java.util.ArrayList;

public class AuditFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0x1000 is 4096; it is the result code set only after a successful audit, with "invitationId"
     * and "result" extras attached.
     */
    public static final int ACTIVITY_RESULT_CODE = 0x1000;
    /**
     * 0x1010 is 4112; onActivityResult only accepts group picks that carry this request code.
     */
    public static final int ACTIVITY_SELECT_GROUP_REQ = 0x1010;
    private Invitation invitationInfo;
    private ImageView iv_User;
    private TextView tv_username, tv_desc, tv_group;
    private EditText et_reason, tv_memo;
    private Button btnReject, btnAgree;
    /**
     * Starts empty, is sent as the picker's preselection and with each audit, and is replaced
     * wholesale by the list the picker returns.
     */
    private ArrayList<Integer> groupIds = new ArrayList<>();
    private GoodFriendsViewModel mViewModel;
    /**
     * Set just before each audit request so the result observer can report 1 for agree or 2 for
     * reject.
     */
    private boolean clickAgreeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_audit_friend);
        initView();
        initViewModel();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.friend_audit_title);
        findViewById(R.id.iv_back).setOnClickListener(this);

        et_reason = findViewById(R.id.et_reason);
        // Removing the key listener makes the reason box display-only; it just shows the
        // invitation message.
        et_reason.setKeyListener(null);
        tv_memo = findViewById(R.id.tv_memo);
        iv_User = findViewById(R.id.iv_User);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        btnReject = findViewById(R.id.reject_btn);
        btnAgree = findViewById(R.id.agree_btn);
        // Both buttons stay hidden until an invitation arrives, so neither click handler can run
        // while invitationInfo is still unset.
        btnAgree.setVisibility(View.GONE);
        btnReject.setVisibility(View.GONE);

        tv_group = findViewById(R.id.tv_group);
        tv_group.setOnClickListener(this);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(GoodFriendsViewModel.class);
        mViewModel.getInvitationData().observe(this, new Observer<Invitation>() {
            @Override
            public void onChanged(Invitation invitation) {
                // Null updates are ignored, so the last loaded invitation stays on screen.
                if (invitation == null) return;
                invitationInfo = invitation;
                updateFriendInfo();
            }
        });
        mViewModel.getAuditResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                // On success the caller gets the invitation id and the choice. On failure the data
                // is cast to String and shown as the error text. finish() runs in both cases, so a
                // failed audit closes the screen without setting a result.
                if (result.isSuccess()) {
                    String ok = getResources().getString(R.string.friend_audit_ok);
                    Tips.show(ok);

                    // Reuses the launching intent, so its original extras go back to the caller
                    // along with the new ones.
                    Intent intent = getIntent();
                    intent.putExtra("invitationId", invitationInfo.getId());
                    intent.putExtra("result", clickAgreeBtn ? 1 : 2);
                    setResult(ACTIVITY_RESULT_CODE, intent);

                } else {
                    String msg = (String) result.getData();
                    Tips.show(msg);
                }
                finish();
            }
        });
        // With no extras no request is made, and the buttons stay hidden.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;
        // getInt yields 0 if the key is absent, and that 0 is still sent as the id to request.
        int invitationId = bundle.getInt("invitationId");
        mViewModel.requestInvitationInfo(invitationId);
    }

    private void updateFriendInfo() {
        String avatar = invitationInfo.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            GlideUtils.getInstance().loadRoundAvatar(this, avatar, iv_User);
        }
        String nickname = invitationInfo.getNickname();
        if (nickname == null)
            nickname = "";
        tv_username.setText(nickname);

        String app_user_type = invitationInfo.getApp_user_type();
        if (app_user_type != null) {
            // Any type other than exactly "teacher" is shown as student; a null type leaves the
            // line blank.
            app_user_type = app_user_type.equals("teacher") ? "老师" : "学生";
            tv_desc.setText("用户身份：" + app_user_type);
        } else {
            tv_desc.setText("");
        }
        String reason = invitationInfo.getMessage();
        et_reason.setText(reason);

        int status = invitationInfo.getStatus();
        // Status 0 is the only case with both actions. Otherwise the memo is locked, the group
        // picker is disabled, and the reject button becomes a "返回" back button whose text colour
        // 0xd9000000 is black at alpha 217/255, about 85%.
        if (status == 0) {
            btnAgree.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else {
            tv_memo.setKeyListener(null);
            btnAgree.setVisibility(View.GONE);
            btnReject.setText("返回");
            btnReject.setTextColor(0xd9000000);
            btnReject.setVisibility(View.VISIBLE);
            tv_group.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_group) {
            Intent intent = new Intent();
            intent.putExtra("groups", groupIds);
            intent.setClass(this, SelectGroupActivity.class);
            startActivityForResult(intent, ACTIVITY_SELECT_GROUP_REQ);
        }
    }

    /**
     * Reached only through the passed View, since it is not registered as a listener here. It
     * sends the memo text and the current groupIds as an acceptance.
     */
    public void agreeClick(View v) {
        clickAgreeBtn = true;
        EditText tvMemo = findViewById(R.id.tv_memo);
        String note = tvMemo.getText().toString();
        mViewModel.sendAudition(invitationInfo.getId(), true, note, groupIds);
    }

    /**
     * For a pending invitation this sends a rejection with the memo. For any other status the
     * button reads "返回" and simply closes the screen.
     */
    public void rejectClick(View v) {
        int status = invitationInfo.getStatus();
        if (status == 0) {
            clickAgreeBtn = false;
            String note = tv_memo.getText().toString();
            mViewModel.sendAudition(invitationInfo.getId(), false, note, groupIds);
        } else
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4097: result code returned by SelectGroupActivity
        if (requestCode == ACTIVITY_SELECT_GROUP_REQ
                && resultCode == 4097) {
            if (data == null)
                return;
            // The picker's ids replace groupIds, and its ready-made names string becomes the label
            // as is.
            groupIds = data.getIntegerArrayListExtra("group_ids");
            String groupNames = data.getStringExtra("group_names");
            tv_group.setText(groupNames);
        }
    }
}
