/*
 * Read-only holder for three int counters (join count, learning days and learning minutes) with
 * getters only.
 */
package com.raltarix.meiyu.littledance.my.model;

public class StudyData {
    private int join_count;
    private int learn_days;
    private int  learn_minutes;

    public int getLearn_minutes() {
        return learn_minutes;
    }

    public int getLearn_days() {
        return learn_days;
    }

    public int getJoin_count() {
        return join_count;
    }
}
