/*
 * Holds one row of a settings list for a multi-type adapter. Each row reports view type 1, which
 * sets it apart from separator rows, whose type is 2. The three constructors set nothing extra, a
 * display value, or the selected flag, so value stays null and select stays false when not given.
 * Both can still be changed later through their setters.
 */
package com.raltarix.meiyu.littledance.setting.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.raltarix.meiyu.littledance.setting.SettingsViewModel;

/**
 * A settings row: its id, title, and either a value shown on the right or a selected state.
 */
public class ItemInfo implements MultiItemEntity {
    private SettingsViewModel.ItemType id;
    private String name;
    private String value;
    private boolean select;

    public ItemInfo(SettingsViewModel.ItemType id, String name) {
        this.id = id;
        this.name = name;
    }

    public ItemInfo(SettingsViewModel.ItemType id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public ItemInfo(SettingsViewModel.ItemType id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.select = select;
    }

    public SettingsViewModel.ItemType getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
