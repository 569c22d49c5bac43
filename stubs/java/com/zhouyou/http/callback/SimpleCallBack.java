// Stand-in for the RxEasyHttp simple callback.
package com.zhouyou.http.callback;

public abstract class SimpleCallBack<T> extends CallBack<T> {
}
