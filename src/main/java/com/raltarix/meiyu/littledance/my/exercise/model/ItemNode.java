/*
 * Leaf row of the exercise records tree: one record's id, day and month as ints, a thumbnail URL
 * and text, all set once in the constructor and only read afterwards.
 */
package com.raltarix.meiyu.littledance.my.exercise.model;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * One exercise record (leaf row): its id, date, thumbnail and text.
 */
public class ItemNode extends BaseNode {
    private int itemId;
    private int day;
    private int month;
    private String imageUrl;
    private String content;

    public ItemNode(int itemId, int day, int month, String imageUrl, String content) {
        this.itemId = itemId;
        this.day = day;
        this.month = month;
        this.imageUrl = imageUrl;
        this.content = content;
    }

    public int getItemId() {
        return itemId;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // No children, so the tree adapter has nothing to expand under this row.
        return null;
    }
}
