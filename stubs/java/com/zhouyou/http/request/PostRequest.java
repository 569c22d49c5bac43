// Stand-in for the RxEasyHttp POST request: built on OkHttp, parsed with Gson, results on the main looper.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;
import com.zhouyou.http.model.HttpParams;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest<T> {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Gson sGson = new Gson();

    private final String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final MultipartBody.Builder mParts = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean mHasParts;
    private RequestBody mRequestBody;

    public PostRequest(String url) {
        mUrl = url;
    }

    public PostRequest<T> headers(String key, String value) {
        if (value != null) {
            mHeaders.put(key, value);
        }
        return this;
    }

    public PostRequest<T> params(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public PostRequest<T> params(HttpParams params) {
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            params(e.getKey(), e.getValue());
        }
        return this;
    }

    /**
     * The progress callback is ignored, so no upload progress is ever reported, unlike RxEasyHttp,
     * which reports upload progress through it.
     */
    public PostRequest<T> params(String key, byte[] bytes, String fileName, ProgressResponseCallBack callBack) {
        mParts.addFormDataPart(key, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
        mHasParts = true;
        return this;
    }

    public PostRequest<T> upString(String content, String mediaType) {
        mRequestBody = RequestBody.create(MediaType.parse(mediaType), content);
        return this;
    }

    public PostRequest<T> requestBody(RequestBody body) {
        mRequestBody = body;
        return this;
    }

    private RequestBody buildBody() {
        if (mRequestBody != null) {
            return mRequestBody;
        }
        if (mHasParts) {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                mParts.addFormDataPart(e.getKey(), e.getValue());
            }
            return mParts.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return form.build();
    }

    public <R> Disposable execute(CallBackProxy<? extends ApiResult<R>, R> proxy) {
        Type[] types = ((ParameterizedType) proxy.getClass().getGenericSuperclass()).getActualTypeArguments();
        CallBack<R> callBack = proxy.getCallBack();
        Handler handler = new Handler(Looper.getMainLooper());
        Request.Builder builder = new Request.Builder().url(mUrl).post(buildBody());
        for (Map.Entry<String, String> e : mHeaders.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        Call call = sClient.newCall(builder.build());
        CallDisposable disposable = new CallDisposable(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(new ApiException("网络连接失败，请检查网络", -1));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call c, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(new ApiException("网络连接失败，请检查网络", -1));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    deliverError(new ApiException("服务器错误：" + response.code(), response.code()));
                    return;
                }
                if (types[1] == String.class) {
                    deliver(() -> callBack.onSuccess((R) body));
                    return;
                }
                ApiResult<R> result;
                try {
                    result = sGson.fromJson(body, types[0]);
                } catch (RuntimeException e) {
                    result = null;
                }
                if (result == null) {
                    deliverError(new ApiException("数据解析错误", -1));
                } else if (result.isOk()) {
                    R content = result.getContent();
                    deliver(() -> callBack.onSuccess(content));
                } else {
                    deliverError(new ApiException(result.getMsg(), result.getErrorCode()));
                }
            }

            private void deliverError(ApiException e) {
                deliver(() -> callBack.onError(e));
            }

            private void deliver(Runnable r) {
                handler.post(() -> {
                    if (!disposable.isDisposed()) {
                        r.run();
                    }
                });
            }
        });
        return disposable;
    }

    private static class CallDisposable implements Disposable {
        private final Call mCall;
        private volatile boolean mDisposed;

        CallDisposable(Call call) {
            mCall = call;
        }

        @Override
        public void dispose() {
            mDisposed = true;
            mCall.cancel();
        }

        @Override
        public boolean isDisposed() {
            return mDisposed;
        }
    }
}
