package com.raltarix.meiyu.littledance.exercise.model;

import java.util.ArrayList;

/**
 * One course in the course lists: name, cover, description, view count and tags.
 * res_type_id_path is the path of the material type its music belongs to.
 */
public class ZxwVideoInfo {
    private int id;
    private String name;
    private String description;
    private int view_count;
    private String cover;
    private ArrayList<ZxwTag> tags;
    private String res_type_id_path;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getView_count() {
        return view_count;
    }

    public String getCover() {
        return cover;
    }

    public ArrayList<ZxwTag> getTags() {
        return tags;
    }

    public String getRes_type_id_path() {
        return res_type_id_path;
    }
}
