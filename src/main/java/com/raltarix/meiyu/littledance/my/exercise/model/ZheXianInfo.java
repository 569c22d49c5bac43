/*
 * Pairs a text label and a minute count with a nested start/end time span. The outer fields can be
 * replaced through setters. The span's fields have no setters or constructor, so they are only
 * assigned from code in the same package.
 */
package com.raltarix.meiyu.littledance.my.exercise.model;

public class ZheXianInfo {

    private String txt;
    private int minutes;
    private TimeBetween time_between;

    public ZheXianInfo(String txt, int minutes, TimeBetween time_between) {
        this.txt = txt;
        this.minutes = minutes;
        this.time_between = time_between;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public TimeBetween getTime_between() {
        return time_between;
    }

    public void setTime_between(TimeBetween time_between) {
        this.time_between = time_between;
    }

    /**
     * start and end are package-private longs read through getters. Nothing here checks that start
     * is at most end or fixes their unit.
     */
    public static class TimeBetween {
        long start;
        long end;

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }
}
