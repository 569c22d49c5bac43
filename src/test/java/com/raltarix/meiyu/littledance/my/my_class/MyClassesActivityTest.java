/*
 * Drives MyClassesActivity under Robolectric as user 2001 in two modes. In plain browsing, the
 * screen shows the current class with its teacher and student rows, and a class dialog switches
 * the roster to another class. In checkable picking, an Intent carries class extras, a select-all
 * box tracks the row checks, and the checked students come back as a parcelable list in the result
 * Intent. Each test waits for a known student name before asserting, because the roster appears
 * asynchronously.
 */
package com.raltarix.meiyu.littledance.my.my_class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.view.ClassSelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class MyClassesActivityTest extends AppTestBase {
    @Before
    public void setUp() {
        // Runs before each test, so the classes and rosters both tests see are those of account
        // 2001.
        signIn(2001);
    }

    @Test
    public void browsesMyClassesAndSwitchesClass() throws Exception {
        ActivityController<MyClassesActivity> controller = Robolectric.buildActivity(MyClassesActivity.class).setup();
        MyClassesActivity activity = controller.get();
        // The roster arrives asynchronously, so asserting before this name shows would race the
        // load.
        waitFor(() -> shownTexts(activity).contains("林小雪"));
        assertTrue(shownTexts(activity).containsAll(Arrays.asList("芭蕾一班", "老师", "张老师", "学生", "林小雨", "赵小舟")));

        // iv_right opens the class picker. Idling the main looper lets the dialog fragment commit
        // before it is looked up by tag.
        activity.findViewById(R.id.iv_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // turning the phone while the class list is open keeps the screen and the list
        controller.configurationChange(landscape(activity));
        // assertSame proves the same instance survives the rotation, so the dialog looked up next
        // belongs to this activity.
        assertSame(activity, controller.get());
        ClassSelectDialog dialog = (ClassSelectDialog) activity.getSupportFragmentManager().findFragmentByTag("classSelect");
        ListView classes = dialog.getView().findViewById(R.id.list_view);
        // Position 1 is the second class in the list. The roster must then swap to it: a name from
        // that class appears and the first class's student is gone.
        classes.performItemClick(classes.getChildAt(1), 1, 1);
        waitFor(() -> shownTexts(activity).contains("陈小月"));
        assertTrue(shownTexts(activity).containsAll(Arrays.asList("民族舞二班", "陈老师", "林小雷")));
        assertFalse(shownTexts(activity).contains("林小雪"));
    }

    @Test
    public void picksStudentsOfOneClassForTheCaller() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyClassesActivity.class);
        // checkable together with classId and className opens picking mode for one class. The
        // students list is passed empty, yet after the load the select-all box is checked.
        intent.putExtra("checkable", true);
        intent.putExtra("classId", 1);
        intent.putExtra("className", "芭蕾一班");
        intent.putParcelableArrayListExtra("students", new ArrayList<UserInfoItem>());
        MyClassesActivity activity = Robolectric.buildActivity(MyClassesActivity.class, intent).setup().get();
        CheckBox all = activity.findViewById(R.id.cb_checkbox);
        waitFor(() -> shownTexts(activity).contains("林小雪"));
        assertTrue(all.isChecked());
        // Picking mode lists students only, so the teacher row seen while browsing is absent.
        assertFalse(shownTexts(activity).contains("张老师"));

        // Unchecking one student must clear select-all. Confirming then returns the other two
        // students in roster order.
        click(activity, "林小雪");
        assertFalse(all.isChecked());
        click(activity, "确定");
        // The result code must be the activity's own constant, and the students extra must hold
        // exactly the rows still checked.
        assertEquals(MyClassesActivity.ACTIVITY_SELECT_USER_RESULT, shadowOf(activity).getResultCode());
        List<UserInfoItem> students = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("students");
        List<String> names = new ArrayList<>();
        for (UserInfoItem s : students) names.add(s.getNickname());
        assertEquals(Arrays.asList("林小雨", "赵小舟"), names);
    }
}
