// Stand-in for the RxEasyHttp entry point.
package com.zhouyou.http;

import com.zhouyou.http.request.PostRequest;

public final class EasyHttp {
    private EasyHttp() {
    }

    @SuppressWarnings("rawtypes")
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
