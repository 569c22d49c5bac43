/*
 * Robolectric tests of the homework browser screen, reached by tapping an answer on a homework
 * detail screen. The first test builds the browser through its own ActivityController so it can
 * drive pause, stop, restart and resume by hand, and checks that an inline video keeps its state
 * through a round trip to the full-screen player and through leaving and returning. The second
 * submits a photo-only answer, opens the photo in the image viewer, and checks that the viewer's
 * result makes the browser report a change on row 0. Results of child screens are delivered by
 * hand with receiveResult, so the starting intent has to be captured before the child is built.
 */
package com.raltarix.meiyu.littledance.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.student.DoHomeworkActivity;
import com.raltarix.meiyu.littledance.homework.student.HomeworkDetailActivity;
import com.raltarix.meiyu.littledance.homework.student.StuHomeworkListActivity;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class HmwkBrowserActivityTest extends AppTestBase {

    @Test
    public void classmateVideoPlaysInlineAndGoesOnAfterFullScreen() {
        signIn(1005);
        StuHomeworkListActivity list = start(StuHomeworkListActivity.class, new Intent());
        waitFor(() -> texts(row(list, R.id.recycler_view, 1)).contains("复习一位到五位脚位"));
        row(list, R.id.recycler_view, 1).performClick();
        HomeworkDetailActivity detail = next(list, HomeworkDetailActivity.class);
        waitFor(() -> texts(row(detail, R.id.recycler_view, 1)).contains("老师，这是我的脚位练习。"));
        row(detail, R.id.recycler_view, 1).performClick();

        // The intent is taken from the detail screen rather than passed to next(...), because this
        // browser must be built with a controller whose lifecycle the test can step through.
        Intent open = shadowOf(detail).getNextStartedActivity();
        ActivityController<HmwkBrowserActivity> controller = Robolectric.buildActivity(HmwkBrowserActivity.class, open).setup();
        HmwkBrowserActivity browser = controller.get();
        // A RecyclerView creates its item views only during layout, so the decor view is laid out
        // before any row is read.
        layout(browser.getWindow().getDecorView());
        assertEquals("林小雨", text(browser, R.id.tv_nickname));
        assertTrue(texts(row(browser, R.id.recycler_view, 0)).contains("老师，这是我的脚位练习。"));

        View video = row(browser, R.id.recycler_view, 1);
        // The play button's tag holds the row's player, and that same object is checked after the
        // full-screen round trip. The result shows the inline player is reused, not recreated.
        SuperPlayerImpl player = (SuperPlayerImpl) video.findViewById(R.id.iv_play).getTag();
        video.findViewById(R.id.iv_play).performClick();
        waitFor(() -> player.getPlayerState() == PlayerState.PLAYING);
        assertTrue(player.getPlayURL().endsWith("/media/submit_1.mp4"));

        video.findViewById(R.id.superplayer_iv_full_screen).performClick();
        // Going full screen pauses the inline player at once, before the new screen is shown, so
        // that two players never run together.
        assertEquals(PlayerState.PAUSE, player.getPlayerState());
        // peekNextStartedActivityForResult leaves the intent queued, so next(...) below can still
        // open the full-screen screen from it.
        Intent toFull = shadowOf(browser).peekNextStartedActivityForResult().intent;
        // Stopping the browser here follows the order on a device, where a screen covered by a
        // full-screen activity is paused and then stopped.
        controller.pause().stop();
        ZxwVPlayerActivity full = next(browser, ZxwVPlayerActivity.class);
        full.findViewById(R.id.iv_back).performClick();
        assertTrue(full.isFinishing());
        Intent result = shadowOf(full).getResultIntent();
        // The state comes back as a PlayerState ordinal under "curState". The default of -1
        // matches no ordinal, so a missing extra fails the check.
        assertEquals(PlayerState.PLAYING.ordinal(), result.getIntExtra("curState", -1));
        // The result is delivered before restart and resume, as on a device, so the browser
        // already knows the state was PLAYING when it resumes and restarts playback.
        shadowOf(browser).receiveResult(toFull, shadowOf(full).getResultCode(), result);
        controller.restart().resume();
        waitFor(() -> player.getPlayerState() == PlayerState.PLAYING);

        // Leaving the screen pauses the video, coming back resumes it.
        controller.pause();
        assertEquals(PlayerState.PAUSE, player.getPlayerState());
        controller.resume();
        waitFor(() -> player.getPlayerState() == PlayerState.PLAYING);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoOfAnAnswerWithoutTextIsRedrawnAfterTheViewerLoadedIt() throws Exception {
        // Under Robolectric an ungranted permission reads as denied, so storage access is granted
        // before any photo is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StuHomeworkListActivity list = studentHomeworkList();
        row(list, R.id.recycler_view, 0).findViewById(R.id.tv_do_hmwk).performClick();
        DoHomeworkActivity doHmwk = next(list, DoHomeworkActivity.class);
        pick(doHmwk, photo("pose", "arms.png", 0x3366ff));
        doHmwk.findViewById(R.id.btn_sure).performClick();
        // Submitting finishes the screen only later, so the test waits for isFinishing instead of
        // asserting it right away.
        waitFor(doHmwk::isFinishing);

        row(list, R.id.recycler_view, 0).performClick();
        HomeworkDetailActivity detail = next(list, HomeworkDetailActivity.class);
        waitFor(() -> texts(row(detail, R.id.recycler_view, 0)).contains("赵小舟"));
        row(detail, R.id.recycler_view, 0).performClick();
        HmwkBrowserActivity browser = next(detail, HmwkBrowserActivity.class);
        RecyclerView rows = browser.findViewById(R.id.recycler_view);
        // The answer has a photo and no text, so the browser shows one row. In the first test, the
        // answer with text has the text at row 0 and the video at row 1.
        assertEquals(1, rows.getAdapter().getItemCount());
        // A one-element array stands in for a flag, because the anonymous observer can capture
        // only effectively final locals.
        boolean[] redrawn = new boolean[1];
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // The flag is ORed so a later change at another position cannot clear it.
                // notifyItemChanged goes through this payload overload, so overriding it alone
                // catches plain changes too.
                redrawn[0] |= positionStart == 0;
            }
        });

        row(browser, R.id.recycler_view, 0).findViewById(R.id.iv_src).performClick();
        Intent toViewer = shadowOf(browser).peekNextStartedActivityForResult().intent;
        ImageViewerActivity viewer = next(browser, ImageViewerActivity.class);
        // The download label being hidden is taken as the sign that the viewer has finished
        // loading the image.
        waitFor(() -> viewer.findViewById(R.id.tv_download).getVisibility() == View.GONE);
        viewer.findViewById(R.id.iv_back).performClick();
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("load_ok", false));
        // The "load_ok" result is what should make the browser redraw row 0. The observer
        // registered above records this.
        shadowOf(browser).receiveResult(toViewer, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertTrue(redrawn[0]);
    }
}
