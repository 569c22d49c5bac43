package com.tencent.liteav.demo.superplayer.model.entity;

/**
 * 视频雪碧图信息
 */
public class PlayImageSpriteInfo {
}
