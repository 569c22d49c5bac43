/*
 * Read-only record for one list entry: ids, an int type, cover URL, description, a teacher,
 * collect and like counts, and a time value.
 */
package com.raltarix.meiyu.littledance.my.model;

import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;

public class MyLoveInfo {
    private int id;
    private int type;
    private int collect_id;
    private String cover_url;
    private String description;
    /**
     * Reuses the nested MainTeacher type from the exercise module's AccompanyInfo instead of a
     * local type.
     */
    private AccompanyInfo.MainTeacher main_teacher;
    private int collect_count;
    private int like_count;
    /**
     * The time stays a String, so no date parsing happens here.
     */
    private String ctime;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getDescription() {
        return description;
    }

    public int getCollect_id() {
        return collect_id;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public String getCtime() {
        return ctime;
    }

    public AccompanyInfo.MainTeacher getMain_teacher() {
        return main_teacher;
    }
}
