/*
 * Holds one video lesson record: its id, a cover image URL, a description, a class name, a date
 * kept as three separate strings and an int class time. Every value is set once through the
 * constructor and only read back through getters, since the class has no setters.
 */
package com.raltarix.meiyu.littledance.my.exercise.model;

public class VideoLesson {

    private int id;
    private String cover_url;
    private String description;
    private String class_name;
    /**
     * The date is split into year, month and day strings with no parsing or range check, so any
     * text passed in is returned as is.
     */
    private String year;
    private String month;
    private String day;
    private int class_time;

    /**
     * Stores each argument directly with no checks, so null strings reach the getters unchanged.
     */
    public VideoLesson(int id, String cover_url, String description, String class_name, String year, String month, String day, int class_time) {
        this.id = id;
        this.cover_url = cover_url;
        this.description = description;
        this.class_name = class_name;
        this.year = year;
        this.month = month;
        this.day = day;
        this.class_time = class_time;
    }

    public int getId() {
        return id;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getDescription() {
        return description;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public int getClass_time() {
        return class_time;
    }
}
