/*
 * Profile of a user, filled by a constructor that sets all 14 fields. Only avatar, nickname, sex,
 * birthday, height and address have setters; the other fields stay as constructed or read.
 * isStudent and isSuperVisor compare only app_user_type with fixed strings.
 */
package com.raltarix.meiyu.littledance.my.model;

/**
 * Profile of the signed-in user (or of another user looked up by key). Read from the server and
 * kept as JSON under "key_myself_info", so the field names are the JSON keys.
 */
public class MySelfInfo {
    private int id;
    private String mobile;
    /**
     * Separate from app_user_type; the role checks never look at it.
     */
    private String user_type;
    private String app_user_type; // student / teacher / manager_teacher
    private String avatar;
    private String nickname;
    private int sex; // 0 男, 1 女
    private String birthday;
    private int height;
    private int weight;
    private String address;
    private String ctime;
    private int need_perfect_info; // 1: 需要完善个人信息
    private String qrcode_url;

    /**
     * Arguments follow the field order; swapping height and weight, or any two String arguments,
     * still compiles.
     */
    public MySelfInfo(int id, String mobile, String user_type, String app_user_type, String avatar,
                      String nickname, int sex, String birthday, int height, int weight,
                      String address, String ctime, int need_perfect_info, String qrcode_url) {
        this.id = id;
        this.mobile = mobile;
        this.user_type = user_type;
        this.app_user_type = app_user_type;
        this.avatar = avatar;
        this.nickname = nickname;
        this.sex = sex;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
        this.address = address;
        this.ctime = ctime;
        this.need_perfect_info = need_perfect_info;
        this.qrcode_url = qrcode_url;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getApp_user_type() {
        return app_user_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCtime() {
        return ctime;
    }

    public int getNeed_perfect_info() {
        return need_perfect_info;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    /**
     * A null app_user_type gives false instead of throwing.
     */
    public boolean isStudent() {
        return "student".equals(app_user_type);
    }

    /**
     * Only "manager_teacher" counts; a plain "teacher" is false here and in isStudent.
     */
    public boolean isSuperVisor() {
        return "manager_teacher".equals(app_user_type);
    }
}
