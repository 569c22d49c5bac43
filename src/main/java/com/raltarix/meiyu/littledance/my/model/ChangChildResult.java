package com.raltarix.meiyu.littledance.my.model;

/**
 * Reply to switching the signed-in child: the child's access token.
 */
public class ChangChildResult {
    private String token;

    public String getToken() {
        return token;
    }
}
