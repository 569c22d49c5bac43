/*
 * Pairs a numeric weight with its display text; getPickerViewText returns that text, so a picker
 * wheel shows the label while getWeight supplies the value.
 */
package com.raltarix.meiyu.littledance.launcher.model;

import com.contrarywind.interfaces.IPickerViewData;

public class WeightInfo implements IPickerViewData {
    private int weight;
    private String textWeight;

    public WeightInfo(int weight, String textWeight) {
        this.weight = weight;
        this.textWeight = textWeight;
    }

    public int getWeight() {
        return weight;
    }

    public String getTextWeight() {
        return textWeight;
    }

    @Override
    public String getPickerViewText() {
        return textWeight;
    }
}
