/*
 * Extends the homework detail with the teacher's name and avatar and the current student's own
 * submission count. Its Parcel layout is the parent's fields followed by these three, and
 * iCommitIt updates both submission counters in place for a given user id.
 */
package com.raltarix.meiyu.littledance.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HwkDetail_Stu extends HwkDetail implements Parcelable {
    private String teacher_nickname;
    private String teacher_avatar;
    private int my_submit_count;

    /**
     * Relies on the parent's no-argument constructor, so the file list starts empty and students
     * starts null.
     */
    public HwkDetail_Stu() {
    }

    /**
     * Reads the parent's fields first, in the parent's order, then these three in the order
     * writeToParcel appends them.
     */
    protected HwkDetail_Stu(Parcel in) {
        super(in);
        teacher_nickname = in.readString();
        teacher_avatar = in.readString();
        my_submit_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(teacher_nickname);
        dest.writeString(teacher_avatar);
        dest.writeInt(my_submit_count);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public static final Creator<HwkDetail_Stu> CREATOR = new Creator<HwkDetail_Stu>() {
        @Override
        public HwkDetail_Stu createFromParcel(Parcel in) {
            return new HwkDetail_Stu(in);
        }

        @Override
        public HwkDetail_Stu[] newArray(int size) {
            return new HwkDetail_Stu[size];
        }
    };

    public String getTeacher_nickname() {
        return teacher_nickname;
    }

    public void setTeacher_nickname(String teacher_nickname) {
        this.teacher_nickname = teacher_nickname;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public void setTeacher_avatar(String teacher_avatar) {
        this.teacher_avatar = teacher_avatar;
    }

    public int getMy_submit_count() {
        return my_submit_count;
    }

    public void setMy_submit_count(int my_submit_count) {
        this.my_submit_count = my_submit_count;
    }

    /**
     * Adds one to submit_student_count only when students is null or empty, or when no receiver
     * has this user_id. my_submit_count always goes up by one. With receivers 3 and 5, user 5
     * leaves submit_student_count unchanged and user 8 adds one. The loop checks every receiver
     * without stopping early and ignores is_submitted.
     */
    public void iCommitIt(int user_id) {
        if (students == null || students.size() == 0) {
            ++submit_student_count;
        } else {
            boolean is_in_yet = false;
            for (HwkReceiver hwkReceiver : students) {
                if (hwkReceiver.getUser_id() == user_id) {
                    is_in_yet = true;
                }
            }
            if (!is_in_yet) {
                ++submit_student_count;
            }
        }
        ++my_submit_count;
    }
}
