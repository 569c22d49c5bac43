/*
 * Holds the fields of a file record, with getters and no setters or constructor, so values can
 * only be set by reflection-based population. Size and creation time are kept as strings and never
 * parsed here.
 */
package com.raltarix.meiyu.littledance.launcher.model;

public class FileResult {

    private int id;
    private String file_ext;
    private String file_md5;
    private String origin_name;
    private String scene_type;
    private String full_path;
    private String file_size;
    private String ctime;

    public int getId() {
        return id;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public String getOrigin_name() {
        return origin_name;
    }

    public String getFull_path() {
        return full_path;
    }

    public String getFile_size() {
        return file_size;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public String getScene_type() {
        return scene_type;
    }

    public String getCtime() {
        return ctime;
    }
}
