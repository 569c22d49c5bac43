/*
 * Checks the shared VideoTranscodeTask queue using sources made with ffmpeg. A 640x480 clip must
 * come out as a 480x360 MP4 in state 2. A file with no video must end in state 3 without stopping
 * the next task from reaching state 2. completions attaches a callback that counts a latch down
 * once per completed task. Each test waits up to 60 seconds for the expected count and then ends
 * the worker with exitThread.
 */
package com.raltarix.meiyu.littledance.media;

import static com.raltarix.meiyu.littledance.AppTestBase.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltarix.meiyu.littledance.ApplicationImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTranscodeTaskTest {

    private static File danceVideo() throws Exception {
        File src = new File(ApplicationImpl.getApp().getFilesDir(), "dance.mp4");
        // One second of 640x480 test pattern encoded as H.264.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=25", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", src.getPath());
        return src;
    }

    private static CountDownLatch completions(VideoTranscodeTask task, int count) {
        // The latch counts completions. The second test expects two of them with one broken
        // source, so a failed task also reports completion.
        CountDownLatch done = new CountDownLatch(count);
        task.setVideoTranscodeCallback(new VideoTranscodeTask.VideoTranscodeCallback() {
            @Override
            public void onTranscodeProgress(String srcPath, int progress) {
            }

            @Override
            public void onTranscodeComplete(String srcPath) {
                done.countDown();
            }
        });
        return done;
    }

    @Test
    public void transcodesAVideoToAShortSideOf360() throws Exception {
        File src = danceVideo();

        // The task is a shared instance, so each test ends its worker with exitThread.
        VideoTranscodeTask task = VideoTranscodeTask.getInstance();
        CountDownLatch done = completions(task, 1);
        task.addTask(src.getPath());
        // await returns false on timeout, which fails the assertion instead of hanging the test.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue(task.isAllTaskComplete());

        VideoTranscodeTask.VideoTranscodeInfo info = task.getTranscodeList().get(0);
        assertEquals(2, info.getState());
        assertTrue(Mp4FileCheck.isMp4File(info.getDstPath()));
        // The short side becomes 360 and the width scales with it: 640x480 times 0.75 gives
        // 480x360.
        assertEquals("480,360", run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", info.getDstPath()));
        task.exitThread();
    }

    @Test
    public void aSourceWithoutAPictureFailsAndTheNextTaskIsStillTranscoded() throws Exception {
        File broken = new File(ApplicationImpl.getApp().getFilesDir(), "broken.mp4");
        // Plain text under an .mp4 name has no picture for the transcoder to read.
        Files.write(broken.toPath(), "not a video".getBytes());
        File src = danceVideo();

        VideoTranscodeTask task = VideoTranscodeTask.getInstance();
        CountDownLatch done = completions(task, 2);
        // The broken file is queued first, so the good one runs after the failure.
        task.addTask(broken.getPath());
        task.addTask(src.getPath());
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // The list keeps tasks in the order they were added: the broken file is at index 0 and the
        // real video at index 1.
        assertEquals(3, task.getTranscodeList().get(0).getState());
        assertEquals(2, task.getTranscodeList().get(1).getState());
        task.exitThread();
    }
}
