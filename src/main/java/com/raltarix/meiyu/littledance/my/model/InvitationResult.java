/*
 * Read-only page of Invitation entries with page, page size, last page and total. It has no
 * setters or constructor arguments, so its fields are only filled by field-level population.
 */
package com.raltarix.meiyu.littledance.my.model;

import java.util.List;

public class InvitationResult {
    private int page_size;
    private int page;
    private int last_page;
    private int total;
    private List<Invitation> list;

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

    public List<Invitation> getList() {
        return list;
    }
}
