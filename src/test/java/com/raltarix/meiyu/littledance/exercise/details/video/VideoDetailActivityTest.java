/*
 * Opens the video lesson detail for lesson 4 as user 1001. It checks the main list's header rows
 * (title, summary line, 课程介绍 heading, description), the main-video label and the player's title.
 * Tapping the only sub-video row must switch the player to that section, color its row red and the
 * main label black. Tapping the main video item switches back and turns the row black again.
 */
package com.raltarix.meiyu.littledance.exercise.details.video;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.ExerciseTestBase;
import com.tencent.liteav.demo.superplayer.NormalPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 视频课详情：课程介绍、主视频与小节，点小节换播该小节（标红），点主视频换回 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest extends ExerciseTestBase {

    @Test
    public void showsTheLessonAndSwitchesVideos() {
        signIn(1001);
        VideoDetailActivity activity = start(VideoDetailActivity.class, new Intent().putExtra("lessonId", 4));
        // Waits for one sub-video row and for the main list's third row to be bound, since the
        // checks below read rows 0 to 2 of recycler_view and row 0 of video_recycler_view.
        waitFor(() -> count(activity, R.id.video_recycler_view) == 1 && row(activity, R.id.recycler_view, 2) != null
                && row(activity, R.id.video_recycler_view, 0) != null);
        assertEquals("芭蕾小品《小天鹅》精讲", text(row(activity, R.id.recycler_view, 0), R.id.tv_username));
        // The summary joins the title, the number of sections and the learner count: the single
        // sub-video above gives 1节.
        assertEquals("小天鹅精讲 1节 410人学习过", text(row(activity, R.id.recycler_view, 0), R.id.tv_msg));
        assertEquals("课程介绍", text(row(activity, R.id.recycler_view, 1), R.id.tv_header));
        assertEquals("小天鹅片段的动作要领与音乐处理。", text(row(activity, R.id.recycler_view, 2), R.id.tv_normal));
        // Looked up from the decor view because the main-video label is not in either recycler
        // list.
        assertEquals("芭蕾小品《小天鹅》精讲", text(activity.getWindow().getDecorView(), R.id.tv_main_video_name));
        NormalPlayerView player = activity.findViewById(R.id.super_player_view);
        waitFor(() -> "芭蕾小品《小天鹅》精讲".equals(text(player, R.id.superplayer_tv_title)));

        row(activity, R.id.video_recycler_view, 0).performClick();
        waitFor(() -> "小天鹅·第一段".equals(text(player, R.id.superplayer_tv_title)));
        assertEquals(Color.RED, ((TextView) row(activity, R.id.video_recycler_view, 0).findViewById(R.id.tv_title)).getCurrentTextColor());
        // Red and black mark which video is playing: the selected sub-video is red while the main
        // label goes black, and the reverse after switching back.
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.tv_main_video_name)).getCurrentTextColor());

        activity.findViewById(R.id.item_main_video).performClick();
        waitFor(() -> "芭蕾小品《小天鹅》精讲".equals(text(player, R.id.superplayer_tv_title)));
        assertEquals(Color.BLACK, ((TextView) row(activity, R.id.video_recycler_view, 0).findViewById(R.id.tv_title)).getCurrentTextColor());
    }
}
