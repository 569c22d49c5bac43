/*
 * Holds one homework listing entry: its ids, the teacher's id, nickname and avatar, and creation
 * and end times kept as strings. The constructor fills every field except today_is_submit, which
 * stays 0 until its setter is called.
 */
package com.raltarix.meiyu.littledance.homework.model;

public class NewHomeworkInfo {
    private int id;
    /**
     * Kept separately from id; nothing in this class relates the two values.
     */
    private int zy_id;
    /**
     * The constructor never sets this field, so new instances read 0 here.
     */
    private int today_is_submit;
    private int teacher_user_id;
    private String teacher_nickname;
    /**
     * ctime and end_time are stored as raw strings with no parsing or validation, so callers must
     * compare or format them themselves.
     */
    private String ctime;
    private String teacher_avatar;
    private String end_time;

    public NewHomeworkInfo(int id, int zy_id, int teacher_user_id, String teacher_nickname, String ctime, String teacher_avatar, String end_time) {
        this.id = id;
        this.zy_id = zy_id;
        this.teacher_user_id = teacher_user_id;
        this.teacher_nickname = teacher_nickname;
        this.ctime = ctime;
        this.teacher_avatar = teacher_avatar;
        this.end_time = end_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZy_id() {
        return zy_id;
    }

    public void setZy_id(int zy_id) {
        this.zy_id = zy_id;
    }

    public int getToday_is_submit() {
        return today_is_submit;
    }

    public void setToday_is_submit(int today_is_submit) {
        this.today_is_submit = today_is_submit;
    }

    public int getTeacher_user_id() {
        return teacher_user_id;
    }

    public void setTeacher_user_id(int teacher_user_id) {
        this.teacher_user_id = teacher_user_id;
    }

    public String getTeacher_nickname() {
        return teacher_nickname;
    }

    public void setTeacher_nickname(String teacher_nickname) {
        this.teacher_nickname = teacher_nickname;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public void setTeacher_avatar(String teacher_avatar) {
        this.teacher_avatar = teacher_avatar;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
