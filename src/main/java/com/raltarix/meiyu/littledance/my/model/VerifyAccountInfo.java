/*
 * Read-only holder for a single check_account_code string, with a getter only.
 */
package com.raltarix.meiyu.littledance.my.model;

/** 验证码信息 */
public class VerifyAccountInfo {
    private String check_account_code;

    public String getCheck_account_code() {
        return check_account_code;
    }
}
