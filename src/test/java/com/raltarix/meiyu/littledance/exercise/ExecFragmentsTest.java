/*
 * Each test hosts one exercise page fragment in a bare activity through ExerciseTestBase after
 * signIn, waits until both the list data and its bound row views exist, then checks the row text
 * and the intent that a tap starts. The banner is read through its inner ViewPager2 pages, whose
 * holders only exist after layout, so every lookup is retried inside waitFor.
 */
package com.raltarix.meiyu.littledance.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.R;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** 基本功、考级两页：横幅与课程列表，点课程或横幅进入课程预览 */
@RunWith(RobolectricTestRunner.class)
public class ExecFragmentsTest extends ExerciseTestBase {

    /** The page the banner shows, as the user taps it. */
    private static View bannerPage(Banner<?, ?> banner) {
        // ViewPager2 holds its pages in a RecyclerView as its first child, and the holder for the
        // banner's current item is looked up there. This gives null until that page has been laid
        // out, which is why callers wait on it.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(banner.getCurrentItem());
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void basicSkillsListAndBannerOpenThePreview() {
        signIn(1001);
        FragmentActivity activity = host(new ExecJbgongFragment());
        // Data can arrive before layout binds the rows, so the wait covers the item count, the
        // second row's view and the banner page together.
        waitFor(() -> count(activity, R.id.recycler_view) == 2 && row(activity, R.id.recycler_view, 1) != null
                && bannerPage(activity.findViewById(R.id.banner)) != null);
        View row = row(activity, R.id.recycler_view, 1);
        assertEquals("芭蕾基本功·把杆组合", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("基础", ((TextView) row.findViewById(R.id.tv_tag1)).getText().toString());
        // The third tag is INVISIBLE rather than GONE, so it still takes up its space in the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_tag3).getVisibility());
        // the fragment's ExerciseObserver logs its lifecycle
        List<String> logs = new ArrayList<>();
        // ShadowLog records android.util.Log calls, and they are read here by tag.
        ShadowLog.getLogsForTag("littledance").forEach(l -> logs.add(l.msg));
        assertTrue(logs.contains("onCreated: CREATED"));
        assertTrue(logs.contains("onResume: RESUMED"));

        row.performClick();
        // getNextStartedActivity removes the intent it returns, so the later check after the
        // banner tap sees only the banner's intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewExerciseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("lessonId", 0));

        // swiped to the first banner, which leads to course 1
        Banner<?, ?> banner = activity.findViewById(R.id.banner);
        // The banner jumps to item 1 without animation, so no scroll has to finish before the wait
        // for layout to bind that page.
        banner.setCurrentItem(1, false);
        waitFor(() -> bannerPage(banner) != null);
        bannerPage(banner).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        // Checking for null first separates "nothing was started" from "the wrong screen was
        // started".
        assertNotNull(next);
        assertEquals(PreviewExerciseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("lessonId", 0));
    }

    @Test
    public void gradingListOpensTheGradingPreview() {
        signIn(1001);
        FragmentActivity activity = host(new ExecKaojiFragment());
        // The grading page has a single course, so row 0 is the only row to wait for.
        waitFor(() -> count(activity, R.id.recycler_view) == 1 && row(activity, R.id.recycler_view, 0) != null);
        View row = row(activity, R.id.recycler_view, 0);
        assertEquals("中国舞考级·一级", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewKaojiExerciseActivity.class.getName(), next.getComponent().getClassName());
        // Grading courses open their own preview activity, still keyed by lessonId.
        assertEquals(3, next.getIntExtra("lessonId", 0));
    }
}
