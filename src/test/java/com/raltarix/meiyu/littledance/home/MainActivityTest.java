/*
 * Checks the main screen for three roles: teacher 2001, student 1005 and supervisor 3001 each get
 * their own homework tab label and page class. pagesOf taps every tab and collects the fragment
 * class shown under it. The teacher's bubble must show the number of uncommented submissions
 * addressed to 2001, while the supervisor's stays invisible. The second test checks the status bar
 * color and light-icon flag per tab. It also checks that two back presses, the first showing a
 * toast, finish both the main screen and another open activity.
 */
package com.raltarix.meiyu.littledance.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.found.FoundFragment;
import com.raltarix.meiyu.littledance.found.ReadArticleActivity;
import com.raltarix.meiyu.littledance.homework.student.StudentMainFragment;
import com.raltarix.meiyu.littledance.homework.teacher.SuperVisorFragment;
import com.raltarix.meiyu.littledance.homework.teacher.TeacherMainFragment;
import com.raltarix.meiyu.littledance.my.MyselfActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * The order matches the pager positions 0 to 3; pagesOf asserts that tab i shows page i.
     */
    private static final int[] TABS = {R.id.rb_exercise, R.id.rb_homework, R.id.rb_found, R.id.rb_myself};

    /** Taps each tab and returns the page class shown under it. */
    private static List<Class<?>> pagesOf(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        Class<?>[] pages = new Class<?>[TABS.length];
        // Visits tabs from last to first; idling the main looper after each click runs the posted
        // page change before the checks.
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(((RadioButton) main.findViewById(TABS[i])).isChecked());
            // instantiateItem is asked for position i and the result must already be added, so it
            // is the page on screen rather than a new, detached fragment.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(page.isAdded());
            pages[i] = page.getClass();
        }
        return Arrays.asList(pages);
    }

    @Test
    public void eachRoleGetsItsTabsAndBadge() {
        signIn(2001);
        MainActivity teacher = start(MainActivity.class, new Intent());
        assertEquals("评作业", ((TextView) teacher.findViewById(R.id.rb_homework)).getText().toString());
        assertEquals(Arrays.asList(HomeActivity.class, TeacherMainFragment.class, FoundFragment.class, MyselfActivity.class),
                pagesOf(teacher));
        // The expected badge comes from the same table: submissions whose teacher_id is 2001 and
        // whose is_commented is 0.
        long waiting = mServer.table("zy_submits").stream()
                .filter(s -> ((Number) s.get("teacher_id")).intValue() == 2001 && ((Number) s.get("is_commented")).intValue() == 0)
                .count();
        TextView bubble = teacher.findViewById(R.id.tvBubble);
        waitFor(() -> String.valueOf(waiting).equals(bubble.getText().toString()));
        // A count of 0 still sets the text to "0", but the bubble must then be invisible.
        assertEquals(waiting > 0 ? View.VISIBLE : View.INVISIBLE, bubble.getVisibility());

        signIn(1005);
        MainActivity student = start(MainActivity.class, new Intent());
        assertEquals("交作业", ((TextView) student.findViewById(R.id.rb_homework)).getText().toString());
        assertEquals(StudentMainFragment.class, pagesOf(student).get(1));

        signIn(3001);
        MainActivity supervisor = start(MainActivity.class, new Intent());
        assertEquals("教务", ((TextView) supervisor.findViewById(R.id.rb_homework)).getText().toString());
        assertEquals(SuperVisorFragment.class, pagesOf(supervisor).get(1));
        assertEquals(View.INVISIBLE, supervisor.findViewById(R.id.tvBubble).getVisibility());
    }

    @Test
    public void statusBarFollowsTheTabAndSecondBackClosesEveryScreen() {
        signIn(1005);
        MainActivity main = start(MainActivity.class, new Intent());
        // The exercise tab starts with a white status bar; the myself tab makes it transparent,
        // and the found tab turns it white again with the light-status-bar flag set.
        assertEquals(Color.WHITE, main.getWindow().getStatusBarColor());
        main.findViewById(R.id.rb_myself).performClick();
        assertEquals(Color.TRANSPARENT, main.getWindow().getStatusBarColor());
        main.findViewById(R.id.rb_found).performClick();
        assertEquals(Color.WHITE, main.getWindow().getStatusBarColor());
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // A second screen is opened so the test can check that the final back press also finishes
        // it.
        ReadArticleActivity article = start(ReadArticleActivity.class, new Intent().putExtra("articleId", 1));
        main.onBackPressed();
        // The first back press only warns; the main screen must still be running until the second
        // one.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(article.isFinishing());
    }
}
