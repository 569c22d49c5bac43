/*
 * Cuts a time range out of an MP4 file through one of three paths: clip() rebuilds the container
 * with mp4parser without re-encoding, ffmpegClip() hands the range to FFmpegCmd, and
 * mediacodecClip() re-encodes H.264 input through VideoProcessor and then passes the result to
 * FFmpegCmd.aheadMp4Moov. The setters must be called first, since every path reads the shared
 * path, name and time fields. Times are given in milliseconds and held in seconds. clip()
 * overwrites startTime and endTime with the snapped times it cut at, so a later call to another
 * path uses those.
 */
package com.raltarix.meiyu.littledance.media;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;
import com.raltarix.meiyu.littledance.FFmpegCmd;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.Utils;
import com.raltarix.meiyu.littledance.utils.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Mp4Cutter {
    private static final String TAG = "VideoClip";

    private String workingPath;
    private String outName;
    private String filePath;
    /**
     * Held in seconds, e.g. setStartTime(2500) stores 2.5; clip() replaces it with the sync-sample
     * time it actually cut at.
     */
    private double startTime;
    private double endTime;
    private double duration;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
    }

    public void setOutName(String outName) {
        this.outName = outName;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime / 1000.0;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime / 1000.0;
    }

    public void setDuration(double duration) {
        this.duration = duration / 1000.0;
    }

    /**
     * Returns 0 after writing workingPath/outName, or -1 when the snapped range is empty or any
     * step throws. Only whole samples are copied, so the cut starts on a sync sample of the
     * reference track rather than at the exact requested time.
     */
    public int clip(){
        FileDataSourceImpl dataSource = null;
        try {
            dataSource = new FileDataSourceImpl(filePath);
            Movie movie = MovieCreator.build(dataSource);

            List<Track> tracks = movie.getTracks();

            // The movie's track list is emptied here and refilled below with cropped copies of the
            // originals still held in tracks.
            movie.setTracks(new LinkedList<Track>());

            double newStartTime = -1;
            double newEndTime = -1;
            // The first track with sync samples whose handler is "vide" sets the times; with no
            // such video track the last track that has sync samples wins, and with none both stay
            // -1.
            for (Track track : tracks) {
                if (track.getSyncSamples() != null
                        && track.getSyncSamples().length > 0) {
                    newStartTime = correctTimeToSyncSample(track, startTime);
                    newEndTime = correctTimeToAccurateSample(track, endTime);
                    if ("vide".equals(track.getHandler()))break;
                }
            }

            // Rejects the cut when no track had sync samples or snapping collapsed the range, e.g.
            // a start snapped to 4.0 s against an end snapped to 3.0 s.
            if (newStartTime < 0 || newEndTime < 0
                    || newStartTime >= newEndTime) return -1;

            startTime = newStartTime;
            endTime = newEndTime;
            // Every track, audio included, is cut by its own sample timing against the same
            // snapped times, so track boundaries can differ slightly.
            for (Track track : tracks) {
                long currentSample = 0;
                double currentTime = 0;
                long startSample1 = -1;
                long endSample1 = -1;

                double lastTime = -1;
                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    long delta = track.getSampleDurations()[i];

                    // Keeps the last sample starting at or before startTime; the currentTime >
                    // lastTime test skips zero-duration samples, so the first of several samples
                    // sharing one time is kept. Sample 0 starts at time 0, so startSample1 is set
                    // whenever startTime is not negative.
                    if (currentTime > lastTime && currentTime <= startTime)
                        startSample1 = currentSample;

                    if (currentTime > lastTime && currentTime <= endTime)
                        endSample1 = currentSample;

                    lastTime = currentTime;
                    // Durations are in track timescale units; with timescale 30000 and duration
                    // 1001 each step adds about 0.0334 s.
                    currentTime += (double) delta
                            / track.getTrackMetaData().getTimescale();
                    currentSample++;
                }

                Track newTrack = new CroppedTrack(track, startSample1,
                        endSample1);
                movie.addTrack(newTrack);
            }

            // The movie is built in memory before the output directory and file are created.
            Container out = new DefaultMp4Builder().build(movie);
            File mFile = new File(workingPath);
            // Creates workingPath and any missing parents; the result is not checked, so a failure
            // only surfaces when the stream is opened.
            mFile.mkdirs();
            FileOutputStream fos = new FileOutputStream(new File(mFile, outName));
            FileChannel fc = fos.getChannel();
            try {
                out.writeContainer(fc);
            } finally {
                fc.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (dataSource != null) {
                try {
                    dataSource.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Start and length are truncated to whole seconds, e.g. 2.7 s to 5.9 s gives start 2 and
     * length 3. ffmpeg_exit runs whatever cut returned, and cut's result is returned.
     */
    public int ffmpegClip(final FFmpegCmd.ProgressListener listener) {
        int ret = FFmpegCmd.cut(filePath, workingPath + "/" + outName, (int)startTime, (int)(endTime - startTime), listener);
        FFmpegCmd.ffmpeg_exit();

        XLog.d("FFmpegCmd.cut ret == " + ret);

        return ret;
    }

    /**
     * Returns -1 for non-H.264 input or on an exception, otherwise the result of aheadMp4Moov.
     */
    public int mediacodecClip(final FFmpegCmd.ProgressListener listener) {

        int ret = -1;
        try {
            VideoInfo info = FFmpegCmd.getVideoInfo(filePath);
            // Compares against the codec name from getVideoInfo; a null videoCodec throws, is
            // caught below, and leaves -1.
            if (!info.videoCodec.equals("h264"))
            {
                return -1;
            }

            String outFile = workingPath + "/" + outName;
            // The encoder writes to a sibling temp file, e.g. out.mp4 becomes out_tmp.mp4; with no
            // dot after the first character the temp path equals the final path.
            int loc = outFile.lastIndexOf('.');
            if (loc > 0) {
                outFile = outFile.substring(0, loc) + "_tmp.mp4";
            }

            {
                // Input at or below 600 kbit/s takes the last branch, which sets only the range
                // and the progress listener; above it the bitrate is capped at 600000.
                if (info.bitrate > 600 * 1000)
                {
                    int videoBit = 600 * 1000;
                    if (info.bitrate < 600 * 1000)
                    {
                        videoBit = info.bitrate;
                    }

                    // frame rate is capped at 20
                    float frame = 20;
                    if (info.fps <= 20)
                    {
                        frame = info.fps;
                    }

                    int mW = 360;
                    int mH = 360;
                    int maxW = Math.max(info.width, info.height);
                    int minW = Math.min(info.width, info.height);

                    // Scales the shorter side to 360 and the longer side in proportion, rounded
                    // down to an even number: 1010x700 gives 1010*360/700 = 519, then 518, so the
                    // output is 518x360, and portrait input swaps the two. Inputs whose shorter
                    // side is 360 or less keep their size.
                    if (minW > 360)
                    {
                        maxW = maxW * 360 / minW;
                        if (info.width >= info.height)
                        {
                            mW = maxW / 2 * 2;
                            mH = 360;
                        }
                        else
                        {
                            mW = 360;
                            mH = maxW / 2 * 2;
                        }
                        VideoProcessor
                                .processor(Utils.getContext())
                                .input(filePath)
                                .output(outFile)
                                .outWidth(mW)
                                .outHeight(mH)
                                .startTimeMs((int)(startTime * 1000))
                                .endTimeMs((int)(endTime * 1000))
                                .bitrate(videoBit)
                                .frameRate((int)frame)
                                .iFrameInterval(20)
                                .progressListener(new VideoProgressListener(){
                                    @Override
                                    public void onProgress(float v) {
                                        if (listener != null) {
                                            // Progress is scaled by 100 and rounded, e.g. 0.456
                                            // reports 46; the second argument is always 0.
                                            int percent = (int) Math.round((double) v * 100);
                                            XLog.d("gggg percent == " + percent);
                                            listener.onProgressUpdate(percent, 0);
                                        }
                                    }
                                })
                                .process();
                    }
                    else
                    {
                        VideoProcessor
                                .processor(Utils.getContext())
                                .input(filePath)
                                .output(outFile)
                                .startTimeMs((int)(startTime * 1000))
                                .endTimeMs((int)(endTime * 1000))
                                .bitrate(videoBit)
                                .frameRate((int)frame)
                                .iFrameInterval(20)
                                .progressListener(new VideoProgressListener(){
                                    @Override
                                    public void onProgress(float v) {
                                        if (listener != null) {
                                            int percent = (int) Math.round((double) v * 100);
                                            XLog.d("gggg percent == " + percent);
                                            listener.onProgressUpdate(percent, 0);
                                        }
                                    }
                                })
                                .process();
                    }
                }
                else
                {
                    VideoProcessor
                            .processor(Utils.getContext())
                            .input(filePath)
                            .output(outFile)
                            .startTimeMs((int)(startTime * 1000))
                            .endTimeMs((int)(endTime * 1000))
                            .progressListener(new VideoProgressListener(){
                                @Override
                                public void onProgress(float v) {
                                    if (listener != null) {
                                        int percent = (int) Math.round((double) v * 100);
                                        XLog.d("gggg percent == " + percent);
                                        listener.onProgressUpdate(percent, 0);
                                    }
                                }
                            })
                            .process();
                }
            }

            // On a nonzero result from aheadMp4Moov the temp file is renamed to the final name;
            // otherwise it is deleted.
            // That result is still what the method returns. -1 remains only for non-H.264 input or
            // an exception before this point.
            ret = FFmpegCmd.aheadMp4Moov(outFile, workingPath + "/" + outName);
            if (ret != 0) {
                FileUtils.rename(outFile, workingPath + "/" + outName);
            } else if (loc > 0) {
                new File(outFile).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Snaps cutHere to the nearer of the two sync samples around it: with sync samples at 0, 2 and
     * 4 s and cutHere 2.9, 4 is 1.1 s away and 2 is 0.9 s away, so 2 is returned. A tie goes to
     * the earlier one, and a time past the last sync sample returns that last one.
     */
    public static double correctTimeToSyncSample(Track track, double cutHere) {
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        double lastTime = 0;
        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {

            long delta = track.getSampleDurations()[i];

            // binarySearch needs the one-based sync sample numbers sorted ascending; the index it
            // finds is the sample's position in that list, so timeOfSyncSamples keeps the same
            // order.
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samplenumber is one-based
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }

            currentTime += (double) delta
                    / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                if (timeOfSyncSample - cutHere < cutHere - lastTime) {
                    return timeOfSyncSample;
                } else {
                    return lastTime;
                }
            }
            lastTime = timeOfSyncSample;
        }
        // Reached when no sync sample lies after cutHere; an empty sync list would throw here,
        // which clip() avoids by checking the length before calling.
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * Returns the start time of the first sample starting at or after cutHere: with samples
     * 1001/30000 s apart and cutHere 1.0, sample 30 gives 30*1001/30000 = 1.001 s. A track with no
     * samples returns -1, which clip() rejects.
     */
    public static double correctTimeToAccurateSample(Track track, double cutHere) {
        double currentTime = 0;

        double[] timeOfSamples = new double[track.getSampleDurations().length];
        for (int i = 0; i < track.getSampleDurations().length; i++) {

            long delta = track.getSampleDurations()[i];

            timeOfSamples[i] = currentTime;

            currentTime += (double) delta
                    / (double) track.getTrackMetaData().getTimescale();
        }
        // falls back to the last sample time when none reaches cutHere
        double cutTime = -1;
        for (int i = 0; i < timeOfSamples.length; i++) {
            cutTime = timeOfSamples[i];
            if (cutTime >= cutHere) {
                break;
            }
        }
        return cutTime;
    }

}
