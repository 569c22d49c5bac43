/*
 * One page of materials, plus the server's last_page number.
 */
package com.raltarix.meiyu.littledance.my.model;

import java.util.List;

/**
 * One page of materials.
 */
public class MaterialResult {
    private int last_page;
    private List<MaterialInfo> list;

    public int getLast_page() {
        return last_page;
    }

    public List<MaterialInfo> getList() {
        return list;
    }
}
