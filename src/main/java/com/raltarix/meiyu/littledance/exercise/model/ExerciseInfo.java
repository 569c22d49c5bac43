/*
 * Plain data holder for one exercise video entry: name, description, cover, video URL, creation
 * time, like, collect and learn counts, per-user liked and collected flags, and the teacher. Every
 * field has both a getter and a setter. ExerciseVideoInfo holds a list of these for one page of
 * results.
 */
package com.raltarix.meiyu.littledance.exercise.model;

public class ExerciseInfo {
    private int id;
    private String ctime;
    private int like_count;
    private int collect_count;
    private String name;
    private String description;
    private String cover;
    private String video;
    /**
     * The teacher reuses AccompanyInfo.MainTeacher. Its own fields can only be read, so this
     * object can replace the teacher but cannot edit it.
     */
    private AccompanyInfo.MainTeacher main_teacher;
    private int learn_count;
    /**
     * is_liked and is_collected are ints, like in AccompanyInfo. Callers compare them numerically,
     * and an unset flag reads as 0.
     */
    private int is_liked;
    private int is_collected;

    public void setLearn_count(int learn_count) {
        this.learn_count = learn_count;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public void setIs_collected(int is_collected) {
        this.is_collected = is_collected;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public int getIs_collected() {
        return is_collected;
    }

    public int getLearn_count() {
        return learn_count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setMain_teacher(AccompanyInfo.MainTeacher main_teacher) {
        this.main_teacher = main_teacher;
    }

    public int getId() {
        return id;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public String getCtime() {
        return ctime;
    }

    public int getLike_count() {
        return like_count;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getVideo() {
        return video;
    }

    public AccompanyInfo.MainTeacher getMain_teacher() {
        return main_teacher;
    }
}
