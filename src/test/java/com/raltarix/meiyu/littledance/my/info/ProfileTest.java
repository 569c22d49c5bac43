/*
 * Covers the profile screens as user 1001. It renames the user in MySelfInfoActivity and checks
 * both the users row and the cached key_myself_info. It chooses a city through the NumberPicker
 * dialog, lists only student help videos in UserManualActivity and plays one in
 * HelpVideoPlayerActivity, and checks that the name card draws a 400 px QR code. collectWheels
 * gathers the dialog's wheels depth-first so the tests can address the first and second wheel by
 * index.
 */
package com.raltarix.meiyu.littledance.my.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {
    @Test
    public void renameMyself() throws Exception {
        signIn(1001);
        MySelfInfoActivity info = Robolectric.buildActivity(MySelfInfoActivity.class).setup().get();
        assertTrue(shownTexts(info).contains("用户ID"));
        RecyclerView list = info.findViewById(R.id.recycler_view);
        // The nickname is an EditText inside a list row, found by id within recycler_view.
        EditText nickname = list.findViewById(R.id.text_box1);
        assertEquals("林小雨", nickname.getText().toString());
        nickname.setText("林雨");
        click(info, "保存");
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads users row 1001 to confirm the server stored the new nickname.
        assertEquals("林雨", row("users", 1001).get("nickname"));
        // The saved profile is also cached in SPUtils under key_myself_info.
        assertTrue(SPUtils.getInstance().getString("key_myself_info").contains("林雨"));
    }

    @Test
    public void studentSeesAndPlaysStudentHelpVideos() throws Exception {
        signIn(1001);
        UserManualActivity manual = Robolectric.buildActivity(UserManualActivity.class).setup().get();
        waitFor(() -> shownTexts(manual).contains("学员：如何提交作业"));
        assertFalse(shownTexts(manual).contains("老师：如何布置作业"));
        click(manual, "学员：如何提交作业");
        Intent play = shadowOf(manual).getNextStartedActivity();
        assertEquals(HelpVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The video URL is taken from the started intent, not assumed.
        assertTrue(play.getStringExtra("video_url").endsWith("help_stu.mp4"));
        // The 60000 ms duration is registered under a DataSource built from the URL and an empty
        // header map. The player state is then polled until it reaches PLAYING.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(play.getStringExtra("video_url"),
                new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        HelpVideoPlayerActivity player = Robolectric.buildActivity(HelpVideoPlayerActivity.class, play).setup().get();
        NormalPlayerView view = player.findViewById(R.id.super_player_view);
        waitFor(() -> view.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING);
        assertTrue(shownTexts(player).contains("学员：如何提交作业"));
    }

    @Test
    public void chooseTheCity() throws Exception {
        signIn(1001);
        MySelfInfoActivity info = Robolectric.buildActivity(MySelfInfoActivity.class).setup().get();
        // The click is retried inside the poll until a dialog is showing, since the first click
        // may not open it.
        waitFor(() -> {
            click(info, "所在地");
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(picker, wheels);
        // NumberPicker.setValue does not notify listeners, so the first wheel's listener is called
        // by hand (0 to 2). This lets the code that reacts to the first wheel run before the
        // second wheel is set to index 1.
        wheels.get(0).setValue(2);
        shadowOf(wheels.get(0)).getOnValueChangeListener().onValueChange(wheels.get(0), 0, 2);
        wheels.get(1).setValue(1);
        click(picker, "确定");
        // Indices 2 and 1 on the two wheels must give 深圳市.
        assertTrue(shownTexts(info).contains("深圳市"));
        click(info, "保存");
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("深圳市", row("users", 1001).get("address"));
    }

    @Test
    public void nameCardShowsAQrCode() throws Exception {
        signIn(1001);
        MyNamecardActivity card = Robolectric.buildActivity(MyNamecardActivity.class).setup().get();
        assertTrue(shownTexts(card).containsAll(java.util.Arrays.asList("林小雨", "我是舞蹈学员")));
        android.widget.ImageView qr = card.findViewById(R.id.iv_myqrcode);
        waitFor(() -> qr.getDrawable() != null);
        // The QR bitmap must be exactly 400 px wide.
        assertEquals(400, ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Walks children in order, depth-first, so the wheels are collected in layout order.
     */
    private static void collectWheels(View v, List<NumberPicker> wheels) {
        if (v instanceof NumberPicker) {
            wheels.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectWheels(((ViewGroup) v).getChildAt(i), wheels);
            }
        }
    }
}
