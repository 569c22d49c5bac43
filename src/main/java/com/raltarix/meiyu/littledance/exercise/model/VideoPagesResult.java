/*
 * One page of ZxwVideoInfo items with the same paging fields as ExerciseVideoInfo (page,
 * page_size, last_page, total), all read-only.
 */
package com.raltarix.meiyu.littledance.exercise.model;

import java.util.List;

public class VideoPagesResult {
    private int page_size;
    private int page;
    private int last_page;
    private int total;
    private List<ZxwVideoInfo> list;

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

    public List<ZxwVideoInfo> getList() {
        return list;
    }
}
