/*
 * Tests of answers made of media only. The first submits two picked photos and no text, and checks
 * the stored row has empty content and two files. The second generates a real video with ffmpeg,
 * picks it, and records a voice note through AudioRecordActivity. It then checks the stored media
 * types and, with ffprobe, that the uploaded video was scaled down. Both tests depend on the add
 * tile counting as one item of the media list.
 */
package com.raltarix.meiyu.littledance.homework.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.media.AudioRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class DoHomeworkMediaTest extends AppTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void studentAnswersWithTwoPhotosOnly() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StuHomeworkListActivity list = studentHomeworkList();
        row(list, R.id.recycler_view, 0).findViewById(R.id.tv_do_hmwk).performClick();
        Intent toDo = shadowOf(list).peekNextStartedActivityForResult().intent;
        DoHomeworkActivity doHmwk = next(list, DoHomeworkActivity.class);

        pick(doHmwk, photo("b", "21.png", 0xff3366));
        pick(doHmwk, photo("a", "1.png", 0x33ff66));
        // Three items means the add tile plus two photos.
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) doHmwk.findViewById(R.id.rv_medialist)).getAdapter().getItemCount() == 3);

        doHmwk.findViewById(R.id.btn_sure).performClick();
        waitFor(doHmwk::isFinishing);
        List<Map<String, Object>> submits = mServer.table("zy_submits");
        Map<String, Object> added = submits.get(submits.size() - 1);
        // An answer with no text is stored as an empty string, not null.
        assertEquals("", added.get("content"));
        assertEquals(2, ((List<?>) added.get("files")).size());
        // The list shows the "+1" label only after it gets the answer screen's result.
        shadowOf(list).receiveResult(toDo, shadowOf(doHmwk).getResultCode(), shadowOf(doHmwk).getResultIntent());
        waitFor(() -> texts(row(list, R.id.recycler_view, 0)).contains("交作业+1"));
    }

    @Test
    public void studentAnswersWithATranscodedVideoAndARecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "turn.mp4");
        // This makes a one-second 640x480 test pattern at 25 fps in yuv420p, and -y overwrites any
        // file left from a previous run.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=25", "-t", "1",
                "-pix_fmt", "yuv420p", video.getPath());
        // The shadow retriever returns only metadata registered for a path. The duration given is
        // 1000 ms, matching the clip's -t 1.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        StuHomeworkListActivity list = studentHomeworkList();
        row(list, R.id.recycler_view, 0).findViewById(R.id.tv_do_hmwk).performClick();
        DoHomeworkActivity doHmwk = next(list, DoHomeworkActivity.class);

        // Position 1 of the media menu is the video pick entry, the one the voice test finds
        // starts ACTION_PICK.
        pick(doHmwk, 1, video);
        // Submit is disabled while the picked video is being processed and is enabled again when
        // it is done, so the wait proves processing finished.
        assertFalse(doHmwk.findViewById(R.id.btn_sure).isEnabled());
        waitFor(() -> doHmwk.findViewById(R.id.btn_sure).isEnabled());
        // Position 4 of the menu starts AudioRecordActivity, as the voice test checks.
        Intent toRecord = menu(doHmwk, 4);
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, toRecord).setup().get();
        recorder.findViewById(R.id.btn_record).performClick();
        // The pause between the start and stop taps gives the recording some length before it
        // stops.
        Thread.sleep(300);
        recorder.findViewById(R.id.btn_record).performClick();
        shadowOf(doHmwk).receiveResult(toRecord, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // Three items means the add tile, the video and the recording.
        waitFor(() -> ((RecyclerView) doHmwk.findViewById(R.id.rv_medialist)).getAdapter().getItemCount() == 3);

        doHmwk.findViewById(R.id.btn_sure).performClick();
        waitFor(doHmwk::isFinishing);
        List<Map<String, Object>> submits = mServer.table("zy_submits");
        List<?> files = (List<?>) submits.get(submits.size() - 1).get("files");
        assertEquals(2, files.size());
        Map<String, Object> stored = null;
        for (Map<String, Object> m : mServer.table("media")) {
            // Ids are compared through Number.intValue because parsed numbers may not all be the
            // same boxed type. The file order is video first, then audio.
            if (((Number) m.get("id")).intValue() == ((Number) files.get(1)).intValue()) assertEquals("audio", m.get("file_type"));
            if (((Number) m.get("id")).intValue() == ((Number) files.get(0)).intValue()) stored = m;
        }
        assertEquals("video", stored.get("file_type"));
        File got = File.createTempFile("got", ".mp4");
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url((String) stored.get("full_path")).build()).execute()) {
            Files.write(got.toPath(), r.body().bytes());
        }
        // The 640x480 source comes back as 480x360. The width is cut to 480 and the height follows
        // the same 4:3 ratio (480 × 3/4 = 360), which shows the upload was transcoded, not copied.
        assertEquals("480,360", run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", got.getPath()));
    }
}
