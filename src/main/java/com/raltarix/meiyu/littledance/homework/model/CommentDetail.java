package com.raltarix.meiyu.littledance.homework.model;

import java.util.ArrayList;

/**
 * A teacher's comment on a submitted exercise: text, star rating, attached files and the
 * teacher's name and avatar.
 */
public class CommentDetail {
    private int id;
    private String content;
    private String ctime;
    private float star;
    private String teacher_nickname;
    private String teacher_avatar;
    private ArrayList<MediaFileInfo> files;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public float getStar() {
        return star;
    }

    public String getTeacher_nickname() {
        return teacher_nickname;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public ArrayList<MediaFileInfo> getFiles() {
        return files;
    }
}
