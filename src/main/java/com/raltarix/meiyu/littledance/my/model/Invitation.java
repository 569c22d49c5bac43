/*
 * Friend request with sender details, message and status. status is the only field with a setter,
 * so a row can move from pending to added or refused without fetching the request again.
 */
package com.raltarix.meiyu.littledance.my.model;

/**
 * A friend request received by the user.
 */
public class Invitation {
    private int id;
    private String avatar;
    private String nickname;
    private String app_user_type;
    private String message;
    private int status; // 0 待处理, 1 已添加, 2 已拒绝

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getApp_user_type() {
        return app_user_type;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
