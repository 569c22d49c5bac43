/*
 * Title and source handed to SuperPlayer.play; the title stays empty unless set.
 */
package com.tencent.liteav.demo.superplayer;

/**
 * 播放源：标题与地址（网络地址或本地路径）
 */
public class SuperPlayerModel {

    public String title = "";

    public String url;
}
