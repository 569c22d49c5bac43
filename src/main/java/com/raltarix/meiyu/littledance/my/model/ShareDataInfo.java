/*
 * Learning totals for the share card: minutes, days and class count as ints, and the time span
 * kept as an unparsed string.
 */
package com.raltarix.meiyu.littledance.my.model;

/**
 * Learning totals shown on the share card.
 */
public class ShareDataInfo {
    private int minutes;
    private int days;
    private int class_count;
    private String between_time;

    public int getMinutes() {
        return minutes;
    }

    public int getDays() {
        return days;
    }

    public int getClass_count() {
        return class_count;
    }

    public String getBetween_time() {
        return between_time;
    }
}
