package com.raltarix.meiyu.littledance.my.model;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.raltarix.meiyu.littledance.my.exercise.model.RootNode;

import java.util.List;

/**
 * Letter header of the friends list; its children are the friends under that letter. It holds the
 * same title and children as the exercise list's month header.
 */
public class FriendIndex extends RootNode {

    public FriendIndex(String title, List<BaseNode> children) {
        super(title, children);
    }
}
