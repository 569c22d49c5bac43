/*
 * Details of one friend, with the ids of the friend's groups. Only tags_id can be changed;
 * setTags_id replaces the list, and getTags_id returns the stored list itself, so edits made
 * through it change this object too.
 */
package com.raltarix.meiyu.littledance.my.model;

import java.util.ArrayList;

/**
 * Details of one friend, with the ids of the groups the friend is in.
 */
public class FriendInfo {
    private int user_id;
    private String avatar;
    private String nickname;
    private String app_user_type;
    private ArrayList<Integer> tags_id;

    public int getUser_id() {
        return user_id;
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

    public ArrayList<Integer> getTags_id() {
        return tags_id;
    }

    public void setTags_id(ArrayList<Integer> tags_id) {
        this.tags_id = tags_id;
    }
}
