package com.raltarix.meiyu.littledance.exercise.model;

/**
 * A course tag: its text and its colour ("#RRGGBB").
 */
public class ZxwTag {
    private String tag_name;
    private String color;

    public String getTag_name() {
        return tag_name;
    }

    public String getColor() {
        return color;
    }
}
