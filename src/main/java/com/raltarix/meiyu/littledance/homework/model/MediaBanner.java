/*
 * Gathers the text, creation time, media files and, where available, an author's name and avatar
 * from a homework, exercise or comment object into one shape for a media display. Each constructor
 * copies references, so a banner built from HwkDetail or ExerciseDetail shares that object's file
 * list instead of holding a copy. It travels as a Parcel with content, nickname, avatar, ctime and
 * files in a fixed order. isImage answers for one file position and checks its bounds first.
 */
package com.raltarix.meiyu.littledance.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MediaBanner implements Parcelable {
    private String content;
    private String nickname;
    private String avatar;
    private String ctime;
    protected ArrayList<MediaFileInfo> files;

    public MediaBanner() {
    }

    /**
     * Leaves nickname and avatar null. Because files is the detail's own list, a later
     * HwkDetail.setFiles call clears the list this banner shows.
     */
    public MediaBanner(HwkDetail hwkDetail) {
        this.content = hwkDetail.getContent();
        this.ctime = hwkDetail.getCtime();
        this.files = hwkDetail.getFiles();
    }

    /**
     * Uses the student's name and avatar as the banner author.
     */
    public MediaBanner(ExerciseDetail exerciseDetail){
        this.content = exerciseDetail.getContent();
        this.ctime = exerciseDetail.getCtime();
        this.files = exerciseDetail.getFiles();
        this.nickname = exerciseDetail.getStudent_nickname();
        this.avatar = exerciseDetail.getStudent_avatar();
    }

    /**
     * Takes the same fields as the HwkDetail constructor; Java picks this overload when the
     * argument's static type is HwkDetail_Stu.
     */
    public MediaBanner(HwkDetail_Stu hwkDetail_stu) {
        this.content = hwkDetail_stu.getContent();
        this.ctime = hwkDetail_stu.getCtime();
        this.files = hwkDetail_stu.getFiles();
    }

    /**
     * Uses the teacher's name and avatar as the banner author.
     */
    public MediaBanner(CommentDetail commentDetail){
        this.content = commentDetail.getContent();
        this.ctime = commentDetail.getCtime();
        this.files = commentDetail.getFiles();
        this.nickname = commentDetail.getTeacher_nickname();
        this.avatar = commentDetail.getTeacher_avatar();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them at the end of the class.
     */
    protected MediaBanner(Parcel in) {
        content = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        ctime = in.readString();
        files = in.createTypedArrayList(MediaFileInfo.CREATOR);
    }

    public static final Creator<MediaBanner> CREATOR = new Creator<MediaBanner>() {
        @Override
        public MediaBanner createFromParcel(Parcel in) {
            return new MediaBanner(in);
        }

        @Override
        public MediaBanner[] newArray(int size) {
            return new MediaBanner[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public ArrayList<MediaFileInfo> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<MediaFileInfo> files) {
        this.files = files;
    }

    /**
     * Returns false instead of throwing when files is null or i is out of range; with two files,
     * an i of 2 or -1 gives false.
     */
    public boolean isImage(int i){
        if (i>=0 && files != null && i < files.size()){
            MediaFileInfo file = files.get(i);
            return file.getIsImage();
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(ctime);
        dest.writeTypedList(files);
    }
}
