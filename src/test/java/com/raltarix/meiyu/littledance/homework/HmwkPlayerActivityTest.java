/*
 * Opens the homework player screen in edit mode with a MediaBanner built from the first homework's
 * parcel. From there it goes to the image editor, draws one stroke, saves, and checks that the
 * saved file path is passed back through the player. The player does nothing with the path except
 * finish and forward it unchanged.
 */
package com.raltarix.meiyu.littledance.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail_Stu;
import com.raltarix.meiyu.littledance.homework.model.MediaBanner;
import com.raltarix.meiyu.littledance.homework.student.StuHomeworkListActivity;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.view.DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Nothing in the app starts this screen yet; it is started here the way the browser is. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HmwkPlayerActivityTest extends AppTestBase {

    /**
     * Down time and event time are both set to now, and metaState is 0. One event per call is
     * enough for the editor to see a stroke when down, move and up are sent in order.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void homeworkPhotoIsDrawnOnInTheEditor() {
        StuHomeworkListActivity list = studentHomeworkList();
        row(list, R.id.recycler_view, 0).performClick();
        // The detail parcel that the list would hand to the detail screen is reused as the source
        // of the banner, so no homework needs to be built by hand.
        HwkDetail_Stu hwk = shadowOf(list).getNextStartedActivity().getParcelableExtra("hmwkInfo");

        MediaBanner banner = new MediaBanner(hwk);
        banner.setNickname(hwk.getTeacher_nickname());
        HmwkPlayerActivity player = start(HmwkPlayerActivity.class,
                new Intent().putExtra("BannerInfo", banner).putExtra("isEditModel", true));
        assertEquals("张老师", text(player, R.id.tv_nickname));
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_right).getVisibility());
        player.findViewById(R.id.tv_right).performClick();
        // The intent is only peeked, leaving it queued for next(...) and keeping it for
        // receiveResult later.
        Intent toEditor = shadowOf(player).peekNextStartedActivityForResult().intent;
        ImageEditorActivity editor = next(player, ImageEditorActivity.class);
        DrawingView canvas = editor.findViewById(R.id.drawingView);
        // The stroke is drawn only after the editor has loaded its origin bitmap.
        waitFor(() -> canvas.getOriginBitmap() != null);
        // Save starts disabled and is enabled by the first drawing.
        assertTrue(!editor.findViewById(R.id.btnSave).isEnabled());

        // This is a single stroke from (200,300) to (400,500). A down, move and up sequence is
        // enough to mark the canvas as changed.
        touch(canvas, MotionEvent.ACTION_DOWN, 200, 300);
        touch(canvas, MotionEvent.ACTION_MOVE, 400, 500);
        touch(canvas, MotionEvent.ACTION_UP, 400, 500);
        assertTrue(editor.findViewById(R.id.btnSave).isEnabled());
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(editor.isFinishing());
        String saved = shadowOf(editor).getResultIntent().getStringExtra("ImagePath");
        assertTrue(FileUtils.isFile(saved));

        // Given the editor's result, the player finishes at once and returns the same ImagePath.
        // The two paths must compare equal as strings.
        shadowOf(player).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(player.isFinishing());
        assertEquals(saved, shadowOf(player).getResultIntent().getStringExtra("ImagePath"));
    }
}
