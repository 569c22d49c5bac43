package com.raltarix.meiyu.littledance.my.model;

/**
 * One child of the signed-in parent.
 */
public class MyChildrenInfo {
    private int user_id;
    private String nickname;

    public int getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }
}
