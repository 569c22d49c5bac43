/*
 * Carries one student's exercise submission for display: its text, rating, like and comment flags,
 * the author's name and avatar, date parts and attached media files. Its only constructor reads a
 * Parcel, and writeToParcel writes it back, so it can travel between Android components. The
 * Parcel constructor and writeToParcel must list the fields in the same order and with the same
 * types, because a Parcel carries no field names.
 */
package com.raltarix.meiyu.littledance.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExerciseDetail implements Parcelable {
    private int id;
    private int zy_id;
    private String content;
    private int is_commented;
    private float star;
    private int is_liked;
    private int like_count;
    private String student_nickname;
    private String student_avatar;
    private int month;
    private int day;
    private String ctime;
    protected ArrayList<MediaFileInfo> files;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must go at
     * the same position in both methods.
     */
    protected ExerciseDetail(Parcel in) {
        id = in.readInt();
        zy_id = in.readInt();
        content = in.readString();
        is_commented = in.readInt();
        star = in.readFloat();
        is_liked = in.readInt();
        like_count = in.readInt();
        student_nickname = in.readString();
        student_avatar = in.readString();
        month = in.readInt();
        day = in.readInt();
        ctime = in.readString();
        // Builds the file list through MediaFileInfo.CREATOR, so each entry is restored as its own
        // MediaFileInfo.
        files = in.createTypedArrayList(MediaFileInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(zy_id);
        dest.writeString(content);
        dest.writeInt(is_commented);
        dest.writeFloat(star);
        dest.writeInt(is_liked);
        dest.writeInt(like_count);
        dest.writeString(student_nickname);
        dest.writeString(student_avatar);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeString(ctime);
        // Writes each MediaFileInfo with its own writeToParcel. A null list is written as a marker
        // that createTypedArrayList turns back into null.
        dest.writeTypedList(files);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single instances and arrays of this type from a Parcel.
     */
    public static final Creator<ExerciseDetail> CREATOR = new Creator<ExerciseDetail>() {
        @Override
        public ExerciseDetail createFromParcel(Parcel in) {
            return new ExerciseDetail(in);
        }

        @Override
        public ExerciseDetail[] newArray(int size) {
            return new ExerciseDetail[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZy_id() {
        return zy_id;
    }

    public void setZy_id(int zy_id) {
        this.zy_id = zy_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIs_commented() {
        return is_commented;
    }
    public void setIs_commented(int is_commented) {
        this.is_commented = is_commented;
    }
    /**
     * Treats any positive value as commented, so 2 gives true here, while isliked below accepts
     * only exactly 1.
     */
    public boolean isCommented(){
        return is_commented > 0;
    }

    public float getStar() {
        return star;
    }
    public void setStar(float star) {
        this.star = star;
    }

    public int getIs_liked() {
        return this.is_liked;
    }
    /**
     * Only the value 1 counts as liked; 0, 2 and -1 all give false.
     */
    public boolean isliked(){return is_liked == 1;}
    public void setIs_liked(int is_liked){this.is_liked = is_liked;}

    public int getLike_count() {
        return like_count;
    }
    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }
    public String getStudent_nickname() {
        return student_nickname;
    }
    public void setStudent_nickname(String student_nickname) {
        this.student_nickname = student_nickname;
    }
    public String getStudent_avatar() {
        return student_avatar;
    }
    public void setStudent_avatar(String student_avatar) {
        this.student_avatar = student_avatar;
    }
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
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
}
