/*
 * Describes one video quality option, carrying only its display title.
 */
package com.tencent.liteav.demo.superplayer.model.entity;

/**
 * 清晰度
 */
public class VideoQuality {

    public String title;
}
