/*
 * Title, video file path and cover image path of one help video; all read-only.
 */
package com.raltarix.meiyu.littledance.my.model;

/**
 * One help video of the user manual.
 */
public class HelpVideo {
    private String title;
    private String file_path;
    private String cover_path;

    public String getTitle() {
        return title;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getCover_path() {
        return cover_path;
    }
}
