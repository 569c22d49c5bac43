/*
 * Covers four small settings screens without signing in: cache clearing, video autoplay choice,
 * message notice choice and the about screen. Each screen is a list. rowRight reads a row's
 * right-hand text, and rowSelected treats a visible tv_right as that row being the chosen one. The
 * choice tests open a second instance of the same activity to prove the pick was kept in SPUtils,
 * not only in the first instance.
 */
package com.raltarix.meiyu.littledance.setting;

import static com.raltarix.meiyu.littledance.AppTestBase.row;
import static com.raltarix.meiyu.littledance.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.setting.message.MessageSettingsActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Reads the right-hand label of one row; clearsTheVideoCache uses it for the cache size.
     */
    private static String rowRight(Activity activity, int position) {
        return ((TextView) row(activity, R.id.recycler_view, position).findViewById(R.id.tv_right)).getText().toString();
    }

    /**
     * A row counts as selected when its tv_right marker is visible; the marker's text is not read.
     */
    private static boolean rowSelected(Activity activity, int position) {
        return row(activity, R.id.recycler_view, position).findViewById(R.id.tv_right).getVisibility() == View.VISIBLE;
    }

    @Test
    public void clearsTheVideoCache() throws Exception {
        File cached = new File(ApplicationImpl.getAppVideoCacheDir(), "a.mp4");
        // setLength gives the file 3 * 1024 * 1024 = 3145728 bytes without writing them, which the
        // screen shows as 3.0M.
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(3 * 1024 * 1024);
        }
        CacheSettingsActivity activity = Robolectric.buildActivity(CacheSettingsActivity.class).setup().get();
        // The size label fills asynchronously, so the test waits for it instead of reading it
        // once.
        waitFor(() -> "3.0M".equals(rowRight(activity, 0)));

        row(activity, R.id.recycler_view, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要清除视频缓存数据？", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
        dialog.findViewById(R.id.tv_yes).performClick();
        // After confirmation the cache is emptied. An empty cache shows 0M, with no decimal,
        // unlike 3.0M.
        waitFor(() -> "0M".equals(rowRight(activity, 0)));
        assertFalse(cached.exists());
    }

    @Test
    public void keepsTheVideoAutoplayChoice() {
        VideoSettingsActivity activity = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        // Before any click, row 0 carries the marker.
        assertTrue(rowSelected(activity, 0));
        row(activity, R.id.recycler_view, 1).performClick();
        // The stored value is the row's string resource text, not a position.
        assertEquals(activity.getString(R.string.wifi_4g), SPUtils.getInstance().getString("key_video_play_settings"));

        VideoSettingsActivity again = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        assertFalse(rowSelected(again, 0));
        assertTrue(rowSelected(again, 1));
    }

    @Test
    public void keepsTheMessageNoticeChoice() {
        MessageSettingsActivity activity = Robolectric.buildActivity(MessageSettingsActivity.class).setup().get();
        assertEquals("消息提醒", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(rowSelected(activity, 0));
        row(activity, R.id.recycler_view, 1).performClick();
        // Unlike the video setting, this choice is stored as the string 0 when row 1 is picked.
        assertEquals("0", SPUtils.getInstance().getString("key_system_notify"));

        MessageSettingsActivity again = Robolectric.buildActivity(MessageSettingsActivity.class).setup().get();
        assertFalse(rowSelected(again, 0));
        assertTrue(rowSelected(again, 1));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        // The expected version text is a literal, so it must match the app's version name.
        assertEquals("版本 V1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }
}
