/*
 * Profile row whose value is chosen by tapping. Unlike the other profile rows it keeps its
 * ItemType, so a click handler can tell from getId which field was tapped and then store the
 * choice through setValue.
 */
package com.raltarix.meiyu.littledance.my.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.raltarix.meiyu.littledance.my.info.MySelfInfoViewModel;

/**
 * Profile row with a title and a value chosen by tapping the row.
 */
public class ItemTextInfo implements MultiItemEntity {
    private MySelfInfoViewModel.ItemType id;
    private String key;
    private String value;

    public ItemTextInfo(MySelfInfoViewModel.ItemType id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public MySelfInfoViewModel.ItemType getId() {
        return id;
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
        // 4 selects this layout; the icon, action and edit rows use 1, 3 and 5.
        return 0x4;
    }
}
