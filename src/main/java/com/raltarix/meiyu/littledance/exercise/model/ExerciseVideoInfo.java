/*
 * One page of ExerciseInfo items plus paging numbers (page, page_size, last_page, total), as
 * returned to ExerciseUploadViewModel.requestData for a requested page.
 */
package com.raltarix.meiyu.littledance.exercise.model;

import java.util.List;

public class ExerciseVideoInfo {
    private int page_size;
    private int page;
    private int last_page;
    private int total;
    private List<ExerciseInfo> list;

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

    public List<ExerciseInfo> getList() {
        return list;
    }
}
