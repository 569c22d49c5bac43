/*
 * A list entry holding one text. getItemType returns VideoDetailAdapter.TYPE_NORMAL, so the
 * multi-type adapter treats it as a normal row.
 */
package com.raltarix.meiyu.littledance.exercise.details.video;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Plain text row of the course detail list.
 */
public class TextViewNormalInfo implements MultiItemEntity {
    private String name;

    public TextViewNormalInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getItemType() {
        return VideoDetailAdapter.TYPE_NORMAL;
    }
}
