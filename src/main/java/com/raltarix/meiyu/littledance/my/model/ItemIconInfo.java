/*
 * Profile row holding an avatar image and a caption. The icon can be replaced through setIcon, and
 * the adapter picks the layout by item type.
 */
package com.raltarix.meiyu.littledance.my.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.raltarix.meiyu.littledance.my.info.MySelfInfoViewModel;

/**
 * Profile row showing the avatar (icon) with a caption.
 */
public class ItemIconInfo implements MultiItemEntity {
    private String icon;
    private String value;

    public ItemIconInfo(MySelfInfoViewModel.ItemType id, String icon, String value) {
        this.icon = icon;
        this.value = value;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int getItemType() {
        // 1 is the icon layout; the edit, action and text rows use 5, 3 and 4.
        return 0x1;
    }
}
