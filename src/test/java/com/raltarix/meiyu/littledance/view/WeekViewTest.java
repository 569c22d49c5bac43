/*
 * Checks WeekView, a list of seven days starting today. After an exact 1080x200 measure and
 * layout, position 0 carries today's label and is checked by default. Clicking position 3 passes 3
 * to the callback and moves the checked flag in the data source from day 0 to day 3.
 */
package com.raltarix.meiyu.littledance.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeekViewTest {

    @Test
    public void picksOneOfSevenDaysStartingToday() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeekView week = new WeekView(activity);
        List<Integer> picked = new ArrayList<>();
        week.setCallback(picked::add);
        // Measured and laid out by hand because the view is never attached to a window; without a
        // layout pass, findViewHolderForAdapterPosition has no holders to return.
        week.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        week.layout(0, 0, 1080, 200);

        assertEquals(7, week.getDataSource().size());
        View today = week.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("今", ((TextView) today.findViewById(R.id.tv_week)).getText().toString());
        assertTrue(((RadioButton) today.findViewById(R.id.tv_date)).isChecked());

        // The callback receives the adapter position (3 here), and the data source moves its
        // single checked flag to that day.
        week.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(List.of(3), picked);
        assertTrue(week.getDataSource().get(3).isChecked());
        assertFalse(week.getDataSource().get(0).isChecked());
    }
}
