/*
 * Plain holder for a video's bitrate, frame size, fps, duration, rotation, profile and codec.
 */
package com.raltarix.meiyu.littledance.media;

public class VideoInfo {
    public int bitrate;
    public int width;
    public int height;
    public int fps;
    public long duration;
    public int rotation;
    public int profile;
    public String videoCodec;

}
