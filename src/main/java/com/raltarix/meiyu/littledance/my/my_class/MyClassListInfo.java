/*
 * Serializable value for one class entry: id, school name, class name (stored as
 * school_client_name) and main teacher name, with plain getters and setters.
 */
package com.raltarix.meiyu.littledance.my.my_class;

import java.io.Serializable;

public class MyClassListInfo implements Serializable {
    private int school_client_id;
    private String school_name;
    private String school_client_name;
    private String main_teacher_name;

    /**
     * The argument order differs from the field order: className goes to school_client_name and
     * schoolName to school_name. For example, new MyClassListInfo(7, "A", "B", "C") gives
     * school_client_name "A", school_name "B" and main_teacher_name "C".
     */
    public MyClassListInfo(int Id, String className, String schoolName, String mainTeacherName) {
        school_client_id = Id;
        school_client_name = className;
        school_name = schoolName;
        main_teacher_name = mainTeacherName;
    }

    public int getSchool_client_id() {
        return school_client_id;
    }

    public void setSchool_client_id(int school_client_id) {
        this.school_client_id = school_client_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getSchool_client_name() {
        return school_client_name;
    }

    public void setSchool_client_name(String school_client_name) {
        this.school_client_name = school_client_name;
    }

    public String getMain_teacher_name() {
        return main_teacher_name;
    }

    public void setMain_teacher_name(String main_teacher_name) {
        this.main_teacher_name = main_teacher_name;
    }
}
