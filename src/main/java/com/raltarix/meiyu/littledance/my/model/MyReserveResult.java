/*
 * Read-only page of AccompanyInfo entries, reusing the exercise module's model, with page, page
 * size, last page and total counters. It has only getters.
 */
package com.raltarix.meiyu.littledance.my.model;

import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;

import java.util.List;

public class MyReserveResult {
    private int page_size;
    private int page;
    private int last_page;
    private int total;
    private List<AccompanyInfo> list;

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

    public List<AccompanyInfo> getList() {
        return list;
    }
}
