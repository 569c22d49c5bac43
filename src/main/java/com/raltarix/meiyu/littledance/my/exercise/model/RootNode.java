package com.raltarix.meiyu.littledance.my.exercise.model;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * Month header of the exercise records list; its children are that month's records.
 */
public class RootNode extends BaseNode {
    private String title;
    private List<BaseNode> children;

    public RootNode(String title, List<BaseNode> children) {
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
