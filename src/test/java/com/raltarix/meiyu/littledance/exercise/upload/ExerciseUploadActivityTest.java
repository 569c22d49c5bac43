/*
 * Builds a real 20-second video with ffmpeg and registers its duration with Robolectric's metadata
 * retriever shadow. It then opens the upload screen on that video as user 1001. Cropping must add
 * one clip to the bottom list. Committing opens a dialog fragment tagged "exercise"; once its list
 * has items, the test types the content and confirms. The activity must finish with
 * ACTIVITY_COMMIT_EXERCISE_RESULT and commitState 1, and the server's zy_submits table must gain
 * one row with that content and a single file.
 */
package com.raltarix.meiyu.littledance.exercise.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.ExerciseTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** 上传练习：截取录像加入待提交列表，填写练习内容后提交给老师 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseUploadActivityTest extends ExerciseTestBase {

    @Test
    public void cutTheRecordingAndCommitIt() throws Exception {
        File video = File.createTempFile("practice", ".mp4");
        // The lavfi testsrc source generates frames: 20 seconds at 10 fps in 160x120, encoded as
        // yuv420p; -y lets ffmpeg overwrite the empty temp file created above.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=20:size=160x120:rate=10",
                "-pix_fmt", "yuv420p", video.getPath());
        // Robolectric's retriever has no metadata for a source until it is registered, so the
        // 20000 ms duration, matching the generated 20 seconds, is supplied here for the double
        // seek bar.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        signIn(1001);
        // Taken before the upload so the new row can be found at index submits afterwards.
        int submits = mServer.table("zy_submits").size();

        ExerciseUploadActivity activity = start(ExerciseUploadActivity.class, new Intent().putExtra("filePath", video.getPath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doubleSeekBar).getVisibility());
        activity.findViewById(R.id.rl_crop).performClick();
        waitFor(() -> count(activity, R.id.bottom_recycler_view) == 1);

        activity.findViewById(R.id.rl_commit).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exercise");
        View panel = dialog.getView();
        // Confirming before the dialog's list is filled would commit with nothing to choose from,
        // so the test waits for at least one item.
        waitFor(() -> ((RecyclerView) panel.findViewById(R.id.list_view)).getAdapter().getItemCount() > 0);
        ((EditText) panel.findViewById(R.id.et_exercise_content)).setText("把杆组合练习");
        panel.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(ExerciseUploadActivity.ACTIVITY_COMMIT_EXERCISE_RESULT, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("commitState", 0));
        assertEquals(submits + 1, mServer.table("zy_submits").size());
        // The row at index submits is the first one beyond the earlier count, which the size check
        // above proves is the single added row.
        java.util.Map<String, Object> submit = mServer.table("zy_submits").get(submits);
        assertEquals("把杆组合练习", submit.get("content"));
        assertEquals(1, ((java.util.List<?>) submit.get("files")).size());
        video.delete();
    }
}
