package com.raltarix.meiyu.littledance.my.model;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * Letter header of the friends list; its children are the friends under that letter.
 */
public class FriendIndex extends BaseNode {
    private String title;
    private List<BaseNode> children;

    public FriendIndex(String title, List<BaseNode> children) {
        this.title = title;
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return children;
    }
}
