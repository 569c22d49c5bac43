/*
 * Friend row of the letter-indexed friends tree. It has no constructor or setters, so its name,
 * avatar and check state are read-only here.
 */
package com.raltarix.meiyu.littledance.my.model;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A friend row (leaf node): name, avatar and check state.
 */
public class FriendItem extends BaseNode {
    private String nickname;
    private String avatar;
    private boolean checked;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isChecked() {
        return checked;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // Null children make it a leaf under its letter header.
        return null;
    }
}
