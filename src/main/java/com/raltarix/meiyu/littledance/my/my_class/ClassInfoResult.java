/*
 * Carries a class's teachers and students as two UserInfoItem lists, with getters and setters.
 * Either list may be null if it was never set.
 */
package com.raltarix.meiyu.littledance.my.my_class;

import com.raltarix.meiyu.littledance.my.model.UserInfoItem;

import java.io.Serializable;
import java.util.List;

public class ClassInfoResult implements Serializable {
    /**
     * The field is named teacher while its accessors are getTeachers and setTeachers; anything
     * that maps by field name sees teacher.
     */
    private List<UserInfoItem> teacher;
    private List<UserInfoItem> students;

    public List<UserInfoItem> getTeachers() {
        return teacher;
    }

    public void setTeachers(List<UserInfoItem> teacher) {
        this.teacher = teacher;
    }

    public List<UserInfoItem> getStudents() {
        return students;
    }

    public void setStudents(List<UserInfoItem> students) {
        this.students = students;
    }
}
