/*
 * Opens the grading-lesson preview for lesson 3 as user 1001 and waits for its single music row.
 * It checks the description, that the plain title bar shows while the start-practice button is
 * gone, and the row's music title. Tapping the row's play icon must add a dialog fragment tagged
 * "musicPlay" whose "level" argument is 一级.
 */
package com.raltarix.meiyu.littledance.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 考级课程预览：显示课程封面与考级音乐，点播放图标打开音乐播放面板 */
@RunWith(RobolectricTestRunner.class)
public class PreviewKaojiExerciseActivityTest extends ExerciseTestBase {

    @Test
    public void listsTheGradingMusicAndOpensThePlayer() {
        signIn(1001);
        PreviewKaojiExerciseActivity activity = start(PreviewKaojiExerciseActivity.class, new Intent().putExtra("lessonId", 3));
        // The row must be bound, not just counted, because its title and play icon are read below.
        waitFor(() -> count(activity, R.id.course_recycler_view) == 1 && row(activity, R.id.course_recycler_view, 0) != null);
        assertEquals("一级考级全部动作的分解与示范。", ((TextView) activity.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_normal).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_do_exercise).getVisibility());
        View row = row(activity, R.id.course_recycler_view, 0);
        assertEquals("一级考级曲·小天鹅", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.findViewById(R.id.iv_play).performClick();
        // The click commits the dialog's fragment transaction asynchronously; running pending
        // transactions first lets findFragmentByTag see it.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment panel = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("musicPlay");
        assertNotNull(panel);
        assertEquals("一级", panel.getArguments().getString("level"));
    }
}
