/*
 * Builds ffmpeg command lines as string lists and hands them to a native library, which runs them
 * and returns an integer result. cut chains two steps: a stream-copy trim into a temporary file,
 * then a re-encode that caps frame rate and size. It then deletes the temporary file. While the
 * listener form of transcode runs, a background thread polls native progress and speed every 500
 * ms and reports a percentage and the remaining seconds. The static progressThread field is shared
 * between that transcode and ffmpeg_exit, which stops the poller before asking the native side to
 * exit.
 */
package com.raltarix.meiyu.littledance;

import android.util.Log;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.media.VideoInfo;

import java.io.File;
import java.util.ArrayList;

public class FFmpegCmd {

    /**
     * Set only by the listener form of transcode, and cleared by it or by ffmpeg_exit; volatile so
     * that a stop from another thread sees the current poller.
     */
    private static volatile TranscodeProgressThread progressThread;

    static {
        // Runs once at class initialization; if any library cannot be loaded, UnsatisfiedLinkError
        // is thrown and the class cannot be used.
        System.loadLibrary("avcodec");
        System.loadLibrary("postproc");
        System.loadLibrary("avdevice");
        System.loadLibrary("avfilter");
        System.loadLibrary("avformat");
        System.loadLibrary("avutil");
        System.loadLibrary("FfmpegAndroid");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
    }

    /**
     * getProgress and getSpeed are polled from the poller thread while run is still working on the
     * caller's thread.
     */
    private static native int run(int cmdLen, String[] cmdLine);

    private static native String retrieveInfo(String cmdLine);

    private static native int exit();

    private static native int getProgress();

    private static native double getSpeed();

    /**
     * 接收命令
     *
     * @param cmd commands
     * @return result
     */
    public static int run(ArrayList<String> cmd) {
        // toArray fills the pre-sized array, and the list's size is passed as the argument count.
        String[] cmds = new String[cmd.size()];
        Log.d("FFmpegCmd", "run: " + cmd.toString());
        return run(cmd.size(), cmd.toArray(cmds));
    }

    /**
     * 接收命令
     *
     * @param cmd commands
     * @return result
     */
    public static int run(String[] cmd) {
        return run(cmd.length, cmd);
    }

    /**
     * 停止任务
     */
    public static int ffmpeg_exit() {

        // Copied to a local so that the null check, exit and join all act on the same thread
        // object even if transcode clears the field meanwhile.
        TranscodeProgressThread thread = progressThread;
        if (thread != null) {
            thread.exit();

            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            progressThread = null;

            // The native exit is reached only when a poller is registered, so a command started
            // without a listener is not signalled here.
            exit();
        }

        return 0;
    }

    /**
     * mp4 moov 前置（faststart）
     */
    public static int aheadMp4Moov(String src, String des) {
        // Copies both streams unchanged and only rewrites the container so that its index sits at
        // the start of the file; -y overwrites des.
        ArrayList<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(src);
        cmd.add("-c:v");
        cmd.add("copy");
        cmd.add("-c:a");
        cmd.add("copy");
        cmd.add("-movflags");
        cmd.add("faststart");

        cmd.add(des);
        int ret = run(cmd);
        Log.d("FFmpegCmd", "ret: " + ret);
        return ret;
    }

    public interface ProgressListener {
        void onProgressUpdate(int progress, long remainingTime);
    }

    /**
     * 转码
     */
    public static int transcode(String src, String des, int fps, int bitrate, int width, int height, long duration, String preset, VideoInfo videoInfo, ProgressListener progressListener) {
        // The poller is started before the native call because it reports only while that call is
        // working.
        TranscodeProgressThread started = new TranscodeProgressThread(fps, duration, progressListener);
        progressThread = started;
        started.start();

        int ret = transcode(src, des, fps, bitrate, width, height, preset, videoInfo);

        // Re-read because ffmpeg_exit may already have stopped, joined and cleared the poller, in
        // which case nothing is left to stop.
        TranscodeProgressThread thread = progressThread;
        if (thread != null) {
            thread.exit();

            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            progressThread = null;
        }

        return ret;
    }

    /**
     * 转码
     */
    public static int transcode(String src, String des, int fps, int bitrate, int width, int height, String preset, VideoInfo videoInfo) {
        ArrayList<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(src);
        cmd.add("-coder");
        cmd.add("1");
        cmd.add("-refs");
        cmd.add("4");
        cmd.add("-preset");
        cmd.add(preset);
        // Only an h264 source selects libx264 with explicit x264 options; for any other codec,
        // ffmpeg chooses the encoder.
        switch (videoInfo.videoCodec) {
            case "h264":
                cmd.add("-c:v");
                cmd.add("libx264");
                cmd.add("-x264-params");
                cmd.add("profile=high:level=3.1:threads=2:thread_type=1:refs=4");
                break;
        }
        cmd.add("-crf");
        cmd.add("30");

        //转码后文件大小 依赖此参数
        cmd.add("-maxrate");
        cmd.add("1200k");

        // Width 641 gives scale=trunc(641/2)*2:-2, which is 640 wide, with -2 letting ffmpeg
        // choose an even height that keeps the aspect ratio; a width of 0 or less keeps the source
        // size.
        if (width > 0) {
            cmd.add("-vf");
            cmd.add("scale=trunc(" + width + "/2)*2:-2");
        }

        cmd.add("-r");
        cmd.add(String.valueOf(fps));

        cmd.add(des);
        int ret = run(cmd);
        Log.d("FFmpegCmd", "ret: " + ret);
        return ret;
    }

