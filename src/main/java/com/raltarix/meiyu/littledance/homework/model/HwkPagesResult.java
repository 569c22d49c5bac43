/*
 * Holds one page of a paged homework query: the page size, current page, last page, total match
 * count and the HwkDetail items on that page, readable through getters only.
 */
package com.raltarix.meiyu.littledance.homework.model;

import java.util.List;

public class HwkPagesResult {
    private int page_size; //每页数据条数
    private int page; //当前页码
    private int last_page; //最后页码
    private int total; //本次查询数据总数
    private List<HwkDetail> list; //作业信息数组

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

    public List<HwkDetail> getList() {
        return list;
    }
}
