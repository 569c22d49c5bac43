/*
 * Exercises the friend screens as user 2001 against mServer's tables. It renames and deletes
 * contacts through EditFriendActivity, rejects an invitation in AuditFriendActivity, and adds a
 * friend to a second group via SelectGroupActivity. It also filters SelectFriendsActivity by group
 * and checks that the screens stay empty when the access token is replaced. Each screen started
 * for a result is built from the recorded intent, and its result is handed back with receiveResult
 * so the caller refreshes as in the real flow. Assertions read both the shown texts and the stored
 * rows.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest extends AppTestBase {
    @Before
    public void setUp() {
        signIn(2001);
    }

    /**
     * Finds the friends row owned by 2001 for the given friend and returns its remark_name. It
     * returns null when no row matches, which the delete check relies on. The equals calls compare
     * against boxed Integers, so ids stored as another number type would not match.
     */
    private Object remarkOf(int friend) {
        return mServer.table("friends").stream().filter(f -> f.get("user_id").equals(2001)
                && f.get("friend_user_id").equals(friend)).map(f -> f.get("remark_name")).findFirst().orElse(null);
    }

    @Test
    public void renameAndDeleteFriends() throws Exception {
        MyFriendsActivity contacts = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        waitFor(() -> shownTexts(contacts).contains("林小雨"));
        click(contacts, "林小雨");
        // Tapping a contact starts EditFriendActivity for a result. The editor is built from that
        // exact intent so it receives the same extras.
        ShadowActivity.IntentForResult toEdit = shadowOf(contacts).getNextStartedActivityForResult();
        EditFriendActivity edit = Robolectric.buildActivity(EditFriendActivity.class, toEdit.intent).setup().get();
        waitFor(() -> shownTexts(edit).contains("芭蕾一班家长"));
        assertTrue(shownTexts(edit).contains("用户身份：学生"));
        ((EditText) edit.findViewById(R.id.tv_memo)).setText("小雨");
        click(edit, "保存");
        waitFor(edit::isFinishing);
        // Once the editor has finished, the stored row must already hold the new remark.
        assertEquals("小雨", remarkOf(1001));
        // Handing the editor's result back lets the contact list show the new remark without being
        // rebuilt.
        shadowOf(contacts).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(shownTexts(contacts).contains("小雨"));

        click(contacts, "陈晨");
        toEdit = shadowOf(contacts).getNextStartedActivityForResult();
        EditFriendActivity delete = Robolectric.buildActivity(EditFriendActivity.class, toEdit.intent).setup().get();
        waitFor(() -> shownTexts(delete).contains("用户身份：老师"));
        click(delete, "删除好友");
        // The confirmation is a dialog, so the button is searched for in the dialog's decor view,
        // not in the activity.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(delete::isFinishing);
        // null here means the friends row for 2002 no longer exists.
        assertEquals(null, remarkOf(2002));
        shadowOf(contacts).receiveResult(toEdit.intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        // The contact disappears only after the result is delivered and the list reloads, hence
        // the wait.
        waitFor(() -> !shownTexts(contacts).contains("陈晨"));
    }

    @Test
    public void rejectAnInvitation() throws Exception {
        NewFriendsActivity newFriends = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        waitFor(() -> shownTexts(newFriends).contains("陈小月"));
        click(newFriends, "陈小月");
        ShadowActivity.IntentForResult toAudit = shadowOf(newFriends).getNextStartedActivityForResult();
        AuditFriendActivity audit = Robolectric.buildActivity(AuditFriendActivity.class, toAudit.intent).setup().get();
        waitFor(() -> shownTexts(audit).contains("用户身份：学生"));
        // The reason field must be prefilled with the invitation's message.
        assertEquals("张老师您好，我是民族舞二班的陈小月", ((EditText) audit.findViewById(R.id.et_reason)).getText().toString());
        click(audit, "拒绝");
        waitFor(audit::isFinishing);
        // Rejecting stores status 2 on the first invitations row.
        assertEquals(2, mServer.table("invitations").get(0).get("status"));
        shadowOf(newFriends).receiveResult(toAudit.intent, shadowOf(audit).getResultCode(), shadowOf(audit).getResultIntent());
        assertTrue(shownTexts(newFriends).contains("已拒绝"));
    }

    @Test
    public void putAFriendInAnotherGroup() throws Exception {
        // Opens the editor directly with friendId as a String extra, skipping the contact list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditFriendActivity.class).putExtra("friendId", "1005");
        EditFriendActivity edit = Robolectric.buildActivity(EditFriendActivity.class, intent).setup().get();
        waitFor(() -> shownTexts(edit).contains("芭蕾一班家长"));
        click(edit, "芭蕾一班家长");
        ShadowActivity.IntentForResult toGroups = shadowOf(edit).getNextStartedActivityForResult();
        SelectGroupActivity groups = Robolectric.buildActivity(SelectGroupActivity.class, toGroups.intent).setup().get();
        waitFor(() -> shownTexts(groups).contains("同事"));
        click(groups, "同事");
        click(groups, "确定");
        shadowOf(edit).receiveResult(toGroups.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        // Group names are joined with a comma and no space.
        assertTrue(shownTexts(edit).contains("芭蕾一班家长,同事"));
        click(edit, "保存");
        waitFor(edit::isFinishing);
        // The comparison uses toString, so tags_id must print as [1, 2]: the friend's original
        // group and the one just added.
        assertEquals("[1, 2]", mServer.table("friends").stream().filter(f -> f.get("user_id").equals(2001)
                && f.get("friend_user_id").equals(1005)).findFirst().get().get("tags_id").toString());
    }

    @Test
    public void anExpiredSignInLeavesTheScreensEmpty() throws Exception {
        // Overwrites key_access_token before any screen is built, so all four screens load under a
        // token that the expected empty results show the server rejects.
        SPUtils.getInstance().put("key_access_token", "expired");
        Bundle group = new Bundle();
        group.putInt("groupId", 1);
        group.putString("groupName", "芭蕾一班家长");
        Bundle invitation = new Bundle();
        invitation.putInt("invitationId", 1);
        MyFriendsActivity contacts = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        SelectFriendsActivity select = Robolectric.buildActivity(SelectFriendsActivity.class).setup().get();
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditGroupActivity.class).putExtras(group)).setup().get();
        AuditFriendActivity audit = Robolectric.buildActivity(AuditFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuditFriendActivity.class).putExtras(invitation)).setup().get();
        // Waits until one answer to /app/friendAdd/show has been recorded before checking the
        // screens.
        waitForAnswers("/app/friendAdd/show", 1);
        assertFalse(shownTexts(contacts).contains("林小雨") || shownTexts(select).contains("林小雨"));
        // The group editor still shows its own title, even though nothing was loaded into it.
        assertTrue(shownTexts(edit).contains("编辑分组"));
        assertFalse(shownTexts(audit).contains("拒绝"));
    }

    @Test
    public void pickFriendsOfOneGroup() throws Exception {
        SelectFriendsActivity select = Robolectric.buildActivity(SelectFriendsActivity.class).setup().get();
        waitFor(() -> shownTexts(select).contains("林小雨"));
        click(select, "全部人员");
        // The group filter is a PopupWindow, read from the application shadow rather than from the
        // activity.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(shownTexts(popup).containsAll(java.util.Arrays.asList("全部人员", "未分组人员", "芭蕾一班家长", "同事")));
        click(popup, "同事");
        // Filtering by 同事 must drop 林小雨 and show that group's members.
        waitFor(() -> !shownTexts(select).contains("林小雨"));
        assertTrue(shownTexts(select).containsAll(java.util.Arrays.asList("同事", "陈晨", "李主任")));
    }
}
