/*
 * Pairs a numeric height with its display text; getPickerViewText returns that text, so a picker
 * wheel shows the label while getHeight supplies the value.
 */
package com.raltarix.meiyu.littledance.launcher.model;

import com.contrarywind.interfaces.IPickerViewData;

public class HeightInfo implements IPickerViewData {
    private int height;
    private String textHeight;

    public HeightInfo(int height, String textHeight) {
        this.height = height;
        this.textHeight = textHeight;
    }

    public int getHeight() {
        return height;
    }

    public String getTextHeight() {
        return textHeight;
    }

    @Override
    public String getPickerViewText() {
        return textHeight;
    }
}
