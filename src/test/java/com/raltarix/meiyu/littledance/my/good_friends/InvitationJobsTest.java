package com.raltarix.meiyu.littledance.my.good_friends;

import static com.raltarix.meiyu.littledance.my.MyServer.click;
import static com.raltarix.meiyu.littledance.my.MyServer.texts;
import static com.raltarix.meiyu.littledance.my.MyServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.MyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationJobsTest {
    private AppServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void agreeToAnInvitationAndSeeTheFriendInContacts() throws Exception {
        mServer = MyServer.startSignedIn(2001);
        MyFriendsActivity contacts = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        waitFor(() -> texts(contacts).contains("1"));
        assertTrue(texts(contacts).contains("林小雨"));
        assertTrue(!texts(contacts).contains("陈小月"));

        click(contacts, "新的朋友");
        Intent toNew = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NewFriendsActivity newFriends = Robolectric.buildActivity(NewFriendsActivity.class, toNew).setup().get();
        waitFor(() -> texts(newFriends).contains("陈小月"));
        click(newFriends, "同意");
        waitFor(() -> texts(newFriends).contains("已添加"));

        MyFriendsActivity again = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        waitFor(() -> texts(again).contains("陈小月"));
        List<String> shown = texts(again);
        assertTrue(shown.indexOf("C") < shown.indexOf("陈小月"));
    }

    @Test
    public void inviteAUserByTheirKey() throws Exception {
        mServer = MyServer.startSignedIn(1005);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class)
                .putExtra("userKey", "u2002k");
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();
        waitFor(() -> texts(invite).contains("陈老师"));
        assertTrue(texts(invite).contains("用户类型：老师"));
        ((EditText) invite.findViewById(R.id.et_reason)).setText("我是赵小舟");
        click(invite, "发送邀请");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Map<String, Object> sent = mServer.table("invitations").get(1);
        assertEquals("我是赵小舟", sent.get("message"));
        assertEquals(2002, sent.get("to_user_id"));
        assertEquals("好友邀请已发送，请等待对方确认", ShadowToast.getTextOfLatestToast());
    }
}
