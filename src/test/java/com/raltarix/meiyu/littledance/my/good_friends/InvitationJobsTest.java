/*
 * Covers both ends of a friend invitation. User 2001 accepts a pending invitation on the
 * new-friends screen, then finds the sender listed under its index letter in a freshly built
 * contact list. User 1005 opens InviteFriendActivity with a userKey and sends a message. The test
 * checks the stored invitation and the confirming toast.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class InvitationJobsTest extends AppTestBase {
    @Test
    public void agreeToAnInvitationAndSeeTheFriendInContacts() throws Exception {
        signIn(2001);
        MyFriendsActivity contacts = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        // The pending-invitation count shows as 1 once the contact list has loaded. 陈小月 is not yet
        // a contact.
        waitFor(() -> shownTexts(contacts).contains("1"));
        assertTrue(shownTexts(contacts).contains("林小雨"));
        assertTrue(!shownTexts(contacts).contains("陈小月"));

        click(contacts, "新的朋友");
        // 新的朋友 is started with a plain startActivity, so it is read from the application shadow.
        Intent toNew = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NewFriendsActivity newFriends = Robolectric.buildActivity(NewFriendsActivity.class, toNew).setup().get();
        waitFor(() -> shownTexts(newFriends).contains("陈小月"));
        click(newFriends, "同意");
        waitFor(() -> shownTexts(newFriends).contains("已添加"));

        // A new contact list is built so that it loads afresh after the acceptance.
        MyFriendsActivity again = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        waitFor(() -> shownTexts(again).contains("陈小月"));
        List<String> shown = shownTexts(again);
        // The index heading C must come before 陈小月 in shown order.
        assertTrue(shown.indexOf("C") < shown.indexOf("陈小月"));
    }

    @Test
    public void inviteAUserByTheirKey() throws Exception {
        signIn(1005);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class)
                .putExtra("userKey", "u2002k");
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();
        waitFor(() -> shownTexts(invite).contains("陈老师"));
        assertTrue(shownTexts(invite).contains("用户类型：老师"));
        ((EditText) invite.findViewById(R.id.et_reason)).setText("我是赵小舟");
        click(invite, "发送邀请");
        // The toast shows that the request has returned. The new invitation is the second row,
        // index 1, after the seeded one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Map<String, Object> sent = mServer.table("invitations").get(1);
        assertEquals("我是赵小舟", sent.get("message"));
        // The key must resolve to user 2002 in the stored row.
        assertEquals(2002, sent.get("to_user_id"));
        assertEquals("好友邀请已发送，请等待对方确认", ShadowToast.getTextOfLatestToast());
    }
}
