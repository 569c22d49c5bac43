/*
 * Extends ZxwVideoInfo with a video name, a duration string and a list of ZxwVideoBasic parts.
 * Unlike VideoDetailInfo, every added field has a setter.
 */
package com.raltarix.meiyu.littledance.exercise.model;

import java.util.ArrayList;

public class ZxwVideoDetail extends ZxwVideoInfo {
    private String video_name;
    private String duration;
    /**
     * Declared as ArrayList rather than List, so any value passed to the setter must be that
     * concrete type; it stays null until set.
     */
    private ArrayList<ZxwVideoBasic> video_sub;

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ArrayList<ZxwVideoBasic> getVideo_sub() {
        return video_sub;
    }

    public void setVideo_sub(ArrayList<ZxwVideoBasic> video_sub) {
        this.video_sub = video_sub;
    }
}
