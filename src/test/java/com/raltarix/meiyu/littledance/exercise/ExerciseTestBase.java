/*
 * Helpers shared by the exercise tests. host puts a fragment into a plain themed FragmentActivity.
 * count reads a list's adapter data. marked, reserved and scheduleDay scan rows of mServer's
 * tables, which come back as key-value maps, to see what the app sent. Each scan reads numeric
 * columns through num.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;

/** Drives the exercise screens on the shared server and sign-in of {@link AppTestBase}. */
public abstract class ExerciseTestBase extends AppTestBase {
    protected static FragmentActivity host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup creates the window and views, so they inflate with the app
        // theme.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        // commitNow attaches the fragment synchronously, so its view exists for the layout pass
        // and for the caller.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        layout(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    /** Items of a list's adapter, without its empty view and load-more footer. */
    protected static int count(Activity activity, int listId) {
        RecyclerView rv = activity.findViewById(listId);
        // Returns -1 when no adapter is set yet, which keeps "not bound" apart from an empty list
        // (0).
        return rv.getAdapter() == null ? -1 : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /**
     * True when any row has the same type, user id and target id, so it can check both collects
     * and likes.
     */
    protected boolean marked(String table, int type, int user, int target) {
        for (Map<String, Object> m : mServer.table(table)) {
            if (num(m, "type") == type && num(m, "user_id") == user && num(m, "target_id") == target) {
                return true;
            }
        }
        return false;
    }

    /** Days from today to the day a schedule starts on (0 today). */
    protected int scheduleDay(int scheduleId) {
        for (Map<String, Object> x : mServer.table("schedules")) {
            if (num(x, "id") == scheduleId) {
                // Only the first ten characters of start are parsed as an ISO date, so the time of
                // day is ignored. The result is negative for past days, and the method returns -1
                // when no schedule matches.
                LocalDate day = LocalDate.parse(((String) x.get("start")).substring(0, 10));
                return (int) ChronoUnit.DAYS.between(LocalDate.now(), day);
            }
        }
        return -1;
    }

    protected boolean reserved(int user, int scheduleId) {
        for (Map<String, Object> v : mServer.table("reservations")) {
            if (num(v, "user_id") == user && num(v, "schedule_id") == scheduleId) {
                return true;
            }
        }
        return false;
    }

    protected static int num(Map<String, Object> row, String key) {
        // Reading through Number lets Integer, Long or Double values compare alike; intValue drops
        // any fraction.
        return ((Number) row.get(key)).intValue();
    }
}
