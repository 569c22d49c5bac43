/*
 * Holds the detail record of one contest and its list of images. Fields have getters but no
 * setters or constructor, so they can only be filled by reflection-based parsing. Otherwise they
 * keep Java defaults: null for the strings and the list, 0 for the numbers.
 */
package com.raltarix.meiyu.littledance.live.model;

import java.util.List;

public class LiveDetailData {
    private int id;
    private String share_url;
    private String name;
    private String cover;
    /**
     * Start, end and creation times are kept as raw strings; nothing here parses or checks their
     * format.
     */
    private String start_time;
    private String end_time;
    private String company;
    private String help_company;
    private String description;
    private String video_url;
    private String live_url;
    private String ctime;
    private int status;
    private int view_count;

    /**
     * Null unless filled by parsing, so callers should check it before iterating.
     */
    private List<ImageInfo> images;

    public int getId() {
        return id;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getCompany() {
        return company;
    }

    public String getHelp_company() {
        return help_company;
    }

    public String getDescription() {
        return description;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getLive_url() {
        return live_url;
    }

    public String getCtime() {
        return ctime;
    }

    public int getStatus() {
        return status;
    }

    public int getView_count() {
        return view_count;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    /**
     * One image entry; ImageAdapter reads only its url.
     */
    public static class ImageInfo {
        private int id;
        private String url;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
