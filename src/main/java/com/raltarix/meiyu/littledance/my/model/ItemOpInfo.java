/*
 * Profile row showing a title, a value and an action label. All three are set by the constructor
 * and have no setters.
 */
package com.raltarix.meiyu.littledance.my.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.raltarix.meiyu.littledance.my.info.MySelfInfoViewModel;

/**
 * Profile row with a title, a value and an action label (e.g. copy).
 */
public class ItemOpInfo implements MultiItemEntity {
    private String key;
    private String value;
    private String op;

    public ItemOpInfo(MySelfInfoViewModel.ItemType id, String key, String value, String op) {
        this.key = key;
        this.value = value;
        this.op = op;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getOp() {
        return op;
    }

    @Override
    public int getItemType() {
        // 3 selects the action layout; the icon, text and edit rows use 1, 4 and 5.
        return 0x3;
    }
}
