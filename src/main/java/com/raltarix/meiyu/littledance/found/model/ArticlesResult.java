/*
 * Holds one page of articles together with last_page, the number of the final page.
 */
package com.raltarix.meiyu.littledance.found.model;

import java.util.List;

/**
 * One page of articles.
 */
public class ArticlesResult {
    private int last_page;
    private List<ArticleInfo> list;

    public int getLast_page() {
        return last_page;
    }

    public List<ArticleInfo> getList() {
        return list;
    }
}
