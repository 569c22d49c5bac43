/*
 * Read-only detail record for one video: name, description, cover, main video URL, creation time,
 * counts, duration, teacher, and a list of VideoSub parts. Apart from VideoSub.selected, every
 * field only has a getter, so values come from whatever fills the object reflectively and
 * otherwise stay 0 or null.
 */
package com.raltarix.meiyu.littledance.exercise.model;

import java.util.List;

public class VideoDetailInfo {
    private int id;
    private String name;
    private String description;
    private String cover;
    private String video;
    private String ctime;
    private int learn_count;
    private int collect_count;
    private int like_count;
    private String video_name;
    private AccompanyInfo.MainTeacher main_teacher;
    /**
     * May be null if the source has no parts. Iterating getVideo_sub() without a null check would
     * throw.
     */
    private List<VideoSub> video_sub;
    private String duration;

    public int getId() {
        return id;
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

    public String getCtime() {
        return ctime;
    }

    public int getLearn_count() {
        return learn_count;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public String getVideo_name() {
        return video_name;
    }

    public AccompanyInfo.MainTeacher getMain_teacher() {
        return main_teacher;
    }

    public List<VideoSub> getVideo_sub() {
        return video_sub;
    }

    public String getDuration() {
        return duration;
    }

    public static class VideoSub{
        private String duration;
        private String video_name;
        private String video;
        private String cover;

        /**
         * The only field in this file with a setter. Callers can toggle it on a given VideoSub
         * while all other fields stay read-only; it starts false.
         */
        private boolean selected;

        public String getDuration() {
            return duration;
        }

        public String getVideo_name() {
            return video_name;
        }

        public String getVideo() {
            return video;
        }

        public String getCover() {
            return cover;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
