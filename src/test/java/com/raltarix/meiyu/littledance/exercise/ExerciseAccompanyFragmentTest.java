/*
 * Hosts the schedule fragment and finds the ViewPager day page for schedule 2 from the server's
 * start date for that schedule. The schedule's row is located by id and looked up again for every
 * check, because each tap can rebind the list. Reservations are verified in the server's
 * reservations table, and the UI's button text is used only as a second condition.
 */
package com.raltarix.meiyu.littledance.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.exercise.details.accompany.ExerciseDetailActivity;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 陪练课表：按天列出课程，预约与取消预约记到服务端，点课程进入详情 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseAccompanyFragmentTest extends ExerciseTestBase {

    /** The list of the day page the user swiped to. */
    private static RecyclerView dayList(FragmentActivity activity, int day) {
        // Setting the current item on every call makes the pager create that day's page. The
        // forced layout then binds its list. The method returns null while the page fragment has
        // no view yet.
        ViewPager pager = activity.findViewById(R.id.vp);
        pager.setCurrentItem(day, false);
        Fragment page = ((ViewPagerAdapter) pager.getAdapter()).getItem(day);
        layout(activity.getWindow().getDecorView());
        return page.getView() == null ? null : page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * A linear search over the adapter's data by schedule id, returning -1 when the id is absent,
     * so the lookup does not depend on the order of the day's list.
     */
    private static int position(RecyclerView list, int scheduleId) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (((AccompanyInfo) adapter.getData().get(i)).getId() == scheduleId) return i;
        }
        return -1;
    }

    @Test
    public void reserveAndOpenTheLesson() {
        signIn(1001);
        FragmentActivity activity = host(new ExerciseAccompanyFragment());
        // For example, a schedule starting two days after today is on pager page 2.
        int day = scheduleDay(2);
        waitFor(() -> dayList(activity, day) != null && position(dayList(activity, day), 2) >= 0
                && dayList(activity, day).findViewHolderForAdapterPosition(position(dayList(activity, day), 2)) != null);
        RecyclerView list = dayList(activity, day);
        View row = list.findViewHolderForAdapterPosition(position(list, 2)).itemView;
        assertEquals("线上陪练·民族舞", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        TextView reserve = row.findViewById(R.id.btn_reserve);
        assertEquals("预约", reserve.getText().toString());

        reserve.performClick();
        // The button text changes only after the request returns, so the wait needs both the
        // server row and the rebound label.
        waitFor(() -> reserved(1001, 2) && "取消预约".equals(((TextView) dayList(activity, day)
                .findViewHolderForAdapterPosition(position(dayList(activity, day), 2)).itemView
                .findViewById(R.id.btn_reserve)).getText().toString()));
        // The row is looked up again instead of reusing the earlier view, because the list may
        // have rebound it after the reservation changed.
        dayList(activity, day).findViewHolderForAdapterPosition(position(dayList(activity, day), 2)).itemView
                .findViewById(R.id.btn_reserve).performClick();
        waitFor(() -> !reserved(1001, 2));
        assertFalse(reserved(1001, 2));

        // A tap on the row itself, not on its button, opens the lesson.
        dayList(activity, day).findViewHolderForAdapterPosition(position(dayList(activity, day), 2)).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getExtras().getInt("lessonId"));
        // Only the presence of the status extra is checked, not its value.
        assertTrue(next.getExtras().containsKey("status"));
    }
}
