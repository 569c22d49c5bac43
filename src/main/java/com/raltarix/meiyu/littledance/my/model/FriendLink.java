/*
 * Holds one link entry for a BaseNode list: a nickname, a drawable resource id, a LinkType, a
 * right-hand text and an int count. Every field has a getter and setter, and the node never has
 * children.
 */
package com.raltarix.meiyu.littledance.my.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class FriendLink extends BaseNode {
    private String nickname;
    private int idRes;

    /**
     * Starts at 0, and only setNewFriendNum changes it; the constructor leaves it alone.
     */
    private int newFriendNum = 0;

    private String rightText;

    private LinkType type;

    public enum LinkType {
        TYPE_NEW_FRIENDS, TYPE_MY_GROUP
    }

    public FriendLink(String nickname, @DrawableRes int idRes, LinkType type) {
        this.nickname = nickname;
        this.idRes = idRes;
        this.type = type;
        // Starts as "" instead of null, so reading getRightText before any setRightText call
        // returns empty text.
        this.rightText = "";
    }


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIdRes() {
        return idRes;
    }

    public void setIdRes(int idRes) {
        this.idRes = idRes;
    }

    public LinkType getType() {
        return type;
    }

    public void setType(LinkType type) {
        this.type = type;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public int getNewFriendNum() {
        return newFriendNum;
    }

    public void setNewFriendNum(int newFriendNum) {
        this.newFriendNum = newFriendNum;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // Returning null makes this a leaf node with nothing to expand.
        return null;
    }
}
