package com.tencent.liteav.demo.superplayer.model.entity;

/**
 * 视频关键帧打点信息
 */
public class PlayKeyFrameDescInfo {
}
