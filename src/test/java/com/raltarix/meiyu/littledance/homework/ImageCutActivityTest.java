/*
 * Runs a full marking round. A student submits a photo answer, a teacher account opens it from the
 * day-by-day fragment, and the teacher marks the photo in the cut screen with a sticker. The
 * marked image then comes back as a comment attachment. Results pass back by hand along the chain
 * cut → browser → comment, each using the intent peeked before its child was built. Finally the
 * fake server's comment table is checked for the text and the single marked file.
 */
package com.raltarix.meiyu.littledance.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.student.DoHomeworkActivity;
import com.raltarix.meiyu.littledance.homework.student.StuHomeworkListActivity;
import com.raltarix.meiyu.littledance.homework.teacher.TeacherCommentActivity;
import com.raltarix.meiyu.littledance.homework.teacher.TeacherDayDayFragment;
import com.raltarix.meiyu.littledance.homework.viewer.GraphicsFragment;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCutActivityTest extends AppTestBase {

    @Test
    public void teacherMarksUpTheStudentsPhotoAndCommentsWithIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StuHomeworkListActivity list = studentHomeworkList();
        row(list, R.id.recycler_view, 0).findViewById(R.id.tv_do_hmwk).performClick();
        DoHomeworkActivity doHmwk = next(list, DoHomeworkActivity.class);
        pick(doHmwk, photo("pose", "legs.png", 0x44aa88));
        doHmwk.findViewById(R.id.btn_sure).performClick();
        waitFor(doHmwk::isFinishing);

        signIn(2001);
        // The fragment needs an activity to host it, so a plain FragmentActivity is used.
        // commitNow creates the fragment's views at once, before rows are queried.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherDayDayFragment()).commitNow();
        // The newly submitted answer is expected first in the list and shown as not yet reviewed.
        waitFor(() -> texts(row(host, R.id.recycler_view, 0)).contains("未点评"));
        row(host, R.id.recycler_view, 0).findViewById(R.id.tv_operation).performClick();
        TeacherCommentActivity comment = next(host, TeacherCommentActivity.class);
        waitFor(() -> row(comment, R.id.rv_hmwkImages, 0) != null);
        row(comment, R.id.rv_hmwkImages, 0).performClick();

        Intent toBrowser = shadowOf(comment).peekNextStartedActivityForResult().intent;
        HmwkBrowserActivity browser = next(comment, HmwkBrowserActivity.class);
        row(browser, R.id.recycler_view, 0).findViewById(R.id.iv_src).performClick();
        Intent toCut = shadowOf(browser).peekNextStartedActivityForResult().intent;
        ImageCutActivity cut = next(browser, ImageCutActivity.class);
        waitFor(() -> cut.findViewById(R.id.tv_download).getVisibility() == View.GONE);

        cut.findViewById(R.id.btnGraphics).performClick();
        // DialogFragment.show commits later and getView stays null until onCreateView. So the wait
        // checks both that the fragment exists and that it has a view.
        waitFor(() -> cut.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && cut.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
        DialogFragment dialog = (DialogFragment) cut.getSupportFragmentManager().findFragmentByTag("dialog");
        GraphicsFragment faces = null;
        // The dialog's child manager can hold several pages. Only the first GraphicsFragment that
        // already has a view is kept, which is the page the test taps.
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f instanceof GraphicsFragment && f.getView() != null && faces == null) faces = (GraphicsFragment) f;
        }
        View page = faces.getView();
        // findViewHolderForAdapterPosition returns null until the RecyclerView has been laid out.
        layout(page);
        RecyclerView stickers = page.findViewById(R.id.recycler_view);
        assertEquals(15, stickers.getAdapter().getItemCount());
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        ViewGroup marked = cut.findViewById(R.id.graphicsLayout);
        // Tapping one sticker gives the markup layer two children. Placing it also enables Save.
        assertEquals(2, marked.getChildCount());
        assertTrue(cut.findViewById(R.id.btnSave).isEnabled());

        cut.findViewById(R.id.btnSave).performClick();
        assertTrue(cut.isFinishing());
        shadowOf(browser).receiveResult(toCut, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        // The browser finishes as soon as it receives the cut result and forwards that result to
        // the comment screen.
        assertTrue(browser.isFinishing());
        shadowOf(comment).receiveResult(toBrowser, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        // The media list reaches two items once the marked image has been added to the comment.
        waitFor(() -> ((RecyclerView) comment.findViewById(R.id.rv_medialist)).getAdapter().getItemCount() == 2);

        ((RatingBar) comment.findViewById(R.id.stu_rating)).setRating(5);
        ((EditText) comment.findViewById(R.id.et_answer)).setText("看图上标的地方");
        comment.findViewById(R.id.btn_sure).performClick();
        waitFor(comment::isFinishing);
        List<Map<String, Object>> comments = mServer.table("zy_comments");
        // The newest comment is the last row. Its "files" list holds one entry, the marked image.
        Map<String, Object> added = comments.get(comments.size() - 1);
        assertEquals("看图上标的地方", added.get("content"));
        assertEquals(1, ((List<?>) added.get("files")).size());
    }
}
