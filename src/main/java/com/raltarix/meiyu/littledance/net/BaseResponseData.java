/*
 * Maps a response that carries code and data fields onto the HTTP library's ApiResult: the error
 * code and content are read from these fields, and the response counts as successful only when
 * code is 200.
 */
package com.raltarix.meiyu.littledance.net;

import com.zhouyou.http.model.ApiResult;

public class BaseResponseData<T> extends ApiResult<T> {
    /**
     * code: 错误码
     * data: 成功返回数据
     */

    private int code;
    private T data;

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public T getContent() {
        return data;
    }

    @Override
    public boolean isOk() {
        return code == 200;
    }
}
