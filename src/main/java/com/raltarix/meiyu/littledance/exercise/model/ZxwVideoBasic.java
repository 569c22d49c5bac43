/*
 * Lesson fields exposed through getters only; checked alone has a setter, and it holds the list's
 * selection rather than lesson data.
 */
package com.raltarix.meiyu.littledance.exercise.model;

/**
 * One lesson video of a course. checked marks the lesson picked in the list.
 */
public class ZxwVideoBasic {
    private int id;
    private String video;
    private String video_name;
    /**
     * The duration is kept as a String, exactly as received, and is never parsed here.
     */
    private String duration;
    private int learn_count;
    private boolean locked;
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getVideo() {
        return video;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getDuration() {
        return duration;
    }

    public int getLearn_count() {
        return learn_count;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
