/*
 * Holds a private list of player views that the constructor creates empty; addVideoView takes no
 * argument and leaves the list unchanged.
 */
package com.raltarix.meiyu.littledance;

import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerManager {

    private List<SuperPlayerView> videoViews;


    public VideoPlayerManager() {
        videoViews = new ArrayList<>();

    }

    public void addVideoView(){

    }
}
