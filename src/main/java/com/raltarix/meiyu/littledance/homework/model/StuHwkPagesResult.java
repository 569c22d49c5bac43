/*
 * Holds one page of HwkDetail_Stu entries with its paging counters. No constructor or setter
 * assigns the fields, so until something fills them getList() returns null and the counters read
 * 0.
 */
package com.raltarix.meiyu.littledance.homework.model;

import java.util.List;

public class StuHwkPagesResult {
    private int page_size;
    private int page;
    private int last_page;
    private int total;
    private List<HwkDetail_Stu> list;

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

    public List<HwkDetail_Stu> getList() {
        return list;
    }
}
