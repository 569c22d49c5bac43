/*
 * Immutable success flag and payload; on failure the payload is the message, so check isSuccess
 * first.
 */
package com.raltarix.meiyu.littledance.net;

/**
 * 请求结果: 失败时 data 为提示信息
 */
public class BaseResult<T> {

    private final boolean success;
    private final T data;

    public BaseResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
