/*
 * Describes a published homework assignment: class, text, creation time, deadline, counts of
 * assigned and submitting students, media files and the list of receiving students. It travels
 * between Android components as a Parcel, and HwkDetail_Stu extends it by appending its own fields
 * after these. The receiver list can be read whole, copied as plain user entries, or filtered by
 * each receiver's submitted value.
 */
package com.raltarix.meiyu.littledance.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltarix.meiyu.littledance.my.model.UserInfoItem;

import java.util.ArrayList;

public class HwkDetail implements Parcelable {
    protected int id;
    protected int class_id;
    protected int zy_id;
    protected int student_count;
    protected int submit_student_count;
    protected String class_name;
    protected String content;
    protected String ctime;
    protected String end_time;
    protected ArrayList<MediaFileInfo> files;
    protected ArrayList<HwkReceiver> students;

    /**
     * Only this constructor creates an empty file list. Here and in the other public constructors
     * students stays null, so the student helpers need setStudents or Parcel data first.
     */
    public HwkDetail() {
        this.id = 0;
        files = new ArrayList<>();
    }

    /**
     * Leaves files null, unlike the no-argument constructor.
     */
    public HwkDetail(int id, String content, String end_time) {
        this.id = id;
        this.content = content;
        this.end_time = end_time;
    }

    public HwkDetail(int id, String content, String end_time, ArrayList<Integer> student_users_id, ArrayList<MediaFileInfo> files_list) {
        this.id = id;
        this.content = content;
        this.end_time = end_time;
        this.files = files_list;
    }

    /**
     * Reads in the same order writeToParcel writes. HwkDetail_Stu calls this first and then reads
     * its own fields from where this one stops, so the two methods here must stay in step.
     */
    protected HwkDetail(Parcel in) {
        id = in.readInt();
        class_id = in.readInt();
        zy_id = in.readInt();
        student_count = in.readInt();
        submit_student_count = in.readInt();
        class_name = in.readString();
        content = in.readString();
        ctime = in.readString();
        end_time = in.readString();
        files = in.createTypedArrayList(MediaFileInfo.CREATOR);
        students = in.createTypedArrayList(HwkReceiver.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(class_id);
        dest.writeInt(zy_id);
        dest.writeInt(student_count);
        dest.writeInt(submit_student_count);
        dest.writeString(class_name);
        dest.writeString(content);
        dest.writeString(ctime);
        dest.writeString(end_time);
        dest.writeTypedList(files);
        dest.writeTypedList(students);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getZy_id() {
        return zy_id;
    }

    public void setZy_id(int zy_id) {
        this.zy_id = zy_id;
    }

    public int getStudent_count() {
        return student_count;
    }

    public void setStudent_count(int student_count) {
        this.student_count = student_count;
    }

    public int getSubmit_student_count() {
        return submit_student_count;
    }

    public void setSubmit_student_count(int submit_student_count) {
        this.submit_student_count = submit_student_count;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public ArrayList<MediaFileInfo> getFiles() {
        return files;
    }

    /**
     * Always clears the list held before storing the new one, without checking whether it is the
     * same object. Passing the current list back therefore leaves it empty, and any other holder
     * of the old list also sees it emptied.
     */
    public void setFiles(ArrayList<MediaFileInfo> files) {
        if (this.files != null) {
            this.files.clear();
        }
        this.files = files;
    }

    /**
     * Creates plain HwkDetail objects; HwkDetail_Stu has its own CREATOR for its longer layout.
     */
    public static final Creator<HwkDetail> CREATOR = new Creator<HwkDetail>() {
        @Override
        public HwkDetail createFromParcel(Parcel in) {
            return new HwkDetail(in);
        }

        @Override
        public HwkDetail[] newArray(int size) {
            return new HwkDetail[size];
        }
    };

    public ArrayList<HwkReceiver> getStudents() {
        return students;
    }
    /**
     * Copies the receivers into a new list typed as their UserInfoItem base; each entry is still
     * the same HwkReceiver object. A null students list throws NullPointerException.
     */
    public ArrayList<UserInfoItem> getStudentList()
    {
        ArrayList<UserInfoItem> ret = new ArrayList<>();
        for (UserInfoItem userInfoItem:students){
            ret.add(userInfoItem);
        }
        return ret;
    }

    public void setStudents(ArrayList<HwkReceiver> students) {
        this.students = students;
    }
    /**
     * Keeps, in order, the receivers whose is_submitted equals display_type; values 1, 0 and 1
     * with display_type 1 return the first and third.
     */
    public ArrayList<UserInfoItem> getStudentsByState(int display_type){
        ArrayList<UserInfoItem> ret = new ArrayList<>();
        for (HwkReceiver hwkReceiver:students){
            if (hwkReceiver.getIs_submitted() == display_type){
                ret.add(hwkReceiver);
            }
        }
        return ret;
    }
}
