/*
 * One shared post, fixed by its constructor. Day and month are Strings here, while ItemNode holds
 * them as ints.
 */
package com.raltarix.meiyu.littledance.my.model;

/**
 * One shared post: its date (day and month), picture and text.
 */
public class ShareInfo {
    private String day;
    private String month;
    private String imageUrl;
    private String content;

    public ShareInfo(String day, String month, String imageUrl, String content) {
        this.day = day;
        this.month = month;
        this.imageUrl = imageUrl;
        this.content = content;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }
}
