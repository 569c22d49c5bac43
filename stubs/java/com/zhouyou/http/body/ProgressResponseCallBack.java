// Stand-in for the RxEasyHttp upload progress callback type (callers pass none).
package com.zhouyou.http.body;

public interface ProgressResponseCallBack {
}
