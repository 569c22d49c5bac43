/*
 * A list entry holding one text. getItemType returns VideoDetailAdapter.TYPE_TITLE, so the
 * multi-type adapter treats it as a title row.
 */
package com.raltarix.meiyu.littledance.exercise.details.video;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Section title row of the course detail list.
 */
public class TextViewTitleInfo implements MultiItemEntity {
    private String name;

    public TextViewTitleInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getItemType() {
        return VideoDetailAdapter.TYPE_TITLE;
    }
}
