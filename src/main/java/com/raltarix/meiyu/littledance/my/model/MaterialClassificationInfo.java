package com.raltarix.meiyu.littledance.my.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the material category tree; a leaf has an empty children list.
 */
public class MaterialClassificationInfo {
    private int id;
    private String name;
    private String cover_path;
    private List<MaterialClassificationInfo> children;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover_path() {
        return cover_path;
    }

    public List<MaterialClassificationInfo> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }
}