    /**
     * 压缩 剪切
     *
     * @return 剪切命令的结果
     */
    public static int cut(String src, String des, int start, int duration, ProgressListener progressListener) {
        String tmp_des = des;
        // For des /x/clip.mp4 the trim goes to /x/clip_tmp.mp4; with no dot after the first
        // character, tmp_des stays equal to des.
        if (des.lastIndexOf('.') > 0) {
            tmp_des = des.substring(0, des.lastIndexOf('.')) + "_tmp.mp4";
        }

        ArrayList<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        // start and duration are plain numbers, so ffmpeg reads them as seconds; -c copy trims
        // without re-encoding.
        cmd.add("-accurate_seek");
        cmd.add("-i");
        cmd.add(src);
        cmd.add("-ss");
        cmd.add(String.valueOf(start));
        cmd.add("-t");
        cmd.add(String.valueOf(duration));
        cmd.add("-avoid_negative_ts");
        cmd.add("1");
        cmd.add("-c");
        cmd.add("copy");
        cmd.add(tmp_des);
        // The copy step's result is returned if it fails; otherwise the transcode result is.
        int ret = run(cmd);
        Log.d("FFmpegCmd", "ret: " + ret);
        if (ret == 0) {
            // 压缩
            VideoInfo videoInfo = getVideoInfo(tmp_des);
            // Caps bitrate at 600000 and fps at 20, so a 30 fps, 2000000 bps trim becomes 20 fps
            // and 600000.
            int bitrate = videoInfo.bitrate < 600000 ? videoInfo.bitrate : 600000;
            int fps = videoInfo.fps <= 20 ? videoInfo.fps : 20;
            int width = videoInfo.width;
            int height = videoInfo.height;
            // A landscape source wider than 640 becomes 640x360, and any other shape wider than
            // 360 becomes 360x640; for example, 1920x1080 gives 640x360 and 720x1280 gives
            // 360x640.
            if (videoInfo.width > videoInfo.height) {
                if (videoInfo.width > 640) {
                    width = 640;
                    height = 360;
                }
            } else {
                if (videoInfo.width > 360) {
                    width = 360;
                    height = 640;
                }
            }
            // The trimmed file's duration drives the progress percentage, and the ultrafast preset
            // is fixed.
            ret = transcode(tmp_des, des, fps, bitrate, width, height, videoInfo.duration, "ultrafast", videoInfo, progressListener);
        }
        // The temporary file is deleted whether or not either step succeeded.
        if (!tmp_des.equals(des)) {
            new File(tmp_des).delete();
        }
        return ret;
    }

    /**
     * Turns native progress into a percentage of the expected frame count, fps times seconds;
     * listener callbacks arrive on this thread, not on the caller's.
     */
    private static class TranscodeProgressThread extends Thread {
        int mFps;
        long mDuration;
        ProgressListener mListener;

        volatile boolean bExit = false;

        TranscodeProgressThread(int fps, long duration, ProgressListener listener) {
            mFps = fps;
            mDuration = duration;
            mListener = listener;
        }

        public void exit() {
            bExit = true;
        }

        @Override
        public void run() {
            super.run();

            while (!bExit) {
                int p = getProgress();

                if (p > 0) {
                    // mDuration is treated as milliseconds: fps 20 and 10000 ms give 200 expected
                    // frames, so p = 50 yields 5000 / 200 = 25 percent.
                    int percent = (int) Math.ceil((p * 100) / (mFps * mDuration / 1000));
                    double speed = getSpeed();

                    long remainS = 0;
                    if (speed > 0) {
                        // Remaining seconds are the unfinished share of the duration divided by
                        // speed: 10 s at 25 percent with speed 1.5 gives 10 × 0.75 / 1.5 = 5.
                        remainS = (long) ((mDuration / 1000) * (1 - (double) percent / 100) / speed);
                    }
                    mListener.onProgressUpdate(percent, remainS);
                }

                // Checked again so that a stop requested during the callback skips the 500 ms
                // sleep.
                if (bExit) {
                    break;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns an empty VideoInfo when the native call throws or returns null; otherwise Gson maps
     * the returned JSON.
     */
    public static VideoInfo getVideoInfo(String path) {
        String strInfo = null;
        try {
            strInfo = retrieveInfo(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VideoInfo info = new VideoInfo();
        if (strInfo != null) {
            info = new Gson().fromJson(strInfo, VideoInfo.class);
        }
        return info;
    }
}
