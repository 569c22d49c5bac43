/*
 * Tests the Me tab of MainActivity for several accounts. Account 1001 sees the student profile and
 * menu. It opens a popup of children from the name and switches to the second child, which
 * replaces the saved token and profile and starts MainActivity again. Account 2001 gets a badge of
 * 1 on the 我的班级 row. Account 3001 has a pending friend request but shows no badge on 使用帮助 once the
 * notice count has been fetched again. badgeOf finds a menu row by its title among the attached
 * rows and reads its badge.
 */
package com.raltarix.meiyu.littledance.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends AppTestBase {
    @Test
    public void meTabShowsTheStudentAndSwitchesToAChild() throws Exception {
        signIn(1001);
        // The first token is kept so the test can show that the switch replaced it.
        String parentToken = SPUtils.getInstance().getString("key_access_token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_myself).performClick();
        // The tab fills in after its data arrives, so the test waits for the student label before
        // checking the other texts.
        waitFor(() -> shownTexts(main).contains("APP认证舞蹈学员"));
        assertTrue(shownTexts(main).containsAll(java.util.Arrays.asList("林小雨", "我的练习", "我的收藏", "我的班级", "使用帮助")));

        // The Me tab is found as the MyselfActivity fragment among the fragment manager's
        // fragments.
        View me = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyselfActivity).findFirst().get().getView();
        TextView name = me.findViewById(R.id.tv_username);
        // Index 2 of getCompoundDrawables is the right-hand drawable. The test waits for it before
        // tapping the name.
        waitFor(() -> name.getCompoundDrawables()[2] != null);
        name.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView children = popup.getContentView().findViewById(R.id.father_lv);
        // The popup lists three entries, and item 1 is 林小雪.
        assertEquals(3, children.getAdapter().getCount());
        assertEquals("林小雪", children.getAdapter().getItem(1));
        // performItemClick needs a view, a position and an id, so a fresh row view is made from
        // the adapter for position 1.
        children.performItemClick(children.getAdapter().getView(1, null, children), 1, 1);

        // The switch is done once the saved profile names the chosen child.
        waitFor(() -> SPUtils.getInstance().getString("key_myself_info").contains("林小雪"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started along the way, so started intents are skipped
        // until one for MainActivity turns up.
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(next != null);
        assertTrue(!parentToken.equals(SPUtils.getInstance().getString("key_access_token")));
        // The new profile belongs to user 1002.
        assertTrue(SPUtils.getInstance().getString("key_myself_info").contains("\"id\":1002"));
    }

    /** The badge of the Me tab's menu row with this title, or null when it is hidden. */
    private static String badgeOf(MainActivity main, String row) {
        shownTexts(main);
        View me = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyselfActivity).findFirst().get().getView();
        androidx.recyclerview.widget.RecyclerView list = me.findViewById(R.id.recycler_view);
        // Only rows attached to the RecyclerView are searched, so a row that is off screen also
        // reads as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (row.equals(((TextView) item.findViewById(R.id.tv_item)).getText().toString())) {
                TextView badge = item.findViewById(R.id.tv_msgUnRead);
                // A hidden badge reads as null, the same as a row that was not found.
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
            }
        }
        return null;
    }

    /**
     * The tall screen qualifier keeps more menu rows attached, since badgeOf sees only attached
     * rows.
     */
    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void friendRequestsShowOnTheClassRowOnly() throws Exception {
        signIn(2001);
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity teacher = controller.get();
        teacher.findViewById(R.id.rb_myself).performClick();
        waitFor(() -> shownTexts(teacher).contains("我的班级"));
        // The pause and resume cycle makes the tab refresh, which brings the badge in.
        controller.pause().resume();
        waitFor(() -> "1".equals(badgeOf(teacher, "我的班级")));

        // User 1005 sends a friend request to 3001 through the API before 3001 signs in.
        call(mServer.tokenFor(1005), "/app/friendAdd", "{\"friend_user_id\":3001}");
        signIn(3001);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity manager = controller.get();
        manager.findViewById(R.id.rb_myself).performClick();
        waitFor(() -> shownTexts(manager).contains("教学素材"));
        // Answered notice-count requests are counted before the resume, so the test can wait for
        // exactly one more.
        int asked = mServer.answered("/app/notice/count");
        controller.pause().resume();
        waitForAnswers("/app/notice/count", asked + 1);
        // Even with the request pending, 使用帮助 shows no badge.
        assertEquals(null, badgeOf(manager, "使用帮助"));
    }
}
