/*
 * Generates a six-second H.264 test video with ffmpeg, cuts seconds 2 to 4 from it with Mp4Cutter,
 * and measures the result with ffprobe. mediacodecClip is tried first, and clip is the fallback
 * when it returns non-zero; whichever runs must return 0. A second cut ending at 3900 ms checks
 * that the MediaCodec path honours an end time that falls between whole seconds.
 */
package com.raltarix.meiyu.littledance.media;

import static com.raltarix.meiyu.littledance.AppTestBase.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltarix.meiyu.littledance.ApplicationImpl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Mp4CutterTest {

    @Test
    public void cutsTheChosenSeconds() throws Exception {
        File src = new File(ApplicationImpl.getApp().getFilesDir(), "long.mp4");
        // With -g 25 at 25 frames per second there is a keyframe every second, so a cut at 2000 ms
        // can start on one.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "6",
                "-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", src.getPath());
        String workDir = ApplicationImpl.getAppVideoCacheDir();

        Mp4Cutter cutter = new Mp4Cutter();
        cutter.setFilePath(src.getPath());
        cutter.setWorkingPath(workDir);
        cutter.setStartTime(2000);
        cutter.setEndTime(4000);
        // Times are in milliseconds: start 2000 and end 4000 of a 6000 ms source should give about
        // 2 s.
        cutter.setDuration(6000);
        cutter.setOutName("cut.mp4");
        int result = cutter.mediacodecClip((percent, duration) -> { });
        if (result != 0) {
            result = cutter.clip();
        }
        assertEquals(0, result);

        File out = new File(workDir, "cut.mp4");
        assertTrue(Mp4FileCheck.isMp4File(out.getPath()));
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", out.getPath()));
        // The 0.5 s margin leaves room for frame boundaries at both ends of the cut.
        assertEquals(2.0, seconds, 0.5);

        // an end time between whole seconds is kept, not cut down to the second before
        cutter.setEndTime(3900);
        cutter.setOutName("cut2.mp4");
        // This time there is no fallback, so the MediaCodec path alone must succeed.
        assertEquals(0, cutter.mediacodecClip((percent, duration) -> { }));
        seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", new File(workDir, "cut2.mp4").getPath()));
        // The expected 1.9 s is the 3900 end minus the 2000 start, within 0.3 s.
        assertEquals(1.9, seconds, 0.3);
    }
}
