/*
 * Wraps one page of video lessons together with the page size, the current page, the last page
 * number and the total count. No constructor or setter assigns these fields here, so unless they
 * are written some other way they stay 0 and null.
 */
package com.raltarix.meiyu.littledance.my.exercise.model;

import java.util.List;

public class VideoLessonInfo {

    private int page_size;
    private int page;
    private int last_page;
    private int total;
    /**
     * May be null when nothing filled it, so callers should check it before iterating.
     */
    private List<VideoLesson> list;

    public int getPage_size() {
        return page_size;
    }

    public int getPage() {
        return page;
    }

    public int getLast_page() {
        return last_page;
    }

    public int getTotal() {
        return total;
    }

    public List<VideoLesson> getList() {
        return list;
    }
}
