package com.raltarix.meiyu.littledance.setting.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A separator row in settings-style lists.
 */
public class LineInfo implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 2;
    }
}
