/*
 * Holds the avatar URL, title and message for the user-info row of the lesson detail list.
 * VideoDetailViewModel.combinationData builds one, and VideoDetailAdapter binds it to its layout.
 */
package com.raltarix.meiyu.littledance.exercise.details.video;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ItemUserInfo implements MultiItemEntity {
    private String userImageUrl;
    private String lessonTitle;
    private String lessonMsg;

    public ItemUserInfo(String userImageUrl, String lessonTitle, String lessonMsg) {
        this.userImageUrl = userImageUrl;
        this.lessonTitle = lessonTitle;
        this.lessonMsg = lessonMsg;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public String getLessonMsg() {
        return lessonMsg;
    }

    public void setLessonMsg(String lessonMsg) {
        this.lessonMsg = lessonMsg;
    }

    /**
     * The type is fixed, so the multi-type adapter inflates the layout registered under
     * TYPE_USER_INFO for this item.
     */
    @Override
    public int getItemType() {
        return VideoDetailAdapter.TYPE_USER_INFO;
    }
}
