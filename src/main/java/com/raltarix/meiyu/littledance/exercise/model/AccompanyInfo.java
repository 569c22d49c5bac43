/*
 * Plain data holder describing one scheduled accompany session with its reservation, engagement
 * counts, live and cover URLs, and two nested records for the main teacher and the class. Field
 * names use snake_case, and each getter returns its field unchanged. The top-level class exposes
 * setters for most of its fields so callers can update flags and counters in place. MainTeacher is
 * also reused as the teacher type by ExerciseInfo and VideoDetailInfo.
 */
package com.raltarix.meiyu.littledance.exercise.model;

public class AccompanyInfo {
    /**
     * Nothing shown assigns these fields: there is no constructor or setter. They keep Java
     * defaults (0 for user_id, null for the strings) unless something fills them reflectively, so
     * callers must handle null names, avatar and title.
     */
    public static class MainTeacher {
        private int user_id;
        private String real_name;
        private String avatar;
        private String teacher_title;

        public int getUser_id() {
            return user_id;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getTeacher_title() {
            return teacher_title;
        }
    }

    /**
     * Read-only like MainTeacher. Every field has a getter and none has a setter, so an instance
     * only carries values placed in it reflectively; otherwise id, type and class_time are 0.
     */
    public static class Clazz {
        private int id;
        private String name;
        private String class_code;
        private String series_name;
        private String description;
        private int type;
        private int class_time;

        public String getClass_code() {
            return class_code;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getClass_time() {
            return class_time;
        }

        public String getSeries_name() {
            return series_name;
        }
    }
    /**
     * The yes/no state such as is_reserved, is_liked, is_collected and is_del is stored as int
     * rather than boolean. Callers therefore compare numbers, and an unset flag reads as 0.
     */
    private int id;
    private int status;
    private String start_date;
    private String start_time;
    private String end_time;
    /**
     * main_teacher and app_class start as null and stay null until set or filled. Chained calls
     * such as getMain_teacher().getReal_name() need a null check first.
     */
    private MainTeacher main_teacher;
    private int is_reserved;
    private int reserve_id;
    private int view_count;
    private int is_del;
    private int reserve_count;
    private int join_count;
    private int collect_count;
    private int is_liked;
    private int is_collected;
    private String live_url;
    private String cover_url;
    private Clazz app_class;
    private String reserve_time;
    private String short_start_date;
    private int like_count;

    /**
     * is_del, start_date and reserve_id have getters but no setters. They cannot be changed
     * through this class after the object is filled.
     */
    public int getIs_del() {
        return is_del;
    }

    public String getStart_date() {
        return start_date;
    }

    public int getReserve_id() {
        return reserve_id;
    }

    /**
     * Like and collect counts and flags are writable. A caller can adjust them locally, for
     * example after a like action, without fetching the whole record again.
     */
    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getIs_collected() {
        return is_collected;
    }

    public void setIs_collected(int is_collected) {
        this.is_collected = is_collected;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public void setLive_url(String live_url) {
        this.live_url = live_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_reserved() {
        return is_reserved;
    }

    public void setIs_reserved(int is_reserved) {
        this.is_reserved = is_reserved;
    }

    public String getReserve_time() {
        return reserve_time;
    }

    public void setReserve_time(String reserve_time) {
        this.reserve_time = reserve_time;
    }

    public String getShort_start_date() {
        return short_start_date;
    }

    public void setShort_start_date(String short_start_date) {
        this.short_start_date = short_start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getReserve_count() {
        return reserve_count;
    }

    public void setReserve_count(int reserve_count) {
        this.reserve_count = reserve_count;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    public Clazz getApp_class() {
        return app_class;
    }

    public void setApp_class(Clazz app_class) {
        this.app_class = app_class;
    }

    public MainTeacher getMain_teacher() {
        return main_teacher;
    }

    public void setMain_teacher(MainTeacher main_teacher) {
        this.main_teacher = main_teacher;
    }

    public String getLive_url() {
        return live_url;
    }

    public String getCover_url() {
        return cover_url;
    }
}
