/*
 * A singleton keeps a list of video transcode jobs and runs one background thread that, every half
 * second, takes the first job still in state 0 and works out a target size, bitrate and frame rate
 * for it. H.264 sources go through VideoProcessor into a temporary file, which
 * FFmpegCmd.aheadMp4Moov then writes to the final path; if VideoProcessor fails, FFmpeg transcodes
 * from scratch, and other codecs go straight to FFmpeg. Job states (0 waiting, 1 running, 2 done,
 * 3 failed) are shared between the worker and callers, who add, remove and poll jobs and get
 * progress and completion through one callback. mTranscodeTool records which engine is running so
 * a cancel can stop the right one.
 */
package com.raltarix.meiyu.littledance.media;

import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.FFmpegCmd;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.Utils;
import com.raltarix.meiyu.littledance.utils.XLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTranscodeTask {
    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully built
     * object; exitThread sets it back to null, so the next getInstance builds a new task with a
     * new thread.
     */
    private static volatile VideoTranscodeTask instance = null;
    private VideoTranscodeCallback mCallback = null;
    /**
     * Set only by exitThread and never reset, so a stopped instance cannot resume. The worker
     * checks it after the VideoProcessor pass and at the end of each loop pass.
     */
    private volatile boolean  bExit = false;
    /**
     * Width, height, bitrate (bits per second) and fps are recomputed by the worker for each job
     * just before the encode calls.
     */
    private int mTargetWidth;
    private int mTargetHeight;
    private int mTargetBitrate;
    private int mTargetFps;
    /**
     * 2 while VideoProcessor runs, 1 while FFmpeg runs, 0 before any job; it is never reset, so
     * after a job it still names the last engine used.
     */
    private int mTranscodeTool;

    /**
     * Copy-on-write, so the worker's for-each loop walks a snapshot while other threads add or
     * remove jobs.
     */
    private List<VideoTranscodeInfo> mTaskList = new CopyOnWriteArrayList<>();
    /**
     * Created with the object and started by the constructor, so polling begins on the first
     * getInstance call.
     */
    private VideoTranscodeThread mTranscodeThread = new VideoTranscodeThread();

    /**
     * One job. Its destination path is fixed by addTask when the job is made, and only its state
     * changes afterwards.
     */
    public class VideoTranscodeInfo{
        String mSrcPath;
        String mDstPath;
        int    mTranscodestate;

        VideoTranscodeInfo(String srcPath, String dstPath, int transcodeState){
            mSrcPath = srcPath;
            mDstPath = dstPath;
            mTranscodestate = transcodeState;
        }

        public String getSrcPath(){
            return mSrcPath;
        }
        public String getDstPath(){
            return mDstPath;
        }
        //0未转码, 1, 转码中, 2,转码完成, 3,转码失败
        public void setState(int state){
            mTranscodestate = state;
        }

        public int getState(){
            return mTranscodestate;
        }
    }

    public interface VideoTranscodeCallback{
        void onTranscodeProgress(String srcPath, int progress);
        void onTranscodeComplete(String srcPath);
    }

    /**
     * Package-private; code outside this package reaches the task only through getInstance.
     */
    VideoTranscodeTask(){

        mTranscodeThread.start();
    }

    public static VideoTranscodeTask getInstance(){
        if (instance == null){
            synchronized (VideoTranscodeTask.class) {
                if (instance == null) {
                    instance = new VideoTranscodeTask();
                }
            }
        }

        return instance;
    }

    /**
     * Removes every job with this source path, not just the first. A running match first gets its
     * engine stopped. i-- after remove keeps the element that shifted into slot i from being
     * skipped. The worker sees the job gone and then neither sets its state nor calls back.
     */
    public void removeTranscodeTask(String srcPath){
        for (int i=0; i<mTaskList.size(); i++){
            VideoTranscodeInfo videoTranscodeInfo = mTaskList.get(i);
            if (videoTranscodeInfo.getSrcPath().equals(srcPath)){
                if (videoTranscodeInfo.getState() == 1){
                    exitCurTranscodingTask();
                }
                mTaskList.remove(i);
                i--;
            }
        }
    }

    /**
     * Stops the running engine, then sets bExit, so the worker skips the FFmpeg fallback and
     * leaves its loop. join waits for that pass to end, so this must not run on the worker thread
     * itself. Jobs are cleared only after the join.
     */
    public void exitThread(){
        exitCurTranscodingTask();
        bExit = true;

        try {
            mTranscodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        clearTask();
        instance = null;
    }

    public void clearTask(){
        mTaskList.clear();
    }

    /**
     * The destination is the video cache directory, then a "yyyy-MM-dd-HH-mm-ss" timestamp, an
     * underscore and the source file name, so "/x/a.mp4" ends in "_a.mp4". A path whose only slash
     * is at index 0 keeps the whole path as the name. Duplicate sources get separate jobs, and the
     * worker picks up the new state-0 job within about 500 ms.
     */
    public void addTask(String srcPath){

        String videoName = srcPath;

        int index = srcPath.lastIndexOf("/");
        if (index > 0){
            videoName = srcPath.substring(index+1);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

        String dstpath = ApplicationImpl.getAppVideoCacheDir() + File.separator + dateFormat.format(System.currentTimeMillis())
                + "_" + videoName;
        VideoTranscodeInfo videoTranscodeInfo = new VideoTranscodeInfo(srcPath, dstpath, 0);
        mTaskList.add(videoTranscodeInfo);
    }

    /**
     * The bitrate goes to FFmpeg in kbit/s (600000 becomes 600) with the "ultrafast" preset. The
     * worker treats a return of 0 as success.
     */
    private int transcodeUseFfmpeg(String srcPath, String dstPath, int width, int heigth, int bitrate, int frameRate, VideoInfo videoInfo){
        return FFmpegCmd.transcode(srcPath, dstPath, frameRate, bitrate/1000, width, heigth,videoInfo.duration, "ultrafast", videoInfo, new FFmpegCmd.ProgressListener() {
            @Override
            public void onProgressUpdate(int percent, long duration) {

                XLog.d("progress:" + percent);
                if (mCallback != null) {
                    mCallback.onTranscodeProgress(srcPath, percent);
                }
            }
        });
    }

    /**
     * Stops only the engine named by mTranscodeTool; at 0 it does nothing.
     */
    private void exitCurTranscodingTask(){
        if(mTranscodeTool == 2)
            VideoProcessor.processor(Utils.getContext()).exit();
        else if (mTranscodeTool == 1)
            FFmpegCmd.ffmpeg_exit();
    }

    /**
     * Returns 0 if process() completes without throwing and -1 on any exception. Progress is
     * treated as a fraction, so 0.456 is reported as 46.
     */
    private int transcodeUseMediaCodec(String srcPath, String dstPath,int width, int heigth, int bitrate, int frameRate, VideoInfo videoInfo){
        int ret = -1;
        try {
            VideoProcessor.processor(Utils.getContext())
                    .input(srcPath)
                    .output(dstPath)
                    .outWidth(width)
                    .outHeight(heigth)
                    .bitrate(bitrate)
                    .frameRate(frameRate)
                    .iFrameInterval(20)
                    .progressListener(new VideoProgressListener() {
                        @Override
                        public void onProgress(float percent) {

                            if (mCallback != null) {
                                int progress = (int)Math.round(percent*100.0);
                                XLog.d("gggg percent == " +progress);
                                mCallback.onTranscodeProgress(srcPath, progress);
                            }
                        }
                    })
                    .process();
            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * True only when every job is done (2) or failed (3); an empty list also gives true.
     */
    public boolean isAllTaskComplete(){
        for (int i=0; i<mTaskList.size(); i++) {
            VideoTranscodeInfo videoTranscodeInfo = mTaskList.get(i);
            if (videoTranscodeInfo.getState() != 2 && videoTranscodeInfo.getState() != 3){
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the source of the first job in state 1, or null if none is running.
     */
    public String getTranscodingFile(){
        for (int i=0; i<mTaskList.size(); i++){
            VideoTranscodeInfo videoTranscodeInfo = mTaskList.get(i);
            if (videoTranscodeInfo.getState() == 1){
                return videoTranscodeInfo.getSrcPath();
            }
        }

        return null;
    }

    /**
     * Returns the live list, not a copy, so the caller sees later changes and its own changes
     * reach the worker.
     */
    public List<VideoTranscodeInfo> getTranscodeList(){
        return mTaskList;
    }

    /**
     * A single callback; setting another replaces it and null silences all events.
     * onTranscodeComplete is invoked on the worker thread.
     */
    public void setVideoTranscodeCallback(VideoTranscodeCallback callback){
        mCallback = callback;
    }

    private class VideoTranscodeThread extends Thread{
        VideoTranscodeThread(){
        }
        @Override
        public void run() {
            while (!bExit){
                // 取第一个未转码的任务
                VideoTranscodeInfo videoTranscodeInfo = null;
                // Takes the first waiting job in list order, so jobs run one at a time in the
                // order they were added.
                for (VideoTranscodeInfo info : mTaskList) {
                    if (info.getState() == 0){
                        videoTranscodeInfo = info;
                        break;
                    }
                }

                if (videoTranscodeInfo != null){
                    String srcPath = videoTranscodeInfo.getSrcPath();
                    String dstPath = videoTranscodeInfo.getDstPath();

                    int ret = -1;
                    VideoInfo videoInfo = FFmpegCmd.getVideoInfo(srcPath);
                    // Bitrate is capped at 600000 and fps at 20, and lower source values are kept:
                    // a 2000000 bps, 30 fps source gives 600000 and 20, and a 400000 bps one keeps
                    // 400000.
                    mTargetBitrate  = 600000;
                    if (videoInfo.bitrate < 600000 )
                        mTargetBitrate = videoInfo.bitrate;
                    mTargetFps = (videoInfo.fps > 20 ? 20 : videoInfo.fps);

                    int value = Math.max(videoInfo.width, videoInfo.height);
                    int value2 = Math.min(videoInfo.width, videoInfo.height);

                    // Long side scaled so the short side becomes 360, using integer division.
                    // 1920x1080 gives 1920*360/1080 = 640, and 854x480 gives 640 (640.5
                    // truncated). A zero width or height marks the task failed instead.
                    if (value2 == 0) {
                        videoTranscodeInfo.setState(3);
                        if (mCallback != null) {
                            mCallback.onTranscodeComplete(srcPath);
                        }
                        continue;
                    }
                    value = value*360/value2;

                    // /2*2 rounds the long side down to an even number, so 641 becomes 640.
                    // Landscape or square output is 360 high and portrait output is 360 wide:
                    // 720x1280 gives 360x640.
                    if (videoInfo.width >= videoInfo.height){
                        mTargetHeight = 360;
                        mTargetWidth = (value/2*2);
                    }else {
                        mTargetWidth = 360;
                        mTargetHeight = value/2*2;
                    }

                    // Marked running before encoding, so getTranscodingFile reports it and
                    // removeTranscodeTask stops its engine.
                    videoTranscodeInfo.setState(1);

                    if (videoInfo.videoCodec.equals("h264")) {
                        mTranscodeTool = 2;

                        // "…_a.mp4" becomes "…_a_tmp.mp4". With no dot past index 0, the temp path
                        // equals dstPath.
                        String tempPath = dstPath;
                        int index = dstPath.lastIndexOf('.');
                        if (index > 0) {
                            String pathNoEx = dstPath.substring(0, dstPath.lastIndexOf('.'));
                            tempPath = pathNoEx + "_tmp" + ".mp4";
                        }

                        ret = transcodeUseMediaCodec(srcPath, tempPath, mTargetWidth, mTargetHeight,mTargetBitrate, mTargetFps, videoInfo);

                        // Does nothing more if exiting or if the job was removed during the pass.
                        // A failure falls back to FFmpeg writing straight to dstPath.
                        if (!bExit && mTaskList.contains(videoTranscodeInfo)) {
                            if (ret != 0) {
                                mTranscodeTool = 1;
                                ret = transcodeUseFfmpeg(srcPath, dstPath, mTargetWidth, mTargetHeight,mTargetBitrate, mTargetFps, videoInfo);
                            } else {
                                // On 0 the temp file is deleted; on any other result the temp file
                                // is renamed to dstPath.
                                ret = FFmpegCmd.aheadMp4Moov(tempPath, dstPath);
                                if (ret != 0) {
                                     FileUtils.rename(tempPath, dstPath);
                                } else {
                                    new File(tempPath).delete();
                                }
                            }
                        }
                    }else{
                        mTranscodeTool = 1;
                        ret = transcodeUseFfmpeg(srcPath, dstPath, mTargetWidth, mTargetHeight,mTargetBitrate, mTargetFps, videoInfo);
                    }

                    XLog.d("ret == "+ ret);
                    // 检测任务是否还存在（转码期间被用户删除的任务不再更新）
                    if (videoTranscodeInfo != null && mTaskList.contains(videoTranscodeInfo)) {
                        if (ret == 0)
                            videoTranscodeInfo.setState(2);
                        else
                            videoTranscodeInfo.setState(3);

                        exitCurTranscodingTask();

                        if (mCallback != null) {
                            mCallback.onTranscodeComplete(srcPath);
                        }
                    }
                }

                //退出检测必须得在最后
                if (bExit){
                    break;
                }

                try {
                    // A half-second pause after every pass, including one that ran a job; an
                    // interrupt is only logged.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For each done or failed task whose output is an MP4, the first media entry whose origin path
     * equals the source path is repointed to the output file, with its size, name and MD5. If the
     * MP4 check throws (no output file), the entry is left as it is.
     */
    public void updateMediaListAfterTranscode(ArrayList<MediaFileInfo> lstMediaFiles)
    {
        // Goes through getInstance rather than this. After exitThread has cleared the singleton,
        // this builds a new task with an empty list and thread, and the size check then returns.
        List<VideoTranscodeTask.VideoTranscodeInfo> lstVideoTrans = VideoTranscodeTask.getInstance().getTranscodeList();

        if (lstVideoTrans == null || lstVideoTrans.size() <= 0)
            return;

        for (int i=0; i<lstVideoTrans.size(); i++) {
            VideoTranscodeTask.VideoTranscodeInfo videoTranscodeInfo = lstVideoTrans.get(i);
            if (videoTranscodeInfo.getState() == 2 || videoTranscodeInfo.getState() == 3){
                try {
                    if(!Mp4FileCheck.isMp4File(videoTranscodeInfo.getDstPath()))
                    {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                for (int k=0; k<lstMediaFiles.size(); k++){
                    MediaFileInfo mediaFileInfo = lstMediaFiles.get(k);
                    // Entries with a null origin path are skipped, and the break updates only the
                    // first matching entry.
                    if (mediaFileInfo.getOrigin_Path() != null && mediaFileInfo.getOrigin_Path().equals(videoTranscodeInfo.getSrcPath())){
                        String path = videoTranscodeInfo.getDstPath();
                        File file = new File(path);

                        long size = FileUtils.getLength(file);
                        String origin_name = FileUtils.getFileName(file);
                        String file_md5 = FileUtils.getFileMD5ToString(file);
                        mediaFileInfo.setOrigin_Path(path);
                        mediaFileInfo.setFile_md5(file_md5);
                        mediaFileInfo.setFile_size(size);
                        mediaFileInfo.setOrigin_name(origin_name);

                        lstMediaFiles.set(k, mediaFileInfo);
                        break;
                    }
                }
            }
        }
    }
}
