/*
 * Pairs a drawable resource id with a text label for one settings row. Both are given at
 * construction and can be replaced later through setters.
 */
package com.raltarix.meiyu.littledance.my.model;

import androidx.annotation.DrawableRes;

public class MySettingsInfo {
    public MySettingsInfo(@DrawableRes int drawableRes, String item) {
        this.drawableRes = drawableRes;
        this.item = item;
    }

    /**
     * The annotation lets Android lint check that ints assigned here are drawable ids.
     */
    @DrawableRes
    private int drawableRes;
    private String item;

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
