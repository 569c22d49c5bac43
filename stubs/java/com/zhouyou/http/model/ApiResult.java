// Stand-in for the RxEasyHttp response envelope; subclasses map code and data, the message is "msg".
package com.zhouyou.http.model;

public abstract class ApiResult<T> {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public abstract int getErrorCode();

    public abstract T getContent();

    public abstract boolean isOk();
}
