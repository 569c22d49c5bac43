package com.raltarix.meiyu.littledance.exercise.model;

/**
 * One row of the exercise detail list: title, text and cover picture.
 */
public class ExerciseDetailInfo {
    private String title;
    private String content;
    private String coverUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
