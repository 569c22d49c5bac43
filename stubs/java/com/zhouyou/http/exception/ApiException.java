// Stand-in for the RxEasyHttp request error: a message and the server's or HTTP error code.
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    private final int mCode;

    public ApiException(String message, int code) {
        super(message);
        mCode = code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + mCode + ", msg=" + getMessage() + "}";
    }
}
