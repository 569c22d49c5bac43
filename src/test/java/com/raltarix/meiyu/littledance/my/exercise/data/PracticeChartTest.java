/*
 * Checks that tapping one day on the practice chart of ExerciseDataActivity narrows the lesson
 * list to that day. tap sends a down and up pair at a single point. lessons counts the adapter's
 * data rather than the laid-out rows, so the count holds even when rows are not drawn.
 */
package com.raltarix.meiyu.littledance.my.exercise.data;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PracticeChartTest extends AppTestBase {
    @Before
    public void setUp() {
        signIn(1001);
    }

    /**
     * Both events share one timestamp and are recycled after dispatch, so the chart receives a
     * zero-length tap at (x, y).
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Reads the BaseQuickAdapter's data list, so an empty list gives 0 even before any layout
     * pass.
     */
    private static int lessons(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void tappingADayListsThatDaysClassesOnly() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseDataActivity.class);
        ExerciseDataActivity activity = Robolectric.buildActivity(ExerciseDataActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // the last seven days hold one live class, two days ago
        waitFor(() -> lessons(list) == 1);
        assertTrue(shownTexts(activity).contains("线上陪练·民族舞"));

        // seven days across the plot (40dp left, 20dp right), laid out at 1080 px above; the sixth is yesterday
        View chart = activity.findViewById(R.id.area_view);
        // The plot runs from 40dp to width minus 20dp, and its seven days leave six gaps, so the
        // sixth day sits 5/6 of the way across. With density 1 and a chart 1080 px wide, x = 40 +
        // 5 * 1020 / 6 = 890.
        float d = activity.getResources().getDisplayMetrics().density;
        float x = 40 * d + 5 * (chart.getWidth() - 60 * d) / 6;
        // The tap is repeated inside the poll because the chart may not have its data yet.
        // Yesterday has no classes, so the list must become empty.
        waitFor(() -> {
            tap(chart, x, chart.getHeight() / 2f);
            return lessons(list) == 0;
        });
    }
}
