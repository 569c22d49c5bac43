/*
 * Opens the deadline picker of a new homework and turns its wheels to two days from today at 9
 * o'clock. It then checks the label the editor shows. The picker's NumberPickers are found by
 * walking the dialog window's view tree, and each one is turned by setting its value and calling
 * its listener by hand.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeworkDeadlineTest extends AppTestBase {

    /**
     * Walks depth-first in child order, so out gets the wheels in layout order; the test reads
     * them as year, month, day and hour.
     */
    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        // setValue alone does not notify the listener, so the change is passed to the listener the
        // picker holds, old value first.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    @Test
    public void deadlineIsPickedToTheHour() {
        signIn(2001);
        EditHomeworkActivity edit = start(EditHomeworkActivity.class, new Intent().putExtra("hwkId", 0));
        edit.findViewById(R.id.tv_end_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.getWindow().getDecorView();
        assertTrue(shownTexts(picker).contains("作业截止时间"));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        List<NumberPicker> w = new ArrayList<>();
        wheels(picker, w);
        turn(w.get(0), day.get(Calendar.YEAR));
        // Calendar months count from 0, so 1 is added for a wheel showing 1 to 12; for example,
        // January is 0 and goes in as 1.
        turn(w.get(1), day.get(Calendar.MONTH) + 1);
        turn(w.get(2), day.get(Calendar.DAY_OF_MONTH));
        turn(w.get(3), 9);
        click(picker, "确定");
        // The expected label is the date in yyyy-MM-dd form, then 09:00 for hour wheel value 9,
        // then the arrow mark.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:00 >", text(edit, R.id.tv_end_time));
    }
}
