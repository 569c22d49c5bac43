/*
 * Holds one supervisor's summary row and passes it between Android components as a Parcelable. The
 * row covers identity, a first_pinyin value, counts of publishes, submissions, comments and
 * students, and two rates. writeToParcel and the Parcel constructor handle the ten fields in the
 * same fixed order, so adding or moving a field means changing both.
 */
package com.raltarix.meiyu.littledance.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperVisorSummaryInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    private int user_id;
    private String nickname;
    private String avatar;
    /**
     * Only stored and parceled; no logic in this class reads it.
     */
    private String first_pinyin;
    private int publish_count;
    private int submit_count;
    private int comment_count;
    /**
     * comment_rate and activity_rate are stored as given; this class never computes them from the
     * counts.
     */
    private float comment_rate;
    private int student_count;
    private float activity_rate;

    /**
     * Must read with the same Parcel types and in the same order as writeToParcel. Reading
     * comment_rate with readInt, or swapping two ints, would shift every later field without any
     * error.
     */
    protected SuperVisorSummaryInfo(Parcel in) {
        user_id = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
        first_pinyin = in.readString();
        publish_count = in.readInt();
        submit_count = in.readInt();
        comment_count = in.readInt();
        comment_rate = in.readFloat();
        student_count = in.readInt();
        activity_rate = in.readFloat();
    }

    /**
     * Parcelable requires this static field; Android uses it to recreate single instances and
     * arrays from a Parcel.
     */
    public static final Creator<SuperVisorSummaryInfo> CREATOR = new Creator<SuperVisorSummaryInfo>() {
        @Override
        public SuperVisorSummaryInfo createFromParcel(Parcel in) {
            return new SuperVisorSummaryInfo(in);
        }

        @Override
        public SuperVisorSummaryInfo[] newArray(int size) {
            return new SuperVisorSummaryInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_id);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(first_pinyin);
        dest.writeInt(publish_count);
        dest.writeInt(submit_count);
        dest.writeInt(comment_count);
        dest.writeFloat(comment_rate);
        dest.writeInt(student_count);
        dest.writeFloat(activity_rate);
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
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

    public String getFirst_pinyin() {
        return first_pinyin;
    }

    public void setFirst_pinyin(String first_pinyin) {
        this.first_pinyin = first_pinyin;
    }

    public int getPublish_count() {
        return publish_count;
    }

    public void setPublish_count(int publish_count) {
        this.publish_count = publish_count;
    }

    public int getSubmit_count() {
        return submit_count;
    }

    public void setSubmit_count(int submit_count) {
        this.submit_count = submit_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public float getComment_rate() {
        return comment_rate;
    }

    public void setComment_rate(float comment_rate) {
        this.comment_rate = comment_rate;
    }

    public int getStudent_count() {
        return student_count;
    }

    public void setStudent_count(int student_count) {
        this.student_count = student_count;
    }

    public float getActivity_rate() {
        return activity_rate;
    }

    public void setActivity_rate(float activity_rate) {
        this.activity_rate = activity_rate;
    }


}
