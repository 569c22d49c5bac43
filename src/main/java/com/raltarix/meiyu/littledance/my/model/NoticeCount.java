package com.raltarix.meiyu.littledance.my.model;

/**
 * Number of unread notices of one type.
 */
public class NoticeCount {
    private int count;

    public int getCount() {
        return count;
    }
}
