/*
 * Copies a time range of an MP4's video track, and its audio track if there is one, into a new MP4
 * without re-encoding, reading samples with MediaExtractor and writing them with MediaMuxer. It
 * first adds the tracks to the muxer and checks the range against the video duration. It then
 * copies video samples from the sync frame at or before startTime. After that it switches the
 * extractor to the audio track and copies audio samples with timestamps rebuilt from a fixed step.
 * The extractor, muxer and format are instance fields, so concurrent calls on one instance would
 * share them.
 */
package com.pelnero.videohandlelib;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/** 视频剪切工具类
 * long lenth 时间单位：微秒
 */
public class VideoClip {
    private String mime = null;

    private MediaExtractor mMediaExtractor;
    private MediaMuxer mMediaMuxer;
    private MediaFormat mMediaFormat;

    /**
     *  裁剪视频
     * @param sourcePath
     * @param targetPath
     * @param startTime 微秒
     * @param lenth 微秒
     * @return 是否裁剪成功
     */
    public boolean clipVideo(String sourcePath,String targetPath,long startTime,long lenth){
        // A new extractor on each call replaces the field.
        mMediaExtractor = new MediaExtractor();

        // Extractor track numbers default to 0; videoIndex and audioIndex are muxer track numbers
        // and stay -1 until a track of that kind is added.
        int videoTrackIndex = 0; //视频轨道
        int audioTrackIndex = 0; //音频轨道
        int videoIndex = -1;
        int audioIndex = -1;

        try{
            //初始化抽取器
            mMediaExtractor.setDataSource(sourcePath);

            //初始化合成器
            mMediaMuxer = new MediaMuxer(targetPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }catch (Exception e){
            // Setup failed before or while creating the muxer, so only the extractor is released.
            mMediaExtractor.release();
            return false;
        }

        // The video track's largest sample size sizes the one buffer used for both video and audio
        // reads.
        int maxByteCount=0; //视频最大输入
        for(int i=0;i<mMediaExtractor.getTrackCount();i++){
            try{
                mMediaFormat = mMediaExtractor.getTrackFormat(i);
                mime = mMediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    videoTrackIndex = i;
                    maxByteCount = mMediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    long duration = mMediaFormat.getLong(MediaFormat.KEY_DURATION);
                    //进行微秒的判断
                    if(startTime >= duration){
                        releaseAll();
                        return false;
                    }
                    // All times are in microseconds, and a length of 0 means copy to the end.
                    // Example: duration 10,000,000, start 2,000,000 and length 9,000,000 sum to
                    // 11,000,000, which is not below the duration, so the call fails.
                    if(lenth!=0){
                        if((lenth+startTime)>=duration){
                            releaseAll();
                            return false;
                        }
                    }
                    // Tracks must be added before the muxer is started.
                    videoIndex = mMediaMuxer.addTrack(mMediaFormat);
                }else if (mime != null && mime.startsWith("audio/")) {
                    //音频
                    audioTrackIndex = i;
                    audioIndex = mMediaMuxer.addTrack(mMediaFormat);
                }
            }catch(Exception e){
                releaseAll();
                return false;
            }

        }

        //申请bytebuffer接收 微秒
        ByteBuffer byteBuffer = ByteBuffer.allocate(maxByteCount);
        try{
        // The muxer has to be started before any sample is written.
        mMediaMuxer.start();

        mMediaExtractor.selectTrack(videoTrackIndex);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Seeking to the previous sync frame makes the clip begin on a keyframe. Example: start
        // 2,500,000 with a keyframe at 2,000,000 writes the keyframe at 0 and the sample at
        // 2,500,000 at 500,000.
        mMediaExtractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long firstTimestamp = mMediaExtractor.getSampleTime();
        while(true){
            int readSampleSize = mMediaExtractor.readSampleData(byteBuffer,0);
            if(readSampleSize<0){
                mMediaExtractor.unselectTrack(videoTrackIndex);
                break;
            }
            //通过我们的抽取器读取的流索引
            mMediaExtractor.getSampleTrackIndex();
            //视频帧的时间戳
            long timestamp = mMediaExtractor.getSampleTime();
            //视频帧的类型
            int flags = mMediaExtractor.getSampleFlags();

            //保证视频不会超出
            if(lenth!=0){
                // The copy ends at the first sample past startTime + lenth, or at the end of the
                // stream when readSampleSize is negative.
                if(timestamp > (startTime+lenth)){
                    mMediaExtractor.unselectTrack(videoTrackIndex);
                    break;
                }
            }

            // Advancing before writing is fine, because the sample is already in the buffer.
            mMediaExtractor.advance();

            bufferInfo.offset=0;
            bufferInfo.size = readSampleSize;
            bufferInfo.flags = flags;
            // Samples come in decode order, so each keeps its own presentation time, counted from
            // the first frame written: frames with B-frames stay in display order.
            bufferInfo.presentationTimeUs = timestamp - firstTimestamp;
            mMediaMuxer.writeSampleData(videoIndex,byteBuffer,bufferInfo);

        }

        //轨道切换
        if(audioIndex != -1){
        // The video track was unselected when its loop ended, so only audio samples are read from
        // here on.
        mMediaExtractor.selectTrack(audioTrackIndex);
        MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
        audioBufferInfo.presentationTimeUs = 0;
        // Measures the gap between two audio samples: it skips one sample if the current time is
        // 0, then takes the difference between the next two sample times. Example: samples at 0,
        // 23,219 and 46,439 give a step of 23,220.
        mMediaExtractor.readSampleData(byteBuffer,0);
        if(mMediaExtractor.getSampleTime() == 0){
            mMediaExtractor.advance();
        }
        mMediaExtractor.readSampleData(byteBuffer,0);
        long audioTimeTemp = mMediaExtractor.getSampleTime();
        mMediaExtractor.advance();
        mMediaExtractor.readSampleData(byteBuffer,0);
        long audioOffset = Math.abs(mMediaExtractor.getSampleTime() - audioTimeTemp);

        // Audio starts at the sync sample closest to startTime, which may be slightly before or
        // after it.
        mMediaExtractor.seekTo(startTime,MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        while(true){
            int readSampleSize = mMediaExtractor.readSampleData(byteBuffer,0);
            if(readSampleSize<0){
                mMediaExtractor.unselectTrack(audioTrackIndex);
                break;
            }
            //通过我们的抽取器读取的流索引
            mMediaExtractor.getSampleTrackIndex();
            //音频帧的时间戳
            long timestamp = mMediaExtractor.getSampleTime();

            //保证音频不会超出
            if(lenth!=0){
                if(timestamp > (startTime+lenth)){
                    mMediaExtractor.unselectTrack(audioTrackIndex);
                    break;
                }
            }

            mMediaExtractor.advance();

            audioBufferInfo.offset=0;
            audioBufferInfo.size = readSampleSize;
            // Audio samples are written with flags left at 0.
            mMediaMuxer.writeSampleData(audioIndex,byteBuffer,audioBufferInfo);

            // Audio times ignore the source timestamps: the samples are placed at 0, step, 2×step
            // and so on, so with a step of 23,220 the third sample lands at 46,440.
            audioBufferInfo.presentationTimeUs += audioOffset;
        }
        }
        // stop finalizes the file. There is no catch, so an exception in this block reaches the
        // caller after finally has released everything, and the method does not return false.
        mMediaMuxer.stop();
        }finally{
        releaseAll();
        }

        return true;
    }

    /**
     * Frees both the extractor and the muxer; it is called on every exit after the muxer was
     * created.
     */
    private void releaseAll(){
        mMediaExtractor.release();
        mMediaExtractor = null;
        mMediaMuxer.release();
    }
}
