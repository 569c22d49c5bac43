/*
 * Profile row whose value can be edited. The multi-type adapter picks its layout from getItemType,
 * and setValue replaces the value after an edit.
 */
package com.raltarix.meiyu.littledance.my.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.raltarix.meiyu.littledance.my.info.MySelfInfoViewModel;

/**
 * Profile row with a title and an editable value.
 */
public class ItemEditInfo implements MultiItemEntity {
    private String key;
    private String value;

    public ItemEditInfo(MySelfInfoViewModel.ItemType id, String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int getItemType() {
        // 5 keeps this row apart from the icon (1), action (3) and text (4) rows in the same
        // adapter.
        return 0x5;
    }
}
