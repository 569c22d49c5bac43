/*
 * Parent and teacher tokens from a login reply; read-only, with no constructor.
 */
package com.raltarix.meiyu.littledance.net;

public class LoginInfo {

    private String parent_token;
    private String teacher_token;

    public String getParent_token() {
        return parent_token;
    }

    public String getTeacher_token() {
        return teacher_token;
    }
}
