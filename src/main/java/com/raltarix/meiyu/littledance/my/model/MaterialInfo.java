/*
 * One teaching material as the server lists it. Serializable lets it travel whole in an Intent
 * extra or Bundle. Every field is read-only except is_collected, which setIs_collected changes so
 * the collect state can be shown without reloading.
 */
package com.raltarix.meiyu.littledance.my.model;

import java.io.Serializable;

/**
 * One teaching material (image, audio or video) as the server lists it.
 */
public class MaterialInfo implements Serializable {
    private int res_id;
    private String type_name;
    private String origin_name;
    private String cover_path;
    private String full_path;
    private String file_type; // image / audio / video
    /**
     * Digest of the file's content as a string.
     */
    private String file_md5;
    /**
     * A long, so sizes above 2 GB still fit.
     */
    private long file_size;
    private String file_ext;
    private int duration; // 秒
    /**
     * An int flag, not a boolean.
     */
    private int is_collected;

    public int getRes_id() {
        return res_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getOrigin_name() {
        return origin_name;
    }

    public String getCover_path() {
        return cover_path;
    }

    public String getFull_path() {
        return full_path;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public long getFile_size() {
        return file_size;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public int getDuration() {
        return duration;
    }

    public int getIs_collected() {
        return is_collected;
    }

    public void setIs_collected(int is_collected) {
        this.is_collected = is_collected;
    }
}
